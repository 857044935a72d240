package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** An event of the question part: 1, 2 trophies, 3 level, 11 gift, 12 activity, others arena. */
class QuestionMarqueeInfo : ApiEntity() {
    lateinit var data: List<QuestionMarqueeInfo>

    var type: Int = 0
    var content: String? = null
    var userObj: GuideInfo? = null

    override fun extraReal(): Any = data
}
