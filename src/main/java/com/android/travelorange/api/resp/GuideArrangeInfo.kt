package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class GuideArrangeInfo : ApiEntity() {
    lateinit var data: GuideArrangeInfo

    override fun extraReal(): Any = data
}
