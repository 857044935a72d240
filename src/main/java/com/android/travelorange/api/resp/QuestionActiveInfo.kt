package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity

/**
 * A question activity: a daily one (type 1) or a theme one (type 2). Times are in seconds;
 * startTime/endTime bound the days (0/0: no bound), effectiveStartTime/effectiveEndTime the hours
 * of each day, as seconds after midnight (0/0: all day).
 */
class QuestionActiveInfo : ApiEntity() {
    lateinit var data: Wrapper

    var id: Long = 0
    var type: Int? = null
    var name: String? = null
    var desc: String? = null
    var image: String? = null
    var imageDesc: String? = null
    var bgColor: String? = null
    var questionNum: Int = 0
    var startTime: Long = 0
    var endTime: Long = 0
    var effectiveStartTime: Long = 0
    var effectiveEndTime: Long = 0
    var prizeConfig: MutableList<PrizeConfig>? = null
    /** 1: booked by the user, 0: not. */
    private var isBespeak: Int = 0

    fun isBespeak(): Int = isBespeak

    fun setBespeak(bespeak: Int) {
        isBespeak = bespeak
    }

    class PrizeConfig : BaseEntity() {
        var prize: Prize? = null
    }

    /** A prize; token and trigger are the keys of its event in the prize (Hezi) SDK. */
    class Prize : BaseEntity() {
        var name: String? = null
        var num: Int = 0
        var icon: String? = null
        var token: String? = null
        var trigger: String? = null
    }

    class Wrapper : BaseEntity() {
        var activityInfo: QuestionActiveInfo? = null
        var activityList: List<QuestionActiveInfo> = emptyList()
        var count: Int = 0
    }

    override fun extraReal(): Any = data
}
