package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class CityInfo : ApiEntity() {
    lateinit var data: CityInfo

    var id: Long = 0
    var name: String? = null

    override fun extraReal(): Any = data
}
