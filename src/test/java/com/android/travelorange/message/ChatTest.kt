/*
 * Drives the chat tab, a conversation, and the raffle screen. Chat messages arrive through
 * RongIMClient.receiveMessage, while raffle draws are seeded in the backend store and refreshed by
 * a bus event.
 */
package com.android.travelorange.message

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.android.travelorange.AppTest
import com.android.travelorange.Bus
import com.android.travelorange.R
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.business.message.chat.ConversationActivity
import com.android.travelorange.findViewWithText
import com.android.travelorange.business.message.chat.RaffleActivity
import com.android.travelorange.postEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

@RunWith(RobolectricTestRunner::class)
class ChatTest : AppTest() {

    @Test
    fun aVisitorsChatOpensFromTheTabAndTakesATextSent() {
        signIn()
        // A text received before the app opens gives the tab a conversation to list.
        RongIMClient.getInstance().receiveMessage(Message.obtain("chat-visitor", Conversation.ConversationType.PRIVATE, TextMessage.obtain("在吗")))
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.vMenuMessage).performClick()
        idle()
        val chats = main.findViewById<View>(R.id.layConversations)
        // The conversation is labelled with its sender id after the 访客 prefix.
        waitUntil("the chat") { texts(chats).contains("访客chat-visitor") }
        (chats.findViewWithText("访客chat-visitor").parent.parent as View).performClick()

        // Clicking the row starts ConversationActivity, which openNext then creates from the
        // started intent.
        val chat = openNext(main, ConversationActivity::class.java)
        waitUntil("history") { texts(chat).contains("在吗") }
        chat.findViewById<EditText>(R.id.vInput).setText("您好，明早八点出发")
        chat.findViewById<View>(R.id.vSend).performClick()
        // The sent text shows in the open chat.
        waitUntil("sent") { texts(chat).contains("您好，明早八点出发") }
        // an answer that arrives while the chat is open shows in it
        RongIMClient.getInstance().receiveMessage(Message.obtain("chat-visitor", Conversation.ConversationType.PRIVATE, TextMessage.obtain("好的，酒店门口见")))
        waitUntil("arrived") { texts(chat).contains("好的，酒店门口见") }

        // back on the tab: the chat was read, its latest text is the one that arrived
        main.findViewById<View>(R.id.vMenuHome).performClick()
        // Leaving the tab and coming back reloads the list, so the latest text shows.
        main.findViewById<View>(R.id.vMenuMessage).performClick()
        waitUntil("the tab again") { texts(chats).contains("好的，酒店门口见") }
        // No text equal to 1 means the row has no unread badge after the chat was read.
        assertTrue(texts(chats).none { it == "1" })
    }

    @Test
    fun theRaffleScreenShowsItsGroupsDrawsAndTheirPushedResults() {
        signIn()
        backend.store.add("luckDrawLog", "groupId", "g1", "activityName", "端午抽奖", "nickName", "小李", "prize", "雨伞", "createTime", 1_600_000_000)
        backend.store.add("luckDrawLog", "groupId", "g2", "activityName", "别的团", "nickName", "小赵", "prize", "水杯", "createTime", 1_600_000_000)

        val raffle = open(RaffleActivity::class.java, Intent(RuntimeEnvironment.getApplication(), RaffleActivity::class.java).putExtra("groupId", "g1"))
        waitUntil("draws") { texts(raffle).contains("小李 抽中 雨伞") }
        // Draws of group g2 are left out, because the screen lists only the group it was opened
        // for.
        assertTrue(texts(raffle).none { it == "别的团" })

        backend.store.add("luckDrawLog", "groupId", "g1", "activityName", "端午抽奖", "nickName", "小周", "prize", "帽子", "createTime", 1_600_000_100)
        // The push event makes the screen load the draws again, which picks up the draw added
        // after it opened.
        postEvent(Bus.PUSH_NOTIFY_RAFFLE_RESULT)
        waitUntil("pushed result") { texts(raffle).contains("小周 抽中 帽子") }
        // Each of the two g1 draws shows its activity name, so the name appears twice.
        assertEquals(2, texts(raffle).count { it == "端午抽奖" })
    }
}
