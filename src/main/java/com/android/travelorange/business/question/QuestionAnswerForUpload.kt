package com.android.travelorange.business.question

/** One answer as sent to the server: the question, 1 when answered right (else 0), the right answer's text. */
class QuestionAnswerForUpload {
    var questionId: Long? = null
    private var isTrue: Int = 0
    var content: String = ""

    fun isTrue(): Int = isTrue

    fun setTrue(value: Int) {
        isTrue = value
    }
}
