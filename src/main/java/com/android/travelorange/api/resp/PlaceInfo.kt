/*
 * Describes a scenic spot like Place, but with numeric city and product ids that default to 0
 * rather than null.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class PlaceInfo : ApiEntity() {
    var id: Int? = 0

    //城市id
    var cityId: Int? = 0

    //景点名称
    var placeName: String? = null

    //景点所在城市
    var cityName: String? = null

    //地址
    var address: String? = null

    //景点经度
    var longitude: String? = null

    //景点纬度
    var latitude: String? = null

    //产品id
    var productId: Int? = 0

    lateinit var data: PlaceInfo

    @Throws(Exception::class)
    override fun extraReal(): Any {
        return data
    }
}
