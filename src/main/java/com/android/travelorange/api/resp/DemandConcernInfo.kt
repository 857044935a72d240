package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class DemandConcernInfo : ApiEntity() {
    lateinit var data: DemandConcernInfo

    override fun extraReal(): Any = data
}
