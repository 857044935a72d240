package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** The demands a guide has collected: a page of demands. */
class DemandConcernInfo : ApiEntity() {
    lateinit var data: DemandInfo.Wrapper

    override fun extraReal(): Any = data
}
