/*
 * Validates the two typed passwords and then sends the first one with setPayPassword. On success
 * it posts the wallet event, toasts and closes the screen. On a failure, ReqUi shows the toast and
 * the screen stays open, so the user can try again.
 */
package com.android.travelorange.business.profile

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.postEvent
import com.android.travelorange.toast

/** Sets the 6-digit pay password (typed twice); the wallet hears that it is set. */
class PayPasswordSetActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_password_set_activity)
        findViewById<TextView>(R.id.vSubmit).setOnClickListener {
            val password = findViewById<EditText>(R.id.vPassword).text.toString()
            when {
                // matches needs the whole text to fit: "123456" passes, while "12345" or "12a456"
                // fail.
                !password.matches(Regex("\\d{6}")) -> toast("请输入6位数字支付密码")
                // The confirmation is compared only after the format passes, so the request goes
                // out only when both checks hold.
                password != findViewById<EditText>(R.id.vPasswordConfirm).text.toString() -> toast("两次输入的密码不一致")
                else -> requester().setPayPassword(password).requestSchedulers().attach(this)
                        .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                            override fun onSuccess(o: EmptyEntity) {
                                // The event is posted before finish, so bus listeners learn the
                                // password is set even as this screen goes away.
                                postEvent(Bus.WALLET_PAY_PASSWORD_SET)
                                toast("支付密码设置成功")
                                finish()
                            }
                        }.ui(ReqUi().toast2()))
            }
        }
    }
}
