/*
 * Reads and trims the input on each tap of submit and refuses empty text with a toast; otherwise
 * the text is sent. Success thanks the user and closes the screen. A failure leaves the text in
 * place for another try.
 */
package com.android.travelorange.business.profile

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.toast

/** Sends the user's feedback. */
class FeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_activity)
        findViewById<TextView>(R.id.vSubmit).setOnClickListener {
            val content = findViewById<EditText>(R.id.vInput).text.toString().trim()
            // return@setOnClickListener with the toast's result leaves only the lambda, so no
            // request is made.
            if (content.isEmpty()) return@setOnClickListener toast("请输入反馈内容")
            requester().feedback(content).requestSchedulers().attach(this)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        override fun onSuccess(o: EmptyEntity) {
                            toast("感谢您的反馈")
                            finish()
                        }
                    }.ui(ReqUi().toast2()))
        }
    }
}
