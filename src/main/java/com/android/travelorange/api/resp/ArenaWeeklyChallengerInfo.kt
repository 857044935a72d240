package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity

/** A guide on the week's challenger board: the challenges they won this week. */
class ArenaWeeklyChallengerInfo : ApiEntity() {
    lateinit var data: Wrapper

    var userObj: GuideInfo? = null
    var challengeNum: Int = 0

    class Wrapper : BaseEntity() {
        var challengerList: List<ArenaWeeklyChallengerInfo> = emptyList()
        var count: Int = 0
    }

    override fun extraReal(): Any = data
}
