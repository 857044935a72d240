/*
 * Links travelId to sightId and carries the sight in sightObj; extraReal returns the nested data
 * object.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class ProductSightArrInfo : ApiEntity() {

    lateinit var data: ProductSightArrInfo
    lateinit var sightObj: SightObj
    var id: String? = null
    var travelId: String? = null
    var sightId: String? = null
    var createTime: Long? = null


    override fun extraReal(): Any {
        return data
    }
}
