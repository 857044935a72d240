/*
 * Drives the system-message screen against the fake backend. Each test seeds messages with rising
 * createTime, waits for the first page to reach the chat-style adapter, then scrolls up at the top
 * to load the older page. A message of kind 6, which the screen never lists, is placed either
 * oldest or newest. This checks that paging neither shows that message nor stops early because of
 * it. The third test opens the FAQ and help panels and checks the web page, feedback and dial
 * intents it sends. The hotline number comes from the config table.
 */
package com.android.travelorange.message

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.android.travelorange.AppTest
import com.android.travelorange.Linker
import com.android.travelorange.R
import com.android.travelorange.business.WebActivity
import com.android.travelorange.business.message.MsgSysListActivity
import com.android.travelorange.business.message.chat.ConversationAdapter1
import com.android.travelorange.business.profile.FeedbackActivity
import com.android.travelorange.findViewWithText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import io.rong.message.TextMessage

@RunWith(RobolectricTestRunner::class)
class MsgSysListTest : AppTest() {

    @Test
    fun systemMessagesShowLikeAChatAndPageUpward() {
        val me = signIn().userId
        // Kind 6 is the oldest here and is never listed, so the older page comes back short and
        // the history ends after it.
        backend.store.add("sysMessage", "userId", me, "messageType", 6, "content", "不显示", "createTime", 1_600_000_000)
        // createTime rises with i, so message 12 is the newest and must sit at the bottom.
        for (i in 1..12) backend.store.add("sysMessage", "userId", me, "messageType", 1, "content", "通知$i", "createTime", 1_600_000_000 + i)

        val screen = open(MsgSysListActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.vRecycler)
        val adapter = list.adapter as ConversationAdapter1
        // Maps each row to its text; a row whose message is not a TextMessage shows as "…", so the
        // equality checks would fail on it.
        val shown = { (0 until adapter.itemCount).map { (adapter.data(it)!!.message?.content as? TextMessage)?.content ?: "…" } }
        waitUntil("first page") { adapter.itemCount > 0 }
        // the newest page, the newest at the bottom
        assertEquals((3..12).map { "通知$it" }, shown())

        // at the top, the older page comes above; a kind not shown (6) leaves it short: the end
        list.scrollToPosition(0)
        idle()
        // The small upward scroll while at position 0 is what asks for older messages.
        list.smoothScrollBy(0, -10)
        // 12 = the first ten plus messages 1 and 2; the hidden kind-6 message adds nothing.
        waitUntil("history") { adapter.itemCount == 12 }
        assertEquals((1..12).map { "通知$it" }, shown())
    }

    @Test
    fun aKindNotShownInTheNewestPageDoesNotEndThePaging() {
        val me = signIn().userId
        for (i in 1..12) backend.store.add("sysMessage", "userId", me, "messageType", 1, "content", "通知$i", "createTime", 1_600_000_000 + i)
        // Kind 6 is now the newest, so it takes a slot in the first page of ten. That leaves 9
        // messages shown.
        backend.store.add("sysMessage", "userId", me, "messageType", 6, "content", "不显示", "createTime", 1_600_000_100)

        val screen = open(MsgSysListActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.vRecycler)
        val adapter = list.adapter as ConversationAdapter1
        // The count is 9 because the page fetched ten messages and one of them is hidden.
        waitUntil("first page") { adapter.itemCount == 9 }
        list.scrollToPosition(0)
        idle()
        list.smoothScrollBy(0, -10)
        // Reaching 12 shows that the short first page was not taken as the end of the history.
        waitUntil("history") { adapter.itemCount == 12 }
    }

    @Test
    fun thePanelsOpenTheirPagesFeedbackAndTheHotline() {
        signIn()
        // A config row of type 1 supplies the number the help panel dials.
        backend.store.add("config", "type", 1, "content", "400-000-0000")
        val screen = open(MsgSysListActivity::class.java)
        val faq = screen.findViewById<View>(R.id.layFAQ)

        screen.findViewById<View>(R.id.vFAQ).performClick()
        assertEquals(View.VISIBLE, faq.visibility)
        faq.findViewWithText("如何创建团").performClick()
        // The FAQ entry starts the web screen with the group-creation link in its "url" extra.
        assertEquals(Linker.groupCreate, shadowOf(screen).nextStartedActivity.getStringExtra("url"))

        screen.findViewById<View>(R.id.vHelp).performClick()
        // Opening help hides the FAQ panel, possibly after an animation, so the test waits for it.
        waitUntil("faq closed") { faq.visibility == View.INVISIBLE }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layHelp).visibility)
        screen.findViewById<View>(R.id.vHelpFeedback).performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // a tap before the hotline number came does nothing
        waitUntil("the hotline") { screen.findViewById<View>(R.id.vHelpCall).performClick(); shadowOf(screen).peekNextStartedActivity() != null }
        // peekNextStartedActivity leaves the intent queued, so this line takes the same intent and
        // checks it.
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The number from the config row reaches the dialer as a tel: URI.
        assertEquals("tel:400-000-0000", dial.data.toString())
    }
}
