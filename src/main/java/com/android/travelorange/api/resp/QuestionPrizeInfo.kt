package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** A prize the user won; useStatusNum counts its unused chances. */
class QuestionPrizeInfo : ApiEntity() {
    lateinit var data: List<QuestionPrizeInfo>

    var prizeId: Long = 0
    var useStatusNum: Int = 0
    var prize: QuestionActiveInfo.Prize? = null

    override fun extraReal(): Any = data
}
