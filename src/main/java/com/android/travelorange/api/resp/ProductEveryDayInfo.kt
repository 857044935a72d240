/*
 * Describes one day of a product's itinerary, with its city, order key and travel type, plus that
 * day's sights and travel-type details.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class ProductEveryDayInfo : ApiEntity() {
    var id: String? = null

    //城市id
    var cityId: String? = null

    //产品id
    var productId: String? = null

    //顺序
    var sort: String? = null

    //游玩方式
    var travelType: String? = null

    var cityName: String? = null
    /**
     * Both lists are lateinit, so reading them before assignment throws.
     */
    lateinit var sightArr: ArrayList<ProductSightArrInfo>
    lateinit var travelTypeInfo: TypeInfo

    lateinit var data: ProductEveryDayInfo
    override fun extraReal(): Any {
        return data
    }
}
