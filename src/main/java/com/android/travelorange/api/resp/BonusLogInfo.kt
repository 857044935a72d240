package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class BonusLogInfo : ApiEntity() {
    lateinit var data: BonusLogInfo

    override fun extraReal(): Any = data
}
