package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** The result of a challenge of an activity's questions. */
class QuestionArenaResultInfo : ApiEntity() {
    lateinit var data: QuestionArenaResultInfo

    var rankingNum: Int? = null
    var totalPoint: String? = null
    var accuracy: Float? = null
    var time: String? = null

    override fun extraReal(): Any = data
}
