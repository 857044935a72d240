/*
 * Drives MainActivity's bottom tabs and checks, after each tap, which asset pages the visible
 * WebViews have loaded. The guest run checks the pages on the open tabs, then checks that the news
 * tab finishes the screen and leads to LoginActivity. The guide run seeds one system message and
 * accepts the daily sign-in dialog. It then waits for the unread dot, opens the system list and
 * checks that a fresh MainActivity clears the dot. pages walks the view tree again on each call,
 * so every assertion sees the tabs as they are at that moment.
 */
package com.android.travelorange.old

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.activity.MainActivity
import com.android.travelorange.activity.news.SystemListActivity
import com.android.travelorange.activity.user.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The main screen's tabs, the login gate, the news dot, the daily sign-in. */
@RunWith(RobolectricTestRunner::class)
class MainTest : OldAppTest() {

    /**
     * Gathers the last URL loaded by each shown WebView, depth first, so a list of one item means
     * exactly one WebView is visible.
     */
    private fun pages(main: MainActivity) = main.window.decorView.let { root ->
        val urls = mutableListOf<String>()
        fun walk(v: View) {
            // isShown is false when any ancestor is hidden, so the pages of tabs that are not
            // selected are left out.
            if (v is WebView && v.isShown) urls += shadowOf(v).lastLoadedUrl
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        urls
    }

    @Test
    fun aGuestSeesTheOpenTabsAndIsSentToLogInForTripAndNews() {
        val main = open(MainActivity::class.java)
        assertEquals(listOf("file:///android_asset/orange/index.html"), pages(main))
        click(main, R.id.menu_two_container)
        // Only membership is checked, so other shown WebViews on this tab do not fail it.
        assertTrue(pages(main).contains("file:///android_asset/orange/citrus.html"))
        click(main, R.id.menu_five_container)
        assertEquals(listOf("file:///android_asset/orange/mine.html"), pages(main))
        click(main, R.id.menu_four_container)
        // For a guest the news tab closes MainActivity instead of switching to it.
        assertTrue(main.isFinishing)
        openNext(main, LoginActivity::class.java)
    }

    @Test
    fun aGuideSignsInForTheDayAndReadsTheNews() {
        // User type "2" is the guide type in account's own doc.
        signIn("13800000010", "pw", "2")
        backend.store.add("systemMessage", "messageContent", "系统升级", "messageTime", "2026-01-02 10:00:00")
        val main = open(MainActivity::class.java)
        // The dialog comes after an asynchronous load, so it is polled rather than read at once.
        waitUntil("the sign-in dialog") { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        // No sign record exists yet, so the count starts at "0".
        assertEquals("0", dialog.findViewById<TextView>(R.id.sign_count).text)
        dialog.findViewById<View>(R.id.sign_confirm).performClick()
        // One confirm must store exactly one sign record.
        waitUntil("the sign-in") { backend.store.all("sign").size == 1 }
        waitUntil("the news dot") { main.findViewById<View>(R.id.chat_count).visibility == View.VISIBLE }
        // Once signed in, the first tab loads index2.html instead of index.html.
        assertEquals(listOf("file:///android_asset/orange/index2.html"), pages(main))

        click(main, R.id.menu_three_container)
        assertEquals(listOf("file:///android_asset/orange/calendar.html"), pages(main))
        assertTrue("创建团" in texts(main))
        click(main, R.id.menu_four_container)
        waitUntil("the news") { "系统消息 •" in texts(main) }
        main.findViewById<View>(R.id.news_system).performClick()
        openNext(main, SystemListActivity::class.java).let { list -> waitUntil("the list") { "系统升级" in texts(list) } }

        // the system messages were read: the dot clears once the server's news is in
        val again = open(MainActivity::class.java)
        // The dot is read on the second MainActivity, which must reload the news to hide it.
        waitUntil("the dot to clear") { again.findViewById<View>(R.id.chat_count).visibility == View.GONE }
    }
}
