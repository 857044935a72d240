package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class GuideArrangeInfo2Active : ApiEntity() {
    lateinit var data: GuideArrangeInfo2Active

    override fun extraReal(): Any = data
}
