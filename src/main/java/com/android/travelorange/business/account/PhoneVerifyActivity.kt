/*
 * Changes the pay password in two steps that share the phone read from currUser at start. The
 * first button asks the server to text a code to that phone. The submit button checks the typed
 * code and password locally and only then sends both with the phone. On success it posts a bus
 * event, toasts and closes. Failures of either request are shown through ReqUi().toast2().
 */
package com.android.travelorange.business.account

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.currUser
import com.android.travelorange.postEvent
import com.android.travelorange.toast

/**
 * Changes the pay password after verifying the signed-in user's phone: an SMS code is sent to it,
 * and the code goes with the new 6-digit password.
 */
class PhoneVerifyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.phone_verify_activity)
        // A null platformId becomes the empty string, and both requests below use this value as it
        // is.
        val phone = currUser().platformId ?: ""
        findViewById<TextView>(R.id.vPhoneNumber).text = phone
        findViewById<TextView>(R.id.vQueryVerificationCode).setOnClickListener {
            // The first argument is "0" followed by the MD5 of the phone joined to a fixed text.
            // The area code falls back to "86" when the user has none.
            requester().queryVerificationCode("0" + Const.md5(phone + "<SIGN_SALT_PLACEHOLDER>"), currUser().areaCode ?: "86", phone, 4, 2)
                    .requestSchedulers().attach(this)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        override fun onSuccess(o: EmptyEntity) = toast("验证码已发送")
                    }.ui(ReqUi().toast2()))
        }
        findViewById<TextView>(R.id.vSubmit).setOnClickListener {
            val code = findViewById<EditText>(R.id.vVerificationCode).text.toString()
            val password = findViewById<EditText>(R.id.vPassword).text.toString()
            // Checks run in order, so an empty code is reported before the password. The regex
            // must match the whole text: "123456" passes, while "12345", "1234567" and "12a456"
            // are refused.
            when {
                code.isEmpty() -> toast("请输入验证码")
                !password.matches(Regex("\\d{6}")) -> toast("请输入6位数字支付密码")
                else -> requester().resetPayPassword(code, phone, password).requestSchedulers().attach(this)
                        .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                            override fun onSuccess(o: EmptyEntity) {
                                // The event is posted before finish, so screens listening on the
                                // bus can react to the new pay password while this one closes.
                                postEvent(Bus.WALLET_PAY_PASSWORD_SET)
                                toast("支付密码修改成功")
                                finish()
                            }
                        }.ui(ReqUi().toast2()))
            }
        }
    }
}
