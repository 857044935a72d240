/*
 * Reads the activity from the intent, fetches its questions and walks through them with
 * show(index). Each tap records an answer, calls answered and moves on; past the last question,
 * finished gets the seconds elapsed since start. Subclasses can swap the source
 * (requestQuestions), react per answer (answered) or replace the ending (finished). Whatever the
 * source, it must call start, which resets the timer and shows the first question. answers grows
 * across the run and is what finished reads.
 */
package com.android.travelorange.business.question

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.QuestionActiveInfo
import com.android.travelorange.api.resp.QuestionArenaResultInfo
import com.android.travelorange.api.resp.QuestionInfo
import com.android.travelorange.convertDpToPx
import com.android.travelorange.fromJson
import com.android.travelorange.postEvent
import com.android.travelorange.toJson

/**
 * Answers one activity's questions (extra questionActiveInfo, JSON): one question at a time, an
 * answer chosen by a tap. After the last one the result is sent (challengeActiveQuestions: the
 * right answers as score, their share, the seconds taken, the answers) and posted for the
 * activity's detail (QUESTION_ACTIVE_RANK_RESULT_REFRESH, QUESTION_ACTIVE_RANK_LIST_REFRESH);
 * then the screen closes.
 */
open class QuestionActiveActivity : BaseActivity() {
    /**
     * requestQuestions and finished dereference this with !!, so this screen needs the extra.
     */
    var qai: QuestionActiveInfo? = null
    var questions: List<QuestionInfo> = emptyList()
    /**
     * Entries are added in tap order, one per answered question; start does not clear them.
     */
    val answers = arrayListOf<QuestionAnswerForUpload>()
    /**
     * Set by start and read when the last question is passed.
     */
    private var startMs = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_active_activity)
        qai = intent.getStringExtra("questionActiveInfo")?.let { fromJson(it, QuestionActiveInfo::class.java) }
        layTitle?.title(qai?.name ?: "")
        requestQuestions()
    }

    open fun requestQuestions() {
        requester().queryQuestionListForActivity(qai!!.id).requestSchedulers().attach(this)
            .subscribe(object : SimpleObserver<List<QuestionInfo>, QuestionInfo>() {
                override fun onSuccess(o: List<QuestionInfo>) {
                    // A positive questionNum caps the count: 10 returned with questionNum 5 keeps
                    // the first 5. Zero or less keeps all of them.
                    start(if (qai!!.questionNum > 0) o.take(qai!!.questionNum) else o)
                }
            }.ui(ReqUi().toast2()))
    }

    fun start(list: List<QuestionInfo>) {
        questions = list
        startMs = System.currentTimeMillis()
        show(0)
    }

    private fun show(index: Int) {
        // An empty list ends at once, with about 0 seconds and an accuracy of 0.
        if (index >= questions.size) {
            // The milliseconds divided by 1000f give fractional seconds: 12345 ms becomes 12.345.
            finished((System.currentTimeMillis() - startMs) / 1000f)
            return
        }
        val q = questions[index]
        findViewById<TextView>(R.id.vProgress).text = "${index + 1}/${questions.size}"
        findViewById<TextView>(R.id.vQuestion).text = q.title
        val layAnswers = findViewById<LinearLayout>(R.id.layAnswers)
        // The previous question's options are removed before the new ones are added.
        layAnswers.removeAllViews()
        for (a in q.answerList) {
            val v = TextView(this)
            v.text = a.content
            v.setPadding(0, convertDpToPx(12f), 0, convertDpToPx(12f))
            v.setOnClickListener {
                // setTrue takes the tapped answer's isAnswer(). content holds the text of the
                // first answer marked right, or an empty string if none is marked, whichever
                // answer was tapped.
                answers += QuestionAnswerForUpload().apply {
                    questionId = q.id
                    setTrue(a.isAnswer())
                    content = q.answerList.firstOrNull { it.isAnswer() == 1 }?.content ?: ""
                }
                // The hook runs before show advances, so on the last question it runs before
                // finished.
                answered(q, a)
                show(index + 1)
            }
            layAnswers.addView(v)
        }
    }

    /** Called with each answer as it is chosen. */
    open fun answered(question: QuestionInfo, answer: QuestionInfo.Answer) {
    }

    open fun finished(seconds: Float) {
        val right = answers.count { it.isTrue() == 1 }
        // The share of right answers, from 0 to 1: 7 right of 10 gives 0.7. The empty check avoids
        // dividing by zero.
        val accuracy = if (answers.isEmpty()) 0f else right.toFloat() / answers.size
        // The answers list is sent as JSON along with the count of right answers and the computed
        // seconds.
        requester().challengeActiveQuestions(qai!!.id, right, accuracy, seconds, toJson(answers)).requestSchedulers().attach(this)
            .subscribe(object : SimpleObserver<QuestionArenaResultInfo, QuestionArenaResultInfo>() {
                override fun onSuccess(o: QuestionArenaResultInfo) {
                    // The result object is posted first, then the list refresh. The screen closes
                    // only on success; on failure a toast shows and the screen stays.
                    postEvent(Bus.QUESTION_ACTIVE_RANK_RESULT_REFRESH, o)
                    postEvent(Bus.QUESTION_ACTIVE_RANK_LIST_REFRESH)
                    finish()
                }
            }.ui(ReqUi().loadingDialog(this, "正在提交").toast2()))
    }
}
