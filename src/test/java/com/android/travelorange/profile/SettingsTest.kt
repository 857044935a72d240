/*
 * Drives the settings screen under Robolectric and checks what each row starts or stores: a web
 * page, the order free time on the server and in local preferences, the account security screen,
 * the dial intent, the feedback submission and the update download service. The second test denies
 * the storage permission so that confirming an update must ask for it. It then recreates the
 * activity before the answer arrives and expects the new instance to start the download.
 */
package com.android.travelorange.profile

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import com.android.travelorange.R
import com.android.travelorange.business.WebActivity
import com.android.travelorange.business.profile.AccountSecurityActivity
import com.android.travelorange.business.profile.FeedbackActivity
import com.android.travelorange.business.profile.SettingsActivity
import com.android.travelorange.net.UpdateAppServer
import com.android.travelorange.spReadString
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest : ProfileTestBase() {

    @Test
    fun theSettingsOfferRulesFreeTimeSecurityHotlineFeedbackAndUpdates() {
        // The free time is read back through this same account's guide record, so all the checks
        // below go against one user.
        signIn("13900000061")
        val settings = fromProfile(SettingsActivity::class.java)
        click(settings, R.id.layRule2)
        val rule = shadowOf(settings).nextStartedActivity
        assertEquals(WebActivity::class.java.name, rule.component!!.className)
        // The privacy rule row reuses the generic web screen, and it is told apart only by the
        // "title" extra.
        assertEquals("隐私政策", rule.getStringExtra("title"))
        // the free time for orders is kept on the server and shown
        click(settings, R.id.layOrder)
        choose("双休")
        waitUntil("free time") { texts(settings).contains("双休") }
        // Choosing "双休" is stored as content "2" in the guide's single userSetup entry, so more
        // than one entry would fail the single() call.
        assertEquals("2", (guide("13900000061")["userSetup"] as List<*>).map { (it as Map<*, *>)["content"] }.single())
        // The same "2" is cached in the "app" preferences under a key that carries the guide's id,
        // so each account keeps its own choice.
        assertEquals("2", spReadString("app", "orderFreeTime#${guide("13900000061")["id"]}"))
        click(settings, R.id.layAccountSecurity)
        assertShows(openNext(settings, AccountSecurityActivity::class.java), "13900000061")
        click(settings, R.id.layTel)
        assertEquals(Intent.ACTION_DIAL, shadowOf(settings).nextStartedActivity.action)
        click(settings, R.id.layFeedback)
        val feedback = openNext(settings, FeedbackActivity::class.java)
        type(feedback, R.id.vInput, "希望增加夜间模式")
        click(feedback, R.id.vSubmit)
        waitUntil("sent") { feedback.isFinishing }
        // The feedback screen finishes only after the send, so the stored record is checked once
        // isFinishing is true.
        assertEquals("希望增加夜间模式", backend.store.all("feedback").single()["content"])
        // a newer version is offered and downloaded by the update service
        backend.store.add("version", "versionType", 3, "versionCode", 9999, "updateInfo", "修复问题", "updateUrl", "http://apk/new.apk", "isUpdate", 0)
        click(settings, R.id.layVersion)
        waitUntil("offered") { texts(dialog().window!!.decorView).contains("修复问题") }
        confirm()
        // The download runs as a service started from the application context, which is why the
        // application's shadow is asked rather than the activity's.
        val update = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(UpdateAppServer::class.java.name, update.component!!.className)
        assertEquals("http://apk/new.apk", update.getStringExtra("apkUrl"))
    }

    @Test
    fun anUpdateAnsweredAfterTheScreenIsRecreatedStillDownloads() {
        signIn("13900000062")
        val app = RuntimeEnvironment.getApplication()
        // With the permission denied, confirming the update has to request it first instead of
        // starting the service.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        backend.store.add("version", "versionType", 3, "versionCode", 9999, "updateInfo", "修复问题", "updateUrl", "http://apk/new.apk", "isUpdate", 0)
        // The activity is built by hand so the test holds its controller and can recreate it.
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        click(screen.get(), R.id.layVersion)
        waitUntil("offered") { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView).contains("修复问题") } == true }
        confirm()
        // The request is captured before recreation so its request code and permissions can be
        // replayed to the new instance.
        val asked = shadowOf(screen.get()).lastRequestedPermission
        // the screen is turned while the question shows, then the answer comes
        screen.recreate()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // After recreate, screen.get() returns the new activity, so the result reaches an instance
        // that never made the request.
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        // A null here means the recreated screen did not ask for the permission a second time.
        assertEquals(null, shadowOf(screen.get()).lastRequestedPermission)
        assertEquals("http://apk/new.apk", shadowOf(app).nextStartedService.getStringExtra("apkUrl"))
        // A hand-built controller is torn down explicitly, since nothing else finishes it.
        screen.pause().stop().destroy()
    }
}
