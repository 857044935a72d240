/*
 * Keeps one mode value that switchMode turns into which fields and labels show. submit reads the
 * fields and, depending on the mode, calls GuideController's register or login; either way it
 * stores the returned user in App. The area code starts at 86 and changes only through
 * PhoneAreaCodeActivity's result. WeChat login only sends an authorization request from here.
 */
package com.android.travelorange.business.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.android.travelorange.App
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
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.sneakerError
import com.android.travelorange.startActivity
import com.android.travelorange.startActivityForResult
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.login_activity.*

/**
 * Function：登录 / 注册
 * Logs in with the phone and its password or an SMS code, or registers a new guide (phone, SMS
 * code, password), who then completes the account info. Links to the password reset.
 */
class LoginActivity : BaseActivity() {

    // Kept without the plus sign and shown as "$areaName(+$areaCode)", for example 中国(+86).
    private var areaCode = "86"
    private var areaName = "中国"

    /** 0 password login, 1 SMS code login, 2 register */
    private var mode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)

        layPhoneAreaCode.setOnClickListener {
            startActivityForResult(PhoneAreaCodeActivity::class.java, RequestCode.PHONE_AREA)
        }
        tPhoneAreaCode.text = "$areaName(+$areaCode)"
        // Toggles between the two login modes; the button is hidden in mode 2, so it never leaves
        // registration.
        vLoginMode.setOnClickListener { switchMode(if (mode == 0) 1 else 0) }
        // Toggles between registration and password login.
        vRegister.setOnClickListener { switchMode(if (mode == 2) 0 else 2) }
        vForgetPassword.setOnClickListener { startActivity(PasswordSetActivity::class.java) }
        vQueryVerificationCode.setOnClickListener { queryVerificationCode() }
        vSubmit.setOnClickListener { submit() }
        vWxLogin.setOnClickListener { loginWx() }
        // Applies mode 0 to the views, since the layout alone does not set the labels.
        switchMode(0)
    }

    // Mode 0 shows the password and hides the code; mode 1 does the reverse; mode 2 shows both.
    private fun switchMode(m: Int) {
        mode = m
        vPassword.visibility = if (mode == 1) View.GONE else View.VISIBLE
        layVerificationCode.visibility = if (mode == 0) View.GONE else View.VISIBLE
        vLoginMode.text = if (mode == 0) "验证码登录" else "密码登录"
        vLoginMode.visibility = if (mode == 2) View.GONE else View.VISIBLE
        vRegister.text = if (mode == 2) "已有账号，去登录" else "注册"
        vSubmit.text = if (mode == 2) "注册" else "登录"
        layTitle?.title(if (mode == 2) "注册" else "登录")
    }

    private fun queryVerificationCode() {
        val phone = vPhoneNumber.text.toString()
        // Only emptiness is checked; the number's format is left to the server.
        if (phone.isEmpty()) return Const.sneakerError(this, "请输入手机号码")
        // request signature: "0" + md5(phone + salt); type 1 register, 2 login
        val sign = ("0" + Const.md5(phone + "<SIGN_SALT_PLACEHOLDER>"))
        // The type is 1 while registering and 2 in either login mode.
        requester().queryVerificationCode(sign, areaCode, phone, if (mode == 2) 1 else 2, 2)
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                // Nothing to do on success; the ReqUi sneaker shows the sending and sent messages.
                override fun onSuccess(o: EmptyEntity) {}
            }.ui(ReqUi().sneaker(this, "正在向 $phone 发送验证码短信", "验证码已发送至 $phone")))
    }

    private fun submit() {
        val phone = vPhoneNumber.text.toString()
        val password = vPassword.text.toString()
        val code = vVerificationCode.text.toString()
        // The checks run in order and only the first failure is shown; for example, mode 1 with a
        // phone but no code reports 请输入验证码 and sends nothing.
        when {
            phone.isEmpty() -> Const.sneakerError(this, "请输入手机号码")
            mode != 1 && password.isEmpty() -> sneakerError("请输入密码")
            mode != 0 && code.isEmpty() -> sneakerError("请输入验证码")
            // After registering, the new user is stored and the account info completion screen
            // opens.
            mode == 2 -> GuideController(this).register(phone, password, code, null, 1, 2, areaCode, object : SimpleObserver<GuideInfo, GuideInfo>() {
                override fun onSuccess(o: GuideInfo) {
                    App.get().currentUser = o
                    this@LoginActivity.startActivity(AccountInfoCompleteActivity::class.java, emptyMap(), true)
                }
            })
            else -> GuideController(this).login(phone, if (mode == 0) "1" else "2", password, code, 1, 2, object : SimpleObserver<GuideInfo, GuideInfo>() {
                // The logged-in user is stored before finishing; the second argument to login is
                // "1" for password and "2" for SMS code.
                override fun onSuccess(o: GuideInfo) {
                    App.get().currentUser = o
                    finish()
                }
            })
        }
    }

    private fun loginWx() {
        val api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true)
        // Without WeChat installed no request is sent.
        if (!api.isWXAppInstalled) return sneakerError("请先安装微信")
        api.registerApp(WX_APP_ID)
        // This method only sends the request and does not wait for an answer; the request carries
        // scope snsapi_userinfo and state login.
        api.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "login"
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the area picker counts; a missing extra keeps the earlier code or
        // name.
        if (requestCode == RequestCode.PHONE_AREA && resultCode == Activity.RESULT_OK) {
            areaCode = data?.getStringExtra("phoneAreaCode") ?: areaCode
            areaName = data?.getStringExtra("phoneAreaName") ?: areaName
            tPhoneAreaCode.text = "$areaName(+$areaCode)"
        }
    }

    companion object {
        const val WX_APP_ID = "YOUR_WEIXIN_APP_ID"
    }
}
