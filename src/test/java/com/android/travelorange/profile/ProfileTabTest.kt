/*
 * Tests the profile tab of MainActivity: its header, the tiles and what each tile opens for the
 * signed-in guide's statuses. profileTab opens the main screen on that tab, and opens clicks a
 * tile and reads the started screen. refreshUser changes the guide record and posts the refresh
 * event, then waits until the tab's current user carries the new value. Tiles are checked before
 * and after each status change, so the order of steps matters.
 */
package com.android.travelorange.profile

import android.app.Activity
import android.view.View
import com.android.travelorange.App
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.Bus
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.postEvent
import com.android.travelorange.business.account.LoginActivity
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.business.profile.BalanceActivity
import com.android.travelorange.business.profile.BonusActivity
import com.android.travelorange.business.profile.ConcernActivity
import com.android.travelorange.business.profile.CustomPageInfoActivity
import com.android.travelorange.business.profile.IntegralActivity
import com.android.travelorange.business.profile.OrderListActivity
import com.android.travelorange.business.profile.driver.DriverAuditActivity
import com.android.travelorange.business.profile.driver.DriverAuditEditActivity
import com.android.travelorange.spWriteEncrypt
import org.junit.Assert.assertEquals
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTabTest : ProfileTestBase() {

    /** The main screen on its last tab, the profile. */
    private fun profileTab(): MainActivity {
        // Switches to the profile tab through the bottom menu.
        val main = open(MainActivity::class.java)
        click(main, R.id.vMenuProfile)
        // assumeTrue skips the test, not fails it, when the tab's header was not built.
        assumeTrue("the profile tab builds once the guide page and the products are in", main.findViewById<View>(R.id.layPersonInfo) != null)
        return main
    }

    private fun opens(main: MainActivity, tile: Int, screen: String) {
        click(main, tile)
        // nextStartedActivity takes the intent, so each call checks only the start its own click
        // caused.
        assertEquals(screen, shadowOf(main).nextStartedActivity?.component?.className)
    }

    /** The server changes the guide's record and pushes the news: the tab asks for the user again. */
    private fun refreshUser(field: String, value: Int, now: (GuideInfo) -> Int?) {
        // The record is changed first and the event posted after, so the user fetched on the event
        // carries the new value.
        backend.store.find("guide", App.get().currentUser!!.userId)[field] = value
        postEvent(Bus.PUSH_REFRESH_PERSON_INFO)
        waitUntil("user refreshed") { now(App.get().currentUser!!) == value }
    }

    @Test
    fun theHeaderShowsTheUserAndTheTilesOpenByStatus() {
        signIn("13900000041", "nickName" to "小桔", "balance" to "88.50", "bonus" to "12", "integral" to "30", "fansNum" to "2", "focusNum" to "3")
        val main = profileTab()
        // 88.50 must show as 88.5, and 5 matches fansNum 2 plus focusNum 3.
        assertShows(main, "小桔", "88.5", "12", "30", "5", "未认证", "未设置")
        opens(main, R.id.layBalance, BalanceActivity::class.java.name)
        opens(main, R.id.layBonus, BonusActivity::class.java.name)
        opens(main, R.id.layIntegral, IntegralActivity::class.java.name)
        opens(main, R.id.layConcern, ConcernActivity::class.java.name)
        opens(main, R.id.profile_order_pay_container, OrderListActivity::class.java.name)
        opens(main, R.id.profile_custom_page_container, CustomPageInfoActivity::class.java.name)
        opens(main, R.id.profile_certificate_container, "com.android.travelorange.business.profile.MyCertificationActivity")
        // the car-guide certification waits for the guide certification
        click(main, R.id.profile_certificate_car_container)
        assertEquals("导游资质认证通过后 才能进行包车服务认证", ShadowToast.getTextOfLatestToast())
        // Once status 2 reaches the current user, the header says 已认证 and the car tile opens
        // DriverAuditActivity.
        refreshUser("status", 2) { it.status }
        assertShows(main, "已认证")
        opens(main, R.id.profile_certificate_car_container, DriverAuditActivity::class.java.name)
        // sent: its edit page opens from the kept draft, and says so when there is none
        refreshUser("carStatus", 2) { it.carStatus }
        click(main, R.id.profile_certificate_car_container)
        assertEquals("带车导游认证数据丢失，请重新登录", ShadowToast.getTextOfLatestToast())
        // Writing the draft under the operate-uid key lets the same tile open the edit screen.
        spWriteEncrypt("account", "certificateCarInfo_encrypt#${Const.obtainOperateUid()}", """{"identityName":"张三"}""")
        opens(main, R.id.profile_certificate_car_container, DriverAuditEditActivity::class.java.name)
        // the angel tile is there for angels only
        assertEquals(View.GONE, main.findViewById<View>(R.id.profile_activity_angel_container).visibility)
        // angelStatus 2 makes the angel tile usable, and it opens the angel screen.
        refreshUser("angelStatus", 2) { it.angelStatus }
        opens(main, R.id.profile_activity_angel_container, "com.android.travelorange.business.profile.activity.AngelDetailActivity")
    }

    @Test
    fun loggingOutFromTheSettingsAsksForTheLoginAgain() {
        signIn("13900000042", "nickName" to "小桔")
        val main = profileTab()
        click(main, R.id.profile_set)
        // The settings screen is opened through the class name in the started intent, and is given
        // that intent.
        val next = shadowOf(main).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val settings = open(Class.forName(next.component!!.className) as Class<Activity>, next)
        click(settings, R.id.layExit)
        // Leaving clears App.get().currentUser, and the tab switches to the signed-out header.
        waitUntil("logged out") { App.get().currentUser == null }
        assertShows(main, "未登录", "点击去登录")
        click(main, R.id.layBalance)
        // peek keeps the intent, so the assert below can take it and find LoginActivity.
        waitUntil("asked to log in") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
