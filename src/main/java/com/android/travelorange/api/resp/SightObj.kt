/*
 * Describes a scenic spot; extraReal returns the nested data object, which carries the actual
 * fields.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class SightObj : ApiEntity() {

    lateinit var data: SightObj

    var sightImage: String? = null //景点图标
    var latitude: String? = null //纬度
    var longitude: String? = null //经度
    var sightName: String? = null //景点名称
    var cityName: String? = null //所在的城市名称
    var cityId: Int? = 0 //城市id

    override fun extraReal(): Any {
        // Throws if data was never assigned, since it is lateinit.
        return data
    }
}
