/*
 * Label record of three nullable strings; extraReal returns the nested data instance of the same
 * type.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class EvaLabelInfo : ApiEntity() {
    var id:String? = null
    var evaId:String? = null
    var label:String? = null



    lateinit var data: EvaLabelInfo
    override fun extraReal(): Any {
        return data
    }
}
