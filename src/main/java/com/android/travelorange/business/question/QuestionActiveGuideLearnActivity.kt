/*
 * Reuses the question walk of QuestionActiveActivity with its own source and ending.
 * requestQuestions asks for random questions instead of an activity's. answered writes each answer
 * to the user's local database. finished only toasts the score and closes, sending nothing, so qai
 * is never dereferenced.
 */
package com.android.travelorange.business.question

import android.os.Bundle
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.QuestionInfo
import com.android.travelorange.db.QuestionAnswerInfo
import com.android.travelorange.dbUser
import com.android.travelorange.toJson
import com.android.travelorange.toast2

/**
 * 专业知识 practice: random questions (type 1) answered as an activity's are. Each answer is kept
 * on the device as not yet sent (type 1); the Q&A home uploads them.
 */
class QuestionActiveGuideLearnActivity : QuestionActiveActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The superclass sets the title from qai, which this screen does not receive, so it is
        // replaced here.
        layTitle?.title("专业知识")
    }

    override fun requestQuestions() {
        // The arguments are 10 and 1, and every returned question is used with no cap.
        requester().queryRandomQuestionList(10, 1).requestSchedulers().attach(this)
            .subscribe(object : SimpleObserver<List<QuestionInfo>, QuestionInfo>() {
                override fun onSuccess(o: List<QuestionInfo>) {
                    start(o)
                }
            }.ui(ReqUi().toast2()))
    }

    override fun answered(question: QuestionInfo, answer: QuestionInfo.Answer) {
        // When dbUser() gives null, the answer is not stored.
        dbUser()?.questionAnswerInfoDao?.insert(QuestionAnswerInfo().apply {
            questionId = question.id
            type = 1
            // True only when the tapped answer's isAnswer() is 1.
            answerResult = answer.isAnswer() == 1
            results = toJson(question.answerList)
            isUpdate = false
        })
    }

    override fun finished(seconds: Float) {
        // For example, 7 right of 10 shows 答对7/10题.
        toast2("答对${answers.count { it.isTrue() == 1 }}/${answers.size}题")
        finish()
    }
}
