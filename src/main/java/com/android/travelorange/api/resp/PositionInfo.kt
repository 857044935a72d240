package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** Where a group member is. */
class PositionInfo : ApiEntity() {
    lateinit var data: List<PositionInfo>

    /** A JSON array [latitude, longitude]. */
    var position: String? = null
    /** 1: online. */
    var status: Int? = null
    var nickName: String? = null
    var icon: String? = null

    override fun extraReal(): Any = data
}
