/*
 * Holds a list of TravelOrderInfo with a count, nested under a data field of the same type.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class GuideOrderInfo : ApiEntity() {
    lateinit var data: GuideOrderInfo
    lateinit var orderList: ArrayList<TravelOrderInfo>
    var count: Int ?= null


    override fun extraReal(): Any {
        // Throws UninitializedPropertyAccessException if data was never assigned.
        return data
    }

}
