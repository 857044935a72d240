/*
 * Creates an arena from three number fields and a slogan using two chained requests.
 * questionCreateArenaFront runs first, and only its success starts createArena. Creation toasts,
 * posts QUESTION_SELF_INFO_REMOTE_REQUEST and finishes the screen. A failure at either step goes
 * to the handling set by ReqUi().toast2(), and the screen stays open for another try.
 */
package com.android.travelorange.business.question

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.QuestionArenaCreateFrontInfo
import com.android.travelorange.postEvent
import com.android.travelorange.toast2

/**
 * Builds an arena: questions, stake in 桔瓣, challenges allowed and a slogan. The server checks the
 * numbers first (questionCreateArenaFront), then the arena is created; the screen then closes.
 */
class QuestionCreateActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_create_activity)
        findViewById<View>(R.id.vSubmit).setOnClickListener {
            val questionNum = number(R.id.vQuestionNum)
            val orangeMoney = number(R.id.vOrangeMoney)
            val arenaNum = number(R.id.vArenaNum)
            // An empty, non-numeric, zero or negative field stops the submit here, before any
            // request is sent.
            if (questionNum <= 0 || orangeMoney <= 0 || arenaNum <= 0) {
                toast2("请填写题目数量、桔瓣和可挑战次数")
                return@setOnClickListener
            }
            requester().questionCreateArenaFront(questionNum, orangeMoney, arenaNum).requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<QuestionArenaCreateFrontInfo, QuestionArenaCreateFrontInfo>() {
                    override fun onSuccess(o: QuestionArenaCreateFrontInfo) {
                        // The slogan is read when the check succeeds, not when submit was tapped,
                        // so edits made during the check are sent.
                        val slogan = findViewById<EditText>(R.id.vSlogan).text.toString()
                        // The three numbers sent are the ones captured at tap time, which are the
                        // same values the check was run with.
                        requester().createArena(0, questionNum, orangeMoney, arenaNum, 0, 0f, 0f, "", slogan, "[]")
                            .requestSchedulers().attach(this@QuestionCreateActivity)
                            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                override fun onSuccess(o: EmptyEntity) {
                                    toast2("擂台已创建")
                                    // Posted before finish(), so the event goes out even though
                                    // this screen is closing.
                                    postEvent(Bus.QUESTION_SELF_INFO_REMOTE_REQUEST)
                                    finish()
                                }
                            }.ui(ReqUi().toast2()))
                    }
                }.ui(ReqUi().toast2()))
        }
    }

    /**
     * "12" gives 12. An empty field, "abc" or an overflowing "99999999999" all give 0 through
     * toIntOrNull, and "-3" gives -3; every one of these except 12 fails the > 0 check.
     */
    private fun number(id: Int): Int = findViewById<EditText>(id).text.toString().toIntOrNull() ?: 0
}
