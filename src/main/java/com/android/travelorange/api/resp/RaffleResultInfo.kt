package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class RaffleResultInfo : ApiEntity() {
    lateinit var data: RaffleResultInfo

    override fun extraReal(): Any = data
}
