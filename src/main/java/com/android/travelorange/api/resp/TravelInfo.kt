/*
 * Holds one travel entry or, through its self-typed travelList and data fields, a response
 * wrapping several. extraReal returns the nested data object.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class TravelInfo : ApiEntity() {
    lateinit var travelList: ArrayList<TravelInfo>
    lateinit var data: TravelInfo
    var travelTime: Long? = null
    var cityId: Long? = null
    var cityName: String? = null
    var travelType: Int? = null
    lateinit var travelTypeInfo: TypeInfo
    var serviceMoney: String? = null
    var carMoney: String? = null
    var totalMoney: String? = null
    var typeName: String? = null

    /**
     * Throws UninitializedPropertyAccessException if data was never assigned, since it is
     * lateinit.
     */
    override fun extraReal(): Any {
        return data
    }
}
