/*
 * Sends push intents into the application through JPushInterface.deliver, then idles so the
 * receivers and the bus run. The first test opens the message tab and waits for its first load. It
 * then adds an unread system message and checks that a received message push makes the tab ask the
 * backend again and show the new count. The second test taps a raffle push while signed out. It
 * follows the push through the login screen to the raffle screen and checks the group id.
 */
package com.android.travelorange.message

import android.view.View
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.business.account.LoginActivity
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.business.message.chat.RaffleActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {

    /**
     * Each delivery is followed by idle, so whatever it queues on the main looper has run before
     * the caller checks.
     */
    private fun push(action: String, json: String) {
        JPushInterface.deliver(RuntimeEnvironment.getApplication(), action, json)
        idle()
    }

    @Test
    fun aNewMessagePushRefreshesTheMessagesTab() {
        val me = signIn().userId
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.vMenuMessage).performClick()
        idle()
        val sysUnread = main.findViewById<TextView>(R.id.vSysUnread)
        // Waiting for the first load means the later request can only come from the push, not from
        // opening the tab.
        waitUntil("first counts") { backend.calls.contains("message/getMessageList") }
        backend.store.add("sysMessage", "userId", me, "messageType", 1, "content", "新通知", "isRead", 0)
        // Cleared so that only the calls made after the push are seen.
        backend.calls.clear()
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, """{"type":11001}""")
        waitUntil("asked again") { backend.calls.contains("message/getMessageList") }
        waitUntil("new count") { sysUnread.visibility == View.VISIBLE && sysUnread.text == "1" }
    }

    @Test
    fun aTappedRafflePushOpensTheRaffleAfterLogin() {
        val start = Robolectric.buildActivity(MainActivity::class.java).setup()
        // An opened notification starts its activity from the application, so the next started
        // activity is read from the application's shadow.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, """{"type":10201,"groupId":"g1"}""")
        val toMain = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)

        // the main screen comes to the front: nobody is signed in, so the login screen opens first
        start.newIntent(toMain).pause().resume()
        assertEquals(LoginActivity::class.java.name, shadowOf(start.get()).nextStartedActivity.component!!.className)
        signIn()
        // After sign-in, resuming again lets the main screen go on to the raffle the push asked
        // for.
        start.pause().resume()
        val toRaffle = shadowOf(start.get()).nextStartedActivity
        assertEquals(RaffleActivity::class.java.name, toRaffle.component!!.className)
        assertEquals("g1", toRaffle.getStringExtra("groupId"))
        start.pause().stop().destroy()
    }
}
