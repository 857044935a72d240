/*
 * Drives the account screens end to end against the backend that AppTest provides: registering and
 * logging in by phone, refusals, an expired session, a password reset, completing the profile and
 * uploading an avatar. Each test types into the screens' fields by id and clicks. It then waits on
 * named conditions over the current user, the backend's store, its call log or the latest toast.
 * SMS codes are read back from the backend, so the code request must have gone through before a
 * code is typed. Each test that registers uses a phone number of its own.
 */
package com.android.travelorange.business.account

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.android.travelorange.App
import com.android.travelorange.AppTest
import com.android.travelorange.Const
import com.android.travelorange.findViewWithText
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.business.explain.ProductionListActivity
import com.android.travelorange.business.search.SearchCityActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** Registers through the login screen; returns the screen. */
    private fun register(phone: String, password: String): LoginActivity {
        val login = open(LoginActivity::class.java)
        click(login, R.id.vRegister)
        type(login, R.id.vPhoneNumber, phone)
        click(login, R.id.vQueryVerificationCode)
        // The code field is filled only after the confirmation text naming the phone appears, so
        // lastSmsCode reads a code the backend has already sent.
        waitUntil("sms code") { texts(login).contains("验证码已发送至 $phone") }
        type(login, R.id.vVerificationCode, backend.lastSmsCode(phone))
        type(login, R.id.vPassword, password)
        click(login, R.id.vSubmit)
        // Registration counts as done once the app holds a current user. The screen is returned
        // still open so callers can inspect what it started.
        waitUntil("signed in") { App.get().currentUser != null }
        return login
    }

    @Test
    fun registerWithPhoneCodeAndPasswordSignsIn() {
        val login = register("13800000001", "Abc12345")
        assertEquals("13800000001", App.get().currentUser!!.platformId)
        // After registering, the login screen starts the account-info completion screen and
        // finishes itself.
        assertEquals(AccountInfoCompleteActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun loginWithPasswordAndItsRefusals() {
        register("13800000002", "Abc12345")
        // Clearing the current user signs out only in the app, so the account still exists on the
        // backend for the login that follows.
        App.get().currentUser = null
        val login = open(LoginActivity::class.java)
        // an empty phone is refused before any request
        backend.calls.clear()
        click(login, R.id.vSubmit)
        assertTrue(texts(login).contains("请输入手机号码"))
        assertTrue(backend.calls.isEmpty())
        // a wrong password: the server's message, still signed out
        type(login, R.id.vPhoneNumber, "13800000002")
        type(login, R.id.vPassword, "wrong")
        click(login, R.id.vSubmit)
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "手机号或密码错误" }
        assertNull(App.get().currentUser)
        type(login, R.id.vPassword, "Abc12345")
        click(login, R.id.vSubmit)
        // Retrying with the right password on the same screen signs in and closes that screen.
        waitUntil("signed in") { App.get().currentUser?.platformId == "13800000002" }
        assertTrue(login.isFinishing)
    }

    @Test
    fun anExpiredSessionSignsOutAndAsksToLogInAgain() {
        signIn()
        // the server no longer knows the app's session
        Const.spWrite("account", "cookies", "")
        val list = open(ProductionListActivity::class.java)
        waitUntil("signed out") { App.get().currentUser == null }
        assertEquals(LoginActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun resetThePasswordThenLogInWithIt() {
        register("13800000003", "Abc12345")
        App.get().currentUser = null
        val reset = open(PasswordSetActivity::class.java)
        type(reset, R.id.vPhoneNumber, "13800000003")
        click(reset, R.id.vQueryVerificationCode)
        // The reset screen has no confirmation text to wait on, so the test waits for the code
        // button to become disabled before reading the code.
        waitUntil("sms code") { !reset.findViewById<View>(R.id.vQueryVerificationCode).isEnabled }
        type(reset, R.id.vVerificationCode, backend.lastSmsCode("13800000003"))
        type(reset, R.id.vPassword, "Xyz98765")
        click(reset, R.id.vSubmit)
        // The reset screen finishes once the new password is accepted. Logging in with it on a
        // fresh login screen shows the backend holds it.
        waitUntil("reset") { reset.isFinishing }
        val login = open(LoginActivity::class.java)
        type(login, R.id.vPhoneNumber, "13800000003")
        type(login, R.id.vPassword, "Xyz98765")
        click(login, R.id.vSubmit)
        waitUntil("signed in") { App.get().currentUser != null }
    }

    @Test
    fun completeTheAccountInfoSavesItOnTheServer() {
        register("13800000004", "Abc12345")
        val complete = open(AccountInfoCompleteActivity::class.java)
        // Each row click starts a picker or editor. answer takes that started intent, feeds back
        // RESULT_OK with the given string extras, and idles so the screen applies the result
        // before the next row.
        fun answer(requestCode: Int, vararg extras: Pair<String, String>) {
            val started = shadowOf(complete).nextStartedActivity
            shadowOf(complete).receiveResult(started, Activity.RESULT_OK, Intent().apply { extras.forEach { putExtra(it.first, it.second) } })
            idle()
        }
        click(complete, R.id.layNickname)
        answer(RequestCode.PROPERTY_EDIT, "action" to "nickname", "result" to "小桔")
        click(complete, R.id.layArea)
        // Area and familiar-city results arrive as JSON text. Their content.name is what ends up
        // saved as location and familiarPlace.
        answer(RequestCode.AREA, "result" to """{"cityId":1,"content":{"id":1,"name":"杭州"}}""")
        click(complete, R.id.layFamiliarCity)
        answer(RequestCode.FAMILIAR_PLACE, "result" to """{"cityId":2,"content":{"id":2,"name":"西安"}}""")
        click(complete, R.id.layTag)
        answer(RequestCode.TAG_EDIT, "selected" to "热情、准时")
        click(complete, R.id.layLifePicture)
        answer(RequestCode.LIFE_PICTURE, "pictureUrl" to "http://pictures/life.jpg")
        click(complete, R.id.layGender)
        // Gender is picked in a dialog rather than a started screen, so the option is found by its
        // text on the latest dialog's view.
        idle()
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        sheet.findViewWithText("女").performClick()
        // The title bar's menu button submits the whole form. The saved row is then looked up by
        // the phone number, which serves as platformId.
        complete.layTitle!!.vMenu!!.performClick()
        val saved = { backend.store.findBy("guide", "platformId", "13800000004") }
        waitUntil("saved") { saved()["nickName"] == "小桔" }
        assertEquals("杭州", saved()["location"])
        assertEquals("西安", saved()["familiarPlace"])
        assertEquals("热情、准时", saved()["guideKeyword"])
        // The picked option is stored as the string "0", not a number.
        assertEquals("0", saved()["gender"])
    }

    @Test
    fun anAvatarIsPickedUploadedAndSaved() {
        register("13800000005", "Abc12345")
        // Both storage permissions are granted up front so the album choice goes ahead without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val avatar = open(AccountAvatarSetActivity::class.java)
        click(avatar, R.id.vUpload)
        idle()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText("从相册中选择").performClick()
        idle()
        val picture = File(avatar.cacheDir, "me.png")
        // A real 40×40 PNG is written to the cache so the screen has a file it can decode and
        // upload.
        picture.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The album intent is answered with a file URI pointing at that PNG.
        shadowOf(avatar).receiveResult(shadowOf(avatar).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        waitUntil("saved") { avatar.isFinishing }
        val icon = backend.store.findBy("guide", "platformId", "13800000005")["icon"] as String
        // The last path segment of the saved icon URL is the name under which the backend kept the
        // uploaded file.
        assertTrue(backend.file(icon.substringAfterLast("/")) != null)
    }
}
