/*
 * Covers LoadActivity's three starts: the first start through the guide pager, a later start that
 * replays a login saved in BasicDataSP, and a later start as a guest. The base setup marks the
 * guide pages as seen before each test, so only the first test turns the first-start flag back on.
 * The later starts differ only in what BasicDataSP holds when LoadActivity opens.
 */
package com.android.travelorange.old

import android.support.v4.view.ViewPager
import com.android.travelorange.LoadActivity
import com.android.travelorange.R
import com.android.travelorange.activity.MainActivity
import com.android.travelorange.data.BaseInfoSPUtils
import com.android.travelorange.global.GlobalData
import com.android.travelorange.sp.BasicDataSP
import com.garrivo.navigation.NavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The older app's start. */
@RunWith(RobolectricTestRunner::class)
class StartTest : OldAppTest() {

    @Test
    fun firstStartShowsTheGuidePagesThenTheMainScreen() {
        // This undoes the base setup's setIsFirst(false), so LoadActivity takes the first-start
        // path.
        BaseInfoSPUtils.getInstance().setIsFirst(app(), true)
        val load = open(LoadActivity::class.java)
        // LoadActivity finishes at once on this path, with no wait.
        assertTrue(load.isFinishing)
        val guide = openNext(load, NavigationActivity::class.java)
        val pager = guide.findViewById<ViewPager>(R.id.navigation_view_pager)
        assertEquals(3, pager.adapter!!.count)
        // Only the last of the three pages shows the jump button, so exactly one visible jump view
        // is expected among the pager's children.
        pager.currentItem = 2
        idle()
        (0 until pager.childCount).map { pager.getChildAt(it).findViewById<android.view.View>(R.id.item_navigation_jump) }
            .single { it.visibility == android.view.View.VISIBLE }.performClick()
        // The jump clears the first-start flag, so the next start skips the guide pages.
        assertFalse(BaseInfoSPUtils.getInstance().getIsFirst(app()))
        val main = openNext(guide, MainActivity::class.java)
        assertTrue(texts(main).containsAll(listOf("首页", "桔树", "行程", "消息", "我的")))
    }

    @Test
    fun laterStartWithASavedLoginReplaysIt() {
        // The account is registered but not signed in, so only the saved credentials let
        // LoadActivity log in on its own.
        val user = account("13800000001", "secret1", "2")
        BasicDataSP.getInstance().setIsLogin(true)
        BasicDataSP.getInstance().setUsername("13800000001")
        BasicDataSP.getInstance().setPassword("secret1")
        val load = open(LoadActivity::class.java)
        // The replayed login goes over the network, so finishing is polled.
        waitUntil("the login") { load.isFinishing }
        openNext(load, MainActivity::class.java)
        // The id and the type "2" come from the login reply, not from anything the test set in
        // GlobalData.
        assertEquals(user["id"].toString(), GlobalData.getUserId())
        assertEquals("2", GlobalData.getUserType())
        // The user info is also written to the WebView side's local storage under "userInfo".
        assertTrue(com.garrivo.jsmodel.LocalStorageUtils.getLocalStorageWithKey("userInfo").contains("13800000001"))
    }

    @Test
    fun laterStartWithoutALoginOpensTheMainScreenAsAGuest() {
        val load = open(LoadActivity::class.java)
        // Without a saved login LoadActivity finishes synchronously.
        assertTrue(load.isFinishing)
        openNext(load, MainActivity::class.java)
        // The main screen opens in guest mode.
        assertTrue(GlobalData.isJustSee())
    }
}
