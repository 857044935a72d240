package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class WxScenicSpotStatInfo : ApiEntity() {
    lateinit var data: WxScenicSpotStatInfo

    /** The guide's own scenic spots, each with its lv. */
    var sightList: List<ScenicSpotInfo>? = null

    override fun extraReal(): Any = data
}
