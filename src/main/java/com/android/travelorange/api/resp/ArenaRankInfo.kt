package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity

/** A guide's place in an activity's ranking. */
class ArenaRankInfo : ApiEntity() {
    lateinit var data: Wrapper

    var userObj: GuideInfo? = null
    var score: Float = 0f
    var praiseNum: Int = 0
    /** 1: the viewer praised this entry, 0: not. */
    private var isPraise: Int = 0

    fun isPraise(): Int = isPraise

    fun setPraise(praise: Int) {
        isPraise = praise
    }

    class Wrapper : BaseEntity() {
        lateinit var arenaInfo: List<ArenaRankInfo>
    }

    override fun extraReal(): Any = data
}
