package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class ArenaWeeklyChallengerInfo : ApiEntity() {
    lateinit var data: ArenaWeeklyChallengerInfo

    override fun extraReal(): Any = data
}
