/*
 * Seeds the fake backend with messages of several kinds for the signed-in user, some unread and
 * one already read, plus one for a different user id, and delivers a chat message through the chat
 * client. It then opens the main screen's message tab and checks each unread badge and the chat
 * row. Badges are read through a helper that turns a hidden badge into an empty string, so a
 * hidden badge and an empty one compare the same. Next it taps the balance and question rows and
 * checks the screens they start and the extras they pass. Last, it clears the current user and
 * checks that the badges go empty.
 */
package com.android.travelorange.message

import android.view.View
import android.widget.TextView
import com.android.travelorange.App
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.business.message.MsgBalanceChangeListActivity
import com.android.travelorange.business.question.QuestionMsgActivity
import com.android.travelorange.findViewWithText
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageTabTest : AppTest() {

    @Test
    fun theTabShowsEachKindWithItsUnreadCountAndOpensIt() {
        val me = signIn().userId
        // Two unread system messages, with one read one below: the system badge must read 2, so
        // read messages are left out of the count.
        repeat(2) { backend.store.add("sysMessage", "userId", me, "messageType", 1, "content", "通知$it", "isRead", 0) }
        backend.store.add("sysMessage", "userId", me, "messageType", 1, "content", "旧通知", "isRead", 1)
        backend.store.add("balanceMessage", "userId", me, "messageType", 9, "content", "奖励", "isRead", 0)
        // This row belongs to another user id (me + 1), so the evaluate badge must stay empty.
        backend.store.add("evaMessage", "userId", me + 1, "messageType", 7, "isRead", 0)
        backend.store.add("questionMsgSys", "userId", me, "isRead", 0)
        // The chat message is delivered through the chat client and must show up as a conversation
        // row with its own unread count of 1.
        RongIMClient.getInstance().receiveMessage(Message.obtain("tab-visitor", Conversation.ConversationType.PRIVATE, TextMessage.obtain("导游您好")))

        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.vMenuMessage).performClick()
        idle()
        // Returns the badge text only while the badge is visible, so a hidden badge reads as "".
        val unread = { id: Int -> main.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" } }
        // The counts arrive asynchronously, so the test waits on two of them before it reads the
        // others.
        waitUntil("counts") { unread(R.id.vSysUnread) == "2" && unread(R.id.vQuestionUnread) == "1" }
        assertEquals("1", unread(R.id.vBalanceUnread))
        assertEquals("", unread(R.id.vEvaluateUnread))
        // The row is found by its title text; the two parent hops climb from the title view to the
        // row that holds the content and unread views.
        val chat = main.findViewById<View>(R.id.layConversations).findViewWithText("访客tab-visitor").parent.parent as View
        assertEquals("导游您好", chat.findViewById<TextView>(R.id.vContent).text.toString())
        assertEquals("1", chat.findViewById<TextView>(R.id.vUnread).text.toString())

        main.findViewById<View>(R.id.layBalance).performClick()
        assertEquals(MsgBalanceChangeListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.layQuestion).performClick()
        val toQuestion = shadowOf(main).nextStartedActivity
        assertEquals(QuestionMsgActivity::class.java.name, toQuestion.component!!.className)
        // Both flags are passed as strings: "true" because an unread questionMsgSys row was
        // seeded, and "false" for the other kind, which has no rows.
        assertEquals(listOf("true", "false"), listOf(toQuestion.getStringExtra("unreadSys"), toQuestion.getStringExtra("unreadArena")))

        // signed out: no count of the last guide stays
        App.get().currentUser = null
        // Idling lets the sign-out refresh run before the badges are read.
        idle()
        assertEquals(listOf("", "", ""), listOf(unread(R.id.vSysUnread), unread(R.id.vBalanceUnread), unread(R.id.vQuestionUnread)))
    }
}
