package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class ArenaWeeklyChampionInfo : ApiEntity() {
    lateinit var data: ArenaWeeklyChampionInfo

    override fun extraReal(): Any = data
}
