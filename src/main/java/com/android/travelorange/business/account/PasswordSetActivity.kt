/*
 * Screen for resetting a forgotten password: the user picks a phone area code, requests an SMS
 * verification code, and submits a new password with that code. The code button runs a one-second
 * countdown that disables it. If the screen closes during a countdown, the time and remaining
 * seconds are saved to preferences, and the next onCreate resumes from them. Submitting checks the
 * three inputs in order and sends the reset request only when all pass. A successful reset closes
 * the screen.
 */
package com.android.travelorange.business.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.asyncTask
import com.android.travelorange.sneakerError
import com.android.travelorange.spReadInt
import com.android.travelorange.spReadLong
import com.android.travelorange.spWrite
import com.android.travelorange.startActivityForResult
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import kotlinx.android.synthetic.main.password_set_activity.*
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Function：找回密码
 */
class PasswordSetActivity : BaseActivity() {

    /**
     * Area code sent with the verification-code request and shown as "name(+code)". It is replaced
     * only by a successful PHONE_AREA result.
     */
    var areaCode = "86"
    private var areaName = "中国"

    /**
     * Full countdown length in seconds, restored into countdown after each successful code
     * request.
     */
    val intervalCountdown = 60
    /**
     * Seconds left before another code may be requested. intervalCountdown decrements it, finish
     * saves it, and onCreate may set it from saved values.
     */
    var countdown = intervalCountdown

    /** 密文明文 */
    private var passwordSecret = true

    /**
     * Blocks a second code request while one is in flight. doOnTerminate clears it on both success
     * and error, so a failed request can be retried at once.
     */
    private var requestingCode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setTransparentBackground(false)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.password_set_activity)

        vTitle.paint.isFakeBoldText = true

        layPhoneAreaCode.setOnClickListener {
            startActivityForResult(PhoneAreaCodeActivity::class.java, RequestCode.PHONE_AREA)
        }
        // Shows the default area before any picker result arrives.
        tPhoneAreaCode.text = "$areaName(+$areaCode)"


        vPhoneNumber.setOnClickListener {
            vPhoneNumberLine.setBackgroundColor(0xffffd100.toInt())
            vPhoneNumberClear.visibility = View.VISIBLE
        }
        vPhoneNumber.setOnFocusChangeListener { _, hasFocus ->
            vPhoneNumberLine.setBackgroundColor(if (hasFocus) 0xffffd100.toInt() else 0xffaaaaaa.toInt())
            vPhoneNumberClear.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }
        // Clearing the text keeps focus, so the clear button stays visible.
        vPhoneNumberClear.setOnClickListener { vPhoneNumber.text.clear() }

        vVerificationCode.setOnClickListener {
            vVerificationCodeLine.setBackgroundColor(0xffffd100.toInt())
        }
        vVerificationCode.setOnFocusChangeListener { _, hasFocus ->
            vVerificationCodeLine.setBackgroundColor(if (hasFocus) 0xffffd100.toInt() else 0xffaaaaaa.toInt())
        }

        // Empty phone input shows an error without sending anything. The button is disabled during
        // a countdown, so this runs only when no countdown is active.
        vQueryVerificationCode.setOnClickListener {
            val phone = vPhoneNumber.text.toString()
            if (phone.isEmpty()) {
                Const.sneakerError(this, "请输入手机号码")
            } else if (!requestingCode) {
                requestingCode = true
                // request signature: "0" + md5(phone + salt)
                val sign = ("0" + Const.md5(phone + "<SIGN_SALT_PLACEHOLDER>"))
                requester()
                        .queryVerificationCode(sign, areaCode, phone, 3, 2)
                        .requestSchedulers()
                        .doOnTerminate { requestingCode = false }
                        .attach(this)
                        .subscribe(
                                object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    // The countdown starts only after the server accepts the
                                    // request. A failed request leaves the button enabled.
                                    override fun onSuccess(o: EmptyEntity) {
                                        countdown = intervalCountdown
                                        intervalCountdown()
                                    }
                                }
                                        .ui(
                                                ReqUi()
                                                        .sneaker(
                                                                this,
                                                                "正在向 $phone 发送验证码短信",
                                                                "验证码已发送至 $phone"
                                                        )
                                        )
                        )
            }
        }

        vPassword.setOnClickListener {
            vPasswordLine.setBackgroundColor(0xffffd100.toInt())
        }
        vPassword.setOnFocusChangeListener { _, hasFocus ->
            vPasswordLine.setBackgroundColor(if (hasFocus) 0xffffd100.toInt() else 0xffaaaaaa.toInt())
        }

        vPasswordSecret.setOnClickListener {
            passwordSecret = !passwordSecret
            vPasswordSecret.setImageResource(if (passwordSecret) R.mipmap.login_password_hide else R.mipmap.login_password_show)
            vPassword.transformationMethod = if (passwordSecret) PasswordTransformationMethod.getInstance() else HideReturnsTransformationMethod.getInstance()
            // Changing transformationMethod moves the cursor, so it is put back at the end of the
            // text.
            vPassword.setSelection(vPassword.text.length)
        }

        // Checks run in order phone, code, password, and only the first failing one is reported.
        vSubmit.setOnClickListener {

            val phone = vPhoneNumber.text.toString()
            val verificationCode = vVerificationCode.text.toString()
            val password = vPassword.text.toString()

            if (phone.isEmpty()) {
                Const.sneakerError(this, "请输入手机号码")
            } else if (verificationCode.isEmpty()) {
                Const.sneakerError(this, "请输入验证码")
            } else if (!assertPassword(password)) {
                sneakerError("密码最少8位且需包含大小写字母、数字、符号中的三种")
            } else {
                requester()
                        .resetPassword(phone, 2, password, verificationCode)
                        .attach(this)
                        .requestSchedulers()
                        .subscribe(
                                object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    // The screen closes only on success. On failure it stays open
                                    // with its inputs kept.
                                    override fun onSuccess(o: EmptyEntity) {
                                        this@PasswordSetActivity.asyncTask(Runnable {
                                            finish()
                                        })
                                    }
                                }
                                        .ui(
                                                ReqUi()
                                                        .sneaker(
                                                                this,
                                                                "设置新密码中",
                                                                "新密码设置完成"
                                                        )
                                        )
                        )
            }
        }

        // Resumes a countdown saved by finish. Example: 45 seconds were saved and the screen
        // reopens 10 seconds later. Then 10000 < 45000, so countdown becomes 45 − 10 = 35 and
        // ticking restarts. Once the saved period has passed, the button stays enabled.
        val lastCountdownTimeStamp = spReadLong("fun", "register_queryVerificationCode_timestamp")
        val lastCountdown = spReadInt("fun", "register_queryVerificationCode_countdown")
        if (System.currentTimeMillis() - lastCountdownTimeStamp < lastCountdown * 1000) {
            countdown = lastCountdown - ((System.currentTimeMillis() - lastCountdownTimeStamp) / 1000).toInt()
            intervalCountdown()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.PHONE_AREA && resultCode == Activity.RESULT_OK) {
            // Both extras must be present on an OK result, otherwise this throws. After this line
            // data is known non-null, so the next line uses it directly.
            areaCode = data?.getStringExtra("phoneAreaCode") ?: throw NullPointerException()
            areaName = data.getStringExtra("phoneAreaName") ?: throw NullPointerException()
            tPhoneAreaCode.text = "$areaName(+$areaCode)"
        }
    }

    override fun finish() {
        super.finish()
        // The button is disabled only while intervalCountdown is running, so state is saved only
        // when a countdown is unfinished. Leaving the screen without finish() saves nothing.
        if (!vQueryVerificationCode.isEnabled) {
            spWrite("fun", "register_queryVerificationCode_timestamp", System.currentTimeMillis())
            spWrite("fun", "register_queryVerificationCode_countdown", countdown)
        }
    }

    /**
     * Disables the button and shows the current count at once. The first tick arrives one second
     * later. The stream stops when the activity is destroyed or after the tick that brings
     * countdown below 1.
     */
    fun intervalCountdown() {
        vQueryVerificationCode.isEnabled = false
        vQueryVerificationCode.text = "" + countdown
        vQueryVerificationCode.setTextColor(0xffaaaaaa.toInt())

        // interval emits on a background scheduler. observeOn moves the predicate and the consumer
        // to the main thread, so countdown and the views are touched only there.
        Observable.interval(1, 1, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                // stop ticking once the countdown has run out
                .takeUntil(Predicate<Long> { countdown < 1 })
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long) {
                        countdown--
                        if (countdown < 1) {
                            vQueryVerificationCode.isEnabled = true
                            vQueryVerificationCode.text = "获取验证码"
                            vQueryVerificationCode.setTextColor(0xffffd100.toInt())
                        } else {
                            vQueryVerificationCode.isEnabled = false
                            vQueryVerificationCode.text = "" + countdown
                            vQueryVerificationCode.setTextColor(0xffaaaaaa.toInt())
                        }
                    }
                })
    }

    /**
     * Accepts 8 to 20 characters with no space, using at least three of four classes: lowercase,
     * uppercase, digit, other. "Abcdefg1" has three classes and passes. "abcdefg1" has two and
     * fails. Any space rejects the password, although a space would count as an "other" character.
     */
    fun assertPassword(pwd: String): Boolean {
        val classes = listOf("[a-z]", "[A-Z]", "[0-9]", "[^a-zA-Z0-9]").count { Pattern.compile(it).matcher(pwd).find() }
        return if (pwd.contains(" ")) false else pwd.length in 8..20 && classes >= 3
    }

}
