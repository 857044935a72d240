package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity

/** A question. Its answers are also kept locally as JSON. */
class QuestionInfo : ApiEntity() {
    lateinit var data: List<QuestionInfo>

    var id: Long = 0
    var title: String? = null
    var answerList: List<Answer> = emptyList()

    class Answer : BaseEntity() {
        /** 1: the right answer. */
        private var isAnswer: Int = 0
        var content: String? = null

        fun isAnswer(): Int = isAnswer
    }

    override fun extraReal(): Any = data
}
