package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** A city; the city list answers carry a list of them. */
class CityInfo : ApiEntity() {
    lateinit var data: List<CityInfo>

    var id: Long = 0
    var name: String = ""

    override fun extraReal(): Any = data
}
