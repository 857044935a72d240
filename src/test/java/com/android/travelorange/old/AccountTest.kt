/*
 * Drives the old account screens against the fake backend through the OldAppTest helpers open,
 * click, openNext and waitUntil. Registration asks for an SMS code, which the backend records so
 * that lastSmsCode can read it back. A wrong code is refused with a toast before the right one
 * gets through. The other tests check three things. Registering a guide leads to a qualification
 * web page. The code countdown carries on when the register screen is opened again. A reset
 * password then works against account/login.
 */
package com.android.travelorange.old

import android.widget.EditText
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.activity.MainActivity
import com.android.travelorange.activity.user.ForgetPwdActivity
import com.android.travelorange.activity.user.LoginActivity
import com.android.travelorange.activity.user.RegisterActivity
import com.android.travelorange.global.GlobalData
import com.garrivo.jsmodel.MNWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Log in, register, reset the password. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : OldAppTest() {

    /**
     * Sets the text of the EditText with the given id on the given screen.
     */
    private fun type(activity: android.app.Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    @Test
    fun registerAsAVisitorThenLogInAgain() {
        val login = open(LoginActivity::class.java)
        // The quick-login link leads to the register screen.
        click(login, R.id.quick_login)
        val register = openNext(login, RegisterActivity::class.java)
        type(register, R.id.register_username_input, "13800000002")
        click(register, R.id.register_get_vc)
        // Both the recorded code and the button's countdown text must appear, so the send has
        // finished before the code is typed.
        waitUntil("the code") { backend.lastSmsCode("13800000002") != null && "后重新获取" in register.findViewById<TextView>(R.id.register_get_vc).text }
        // A code other than the one sent must be refused with the toast checked below.
        type(register, R.id.register_vc_input, "000000")
        type(register, R.id.register_pwd_input, "pw1")
        // Ticking the visitor option is what the test expects to make the new account user type 1.
        // That type is checked below, both in GlobalData and in the stored guide row.
        click(register, R.id.register_visitor)
        click(register, R.id.register_register)
        waitUntil("the answer") { ShadowToast.getTextOfLatestToast() == "验证码错误" }

        type(register, R.id.register_vc_input, backend.lastSmsCode("13800000002"))
        click(register, R.id.register_register)
        waitUntil("the registration") { register.isFinishing }
        openNext(register, MainActivity::class.java)
        assertEquals("1", GlobalData.getUserType())
        assertEquals(1L, backend.store.findBy("guide", "platformId", "13800000002")["userType"])

        // Clears the signed-in state so the login screen starts with no user.
        GlobalData.resetData()
        val again = open(LoginActivity::class.java)
        type(again, R.id.login_username_input, "13800000002")
        type(again, R.id.login_pwd_input, "wrong")
        click(again, R.id.login_login)
        // A wrong password for a known number gets the same refusal toast before the right
        // password is tried.
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "手机号或密码错误" }
        type(again, R.id.login_pwd_input, "pw1")
        click(again, R.id.login_login)
        waitUntil("the login") { again.isFinishing }
        openNext(again, MainActivity::class.java)
    }

    @Test
    fun registeringAGuideOpensTheQualificationPage() {
        val register = open(RegisterActivity::class.java)
        type(register, R.id.register_username_input, "13800000003")
        click(register, R.id.register_get_vc)
        waitUntil("the code") { backend.lastSmsCode("13800000003") != null }
        type(register, R.id.register_vc_input, backend.lastSmsCode("13800000003"))
        type(register, R.id.register_pwd_input, "pw")
        click(register, R.id.register_register)
        waitUntil("the registration") { register.isFinishing }
        // Without the visitor option, a finished registration opens the web screen instead of the
        // main screen.
        val page = openNext(register, MNWebViewActivity::class.java)
        assertTrue("资质认证" in texts(page))
    }

    @Test
    fun theCountdownGoesOnWhenTheScreenIsOpenedAgain() {
        val register = open(RegisterActivity::class.java)
        type(register, R.id.register_username_input, "13800000004")
        click(register, R.id.register_get_vc)
        // Matches 50 to 59 seconds left, so the reopened screen must still be within the same ten
        // seconds of the countdown. The full-width parentheses are part of the text.
        val counting = Regex("（5\\d）后重新获取")
        waitUntil("the countdown") { counting.matches(register.findViewById<TextView>(R.id.register_get_vc).text) }
        // Closing every screen before opening a new one shows that the countdown does not belong
        // to the first activity instance.
        closeScreens()
        val again = open(RegisterActivity::class.java)
        val button = again.findViewById<TextView>(R.id.register_get_vc)
        assertTrue(button.text.toString(), counting.matches(button.text))
        // While counting, the button must not take taps.
        assertTrue(!button.isClickable)
    }

    @Test
    fun resetThePasswordWithTheSmsCode() {
        // An existing account to reset, with user type "2" and the password "old".
        account("13800000005", "old", "2")
        val reset = open(ForgetPwdActivity::class.java)
        type(reset, R.id.forget_username, "13800000005")
        click(reset, R.id.forget_get_vc)
        waitUntil("the code") { backend.lastSmsCode("13800000005") != null }
        type(reset, R.id.forget_vcode, backend.lastSmsCode("13800000005"))
        type(reset, R.id.forget_pwd, "new")
        click(reset, R.id.forgetpwd_reset)
        waitUntil("the reset") { reset.isFinishing }
        // Logging in through the backend with the new password must return err 0.
        assertTrue(post("account/login", "platformId" to "13800000005", "password" to "new").contains("\"err\":0"))
    }
}
