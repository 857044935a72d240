/*
 * Describes a scenic spot by name, address, city and coordinates kept as strings, and can carry a
 * list of further spots.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class Place : ApiEntity() {
    var id: Int? = 0

    //景点名称
    var placeName: String? = null

    //地址
    var address: String? = null

    //景点所在城市
    var cityName: String? = null

    //景点经度
    var longitude: String? = null

    //景点纬度
    var latitude: String? = null

    //产品id
    var productId: String? = null

    lateinit var data: Place
    lateinit var placeList: List<Place>

    @Throws(Exception::class)
    override fun extraReal(): Any {
        return data
    }
}
