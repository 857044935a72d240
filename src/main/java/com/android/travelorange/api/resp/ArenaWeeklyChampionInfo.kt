package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity

/** A guide on the week's arena-holder board: the arenas they won this week. */
class ArenaWeeklyChampionInfo : ApiEntity() {
    lateinit var data: Wrapper

    var userObj: GuideInfo? = null
    var arenaNum: Int = 0

    class Wrapper : BaseEntity() {
        var championList: List<ArenaWeeklyChampionInfo> = emptyList()
        var count: Int = 0
    }

    override fun extraReal(): Any = data
}
