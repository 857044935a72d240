package com.android.travelorange.old

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.android.travelorange.AppTest
import com.android.travelorange.MyApplication
import com.android.travelorange.data.BaseInfoSPUtils
import com.android.travelorange.global.GlobalData
import com.android.travelorange.net.LocationNetManager
import com.android.travelorange.sp.BasicDataSP
import com.android.travelorange.utils.SharedPreferenceUtils
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** Base of the older Java app's tests: nobody signed in, the guide pages seen. */
abstract class OldAppTest : AppTest() {

    @Before
    fun signedOut() {
        GlobalData.resetData()
        // the countdowns of the SMS codes live as long as the process
        MyApplication.registeLeftTime = 60
        MyApplication.registeLastTimeRequestVC = 0
        MyApplication.leftTime = 60
        MyApplication.lastTimeRequestVC = 0
        // and so do the cached place lists
        LocationNetManager.countries.clear()
        LocationNetManager.provinces.clear()
        BaseInfoSPUtils.getInstance().setIsFirst(app(), false)
    }

    protected fun app() = MyApplication.getInstance()

    /** The session of the test's own posts (the PHPSESSID cookie). */
    protected var session = ""

    /** Posts a form to the stand-in as the app does, in the test's session; returns the reply. */
    protected fun post(path: String, vararg fields: Pair<String, String>): String {
        val http = URL(backend.baseUrl() + path).openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        if (session.isNotEmpty()) http.setRequestProperty("Cookie", "PHPSESSID=$session")
        http.outputStream.use { out -> out.write(fields.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray()) }
        session = http.getHeaderField("Set-Cookie").substringAfter("PHPSESSID=").substringBefore(";")
        return http.inputStream.bufferedReader().readText()
    }

    /** Registers an account of a user type ("1" visitor, "2" guide) on the stand-in; returns its record. */
    protected fun account(phone: String, password: String, userType: String): MutableMap<String, Any?> {
        post("smsCode/getMobileCode", "mobile" to phone, "type" to "1")
        post("account/register", "platformId" to phone, "password" to password, "userType" to userType, "smsCode" to backend.lastSmsCode(phone))
        return backend.store.findBy("guide", "platformId", phone)
    }

    /** Signs an account in as LoginActivity leaves it: the saved login, the user and the session. */
    protected fun signIn(phone: String, password: String, userType: String): MutableMap<String, Any?> {
        val user = account(phone, password, userType)
        BasicDataSP.getInstance().setIsLogin(true)
        BasicDataSP.getInstance().setUsername(phone)
        BasicDataSP.getInstance().setPassword(password)
        GlobalData.setUserType(userType)
        GlobalData.setUserId(user["id"].toString())
        post("account/login", "platformId" to phone, "password" to password)
        SharedPreferenceUtils.setStringSP(app(), "cookie", "cookie", session)
        return user
    }

    /** The screen an activity started, without taking it from the queue. */
    protected fun started(from: Activity) = shadowOf(from).peekNextStartedActivity()

    /** Taps a view, as a finger can: only a clickable one. */
    protected fun click(activity: Activity, id: Int) {
        val view = activity.findViewById<View>(id)
        check(view.isClickable) { "not clickable: " + activity.resources.getResourceEntryName(id) }
        view.performClick()
        idle()
    }

    /** Touches a view where it shows, as a finger does: the window hands the touch to what lies on top there. */
    protected fun touch(activity: Activity, view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
        // a list takes the tap once the pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }
}
