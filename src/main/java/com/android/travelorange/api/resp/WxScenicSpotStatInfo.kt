package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class WxScenicSpotStatInfo : ApiEntity() {
    lateinit var data: WxScenicSpotStatInfo

    override fun extraReal(): Any = data
}
