/*
 * Tests PushDispatcher's two entry points directly, with no push service involved. dispatch turns
 * a push's JSON type into an ordered series of bus events, which a subscriber on the default
 * EventBus records. redirect stores, in the "push" shared preferences, where a tapped push should
 * lead. The second test then starts the main screen while signed in and checks that it opens the
 * tab from the stored lead and clears it.
 */
package com.android.travelorange.message

import com.android.travelorange.AppTest
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.PushDispatcher
import com.android.travelorange.R
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.business.home.PrimaryMenuLayout
import com.android.travelorange.spReadInt
import com.android.travelorange.spReadString
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushRulesTest : AppTest() {

    /**
     * Records each BusEvent as an act and obj pair, in arrival order, so a test can compare the
     * whole series at once.
     */
    class Recorder {
        val events = mutableListOf<Pair<Int, Any?>>()

        @Subscribe
        fun on(e: BusEvent) {
            events += e.act to e.obj
        }
    }

    @Test
    fun eachPushTypePostsItsEvents() {
        val recorder = Recorder().also { EventBus.getDefault().register(it) }
        // Clears the recorder, dispatches one push (or null) and returns a copy of what arrived.
        // Each assert therefore sees only that push's events, in order.
        fun events(json: String?): List<Pair<Int, Any?>> {
            recorder.events.clear()
            PushDispatcher.dispatch(json?.let { JSONObject(it) })
            return recorder.events.toList()
        }
        // an exact type wins over the range that holds it
        assertEquals(listOf(Bus.PUSH_REFRESH_PERSON_INFO to null, Bus.PUSH_NEW_MESSAGE to null), events("""{"type":10106}"""))
        assertEquals(listOf(Bus.PUSH_REFRESH_ORDER_INFO to null, Bus.GROUP_INFO_CHANGED to null, Bus.PUSH_NEW_MESSAGE to null), events("""{"type":10150}"""))
        assertEquals(listOf(Bus.PUSH_NEW_MESSAGE to null, Bus.PUSH_REFRESH_PERSON_INFO to null), events("""{"type":10503}"""))
        assertEquals(listOf(Bus.PUSH_NEW_MESSAGE to null), events("""{"type":10504}"""))
        // The question request carries 1 for 10601 and 0 for 10701, as the two asserts show.
        assertEquals(listOf(Bus.QUESTION_MESSAGE_REQUEST to 1, Bus.QUESTION_SELF_INFO_REMOTE_REQUEST to null), events("""{"type":10601}"""))
        assertEquals(listOf(Bus.QUESTION_MESSAGE_REQUEST to 0), events("""{"type":10701}"""))
        // A non-numeric type and a null push both post no events at all.
        assertEquals(emptyList<Any>(), events("""{"type":"x"}"""))
        assertEquals(emptyList<Any>(), events(null))
    }

    @Test
    fun eachTappedPushLeadsToItsPlaceOnceSignedIn() {
        // Runs redirect and reads back the stored event name; each call overwrites the name, as
        // the fallbacks to "home" below show.
        fun lead(json: String?): String {
            PushDispatcher.redirect(json?.let { JSONObject(it) })
            return spReadString("push", "event")
        }
        assertEquals("message", lead("""{"type":10009}"""))
        // Question leads also store a position: 1 for 10650 and 0 for 10750, the same values
        // dispatch posts for 10601 and 10701.
        assertEquals("questionMsg", lead("""{"type":10650}""")).also { assertEquals(1, spReadInt("push", "eventQuestionPos")) }
        assertEquals("questionMsg", lead("""{"type":10750}""")).also { assertEquals(0, spReadInt("push", "eventQuestionPos")) }
        // An unknown type and a null push both fall back to "home".
        assertEquals("home", lead("""{"type":12345}"""))
        assertEquals("home", lead(null))

        // a message push taken while signed in shows the messages tab, and is done with
        signIn()
        lead("""{"type":11001}""")
        // setup runs create, start and resume, so the main screen reads the stored lead while it
        // starts.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The test expects index 3 of the primary menu to be the messages tab.
        assertEquals(3, main.get().findViewById<PrimaryMenuLayout>(R.id.vPrimaryMenu).currentIndex)
        // The lead is emptied once used, so a later launch does not follow it again.
        assertEquals("", spReadString("push", "event"))
        main.pause().stop().destroy()
    }
}
