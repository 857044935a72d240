package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class IntegralInfo : ApiEntity() {
    lateinit var data: IntegralInfo

    override fun extraReal(): Any = data
}
