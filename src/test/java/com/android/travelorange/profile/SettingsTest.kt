package com.android.travelorange.profile

import android.content.Intent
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest : ProfileTestBase() {

    @Test
    fun theSettingsOfferRulesFreeTimeSecurityHotlineFeedbackAndUpdates() {
        signIn("13900000061")
        val settings = fromProfile(SettingsActivity::class.java)
        click(settings, R.id.layRule2)
        val rule = shadowOf(settings).nextStartedActivity
        assertEquals(WebActivity::class.java.name, rule.component!!.className)
        assertEquals("隐私政策", rule.getStringExtra("title"))
        // the free time for orders is kept on the server and shown
        click(settings, R.id.layOrder)
        choose("双休")
        waitUntil("free time") { texts(settings).contains("双休") }
        assertEquals("2", (guide("13900000061")["userSetup"] as List<*>).map { (it as Map<*, *>)["content"] }.single())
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
        assertEquals("希望增加夜间模式", backend.store.all("feedback").single()["content"])
        // a newer version is offered and downloaded by the update service
        backend.store.add("version", "versionType", 3, "versionCode", 9999, "updateInfo", "修复问题", "updateUrl", "http://apk/new.apk", "isUpdate", 0)
        click(settings, R.id.layVersion)
        waitUntil("offered") { texts(dialog().window!!.decorView).contains("修复问题") }
        confirm()
        val update = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(UpdateAppServer::class.java.name, update.component!!.className)
        assertEquals("http://apk/new.apk", update.getStringExtra("apkUrl"))
    }
}
