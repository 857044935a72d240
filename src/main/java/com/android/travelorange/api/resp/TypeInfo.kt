/*
 * A named, numbered type entry whose typeList and data fields let the class also wrap list or
 * single results.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class TypeInfo : ApiEntity() {
    lateinit var typeList: ArrayList<TypeInfo>
    lateinit var data: TypeInfo
    var name: String? = null
    var id: String? = null
    var type: Int? = null
    override fun extraReal(): Any {
        return data
    }

}
