/*
 * Covers the secondary Q&A screens: the message tabs opened as a push would open them, arena
 * history paged in tens, the weekly rank boards and their start page, and theme activities that
 * are booked, answered and scored. It also checks that starting an activity is refused outside its
 * days and daily hours. The me() and intentOf helpers give the current user id and an intent with
 * string extras. The activity helper seeds a type-2 questionActivity whose desc "答题赢奖品" is what
 * openDetail waits for to know the detail has loaded. The tests only seed backend.store, open
 * screens and read texts, so each one stands alone.
 */
package com.android.travelorange.question

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.android.travelorange.App
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.business.question.QuestionActiveActivity
import com.android.travelorange.business.question.QuestionActiveThemeActivity
import com.android.travelorange.business.question.QuestionActiveThemeListActivity
import com.android.travelorange.business.question.QuestionArenaSelfActivity
import com.android.travelorange.business.question.QuestionArenaSelfHistoryActivity
import com.android.travelorange.business.question.QuestionArenaWeeklyRankActivity
import com.android.travelorange.business.question.QuestionMsgActivity
import com.android.travelorange.findViewWithText
import com.android.travelorange.todayElapsedSeconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QuestionTest : AppTest() {

    private fun me() = App.get().currentUser!!.userId

    private fun intentOf(type: Class<*>, vararg extras: Pair<String, String>) =
        Intent(RuntimeEnvironment.getApplication(), type).apply { extras.forEach { putExtra(it.first, it.second) } }

    @Test
    fun messageScreenFromAPushShowsBothTabsAndMarksThemRead() {
        signIn()
        backend.store.add("questionMsgSys", "userId", me(), "content", "欢迎来到答题", "isRead", 0)
        backend.store.add("questionMsgArena", "userId", me(), "content", "有人挑战了你的擂台", "isRead", 0)
        // as PushDispatcher opens it for an arena message
        val msg = open(QuestionMsgActivity::class.java, intentOf(QuestionMsgActivity::class.java, "unreadSys" to "false", "unreadArena" to "true"))
        waitUntil("system messages") { texts(msg).contains("欢迎来到答题") }
        assertEquals(View.VISIBLE, msg.findViewById<View>(R.id.vArenaUnread).visibility)
        // Viewing the arena tab loads its messages and marks them read, so the dot hides and every
        // stored isRead becomes 1.
        msg.findViewById<ViewPager>(R.id.vPager).currentItem = 1
        waitUntil("arena messages") { texts(msg).contains("有人挑战了你的擂台") }
        assertEquals(View.GONE, msg.findViewById<View>(R.id.vArenaUnread).visibility)
        assertTrue(backend.store.all("questionMsgArena").all { it["isRead"] == 1 })
    }

    @Test
    fun arenaHistoryListsCreatedAndChallengedArenasByPages() {
        signIn()
        // Twelve created arenas overflow the first page of ten, which forces a second page load.
        for (i in 1..12) backend.store.add("arena", "userId", me(), "slogan", "擂台$i", "questionNum", 5, "orangeMoney", 10, "arenaNum", 3)
        backend.store.add("arenaChallenge", "challengerId", me(), "slogan", "别人的擂台", "questionNum", 5, "orangeMoney", 20, "arenaNum", 1)
        val self = open(QuestionArenaSelfActivity::class.java)
        self.findViewById<View>(R.id.vHistory).performClick()
        val history = openNext(self, QuestionArenaSelfHistoryActivity::class.java)
        waitUntil("created arenas") { texts(history).contains("已创建12个擂台") }
        val created = history.findViewById<ViewPager>(R.id.vPager).getChildAt(0).findViewById<RecyclerView>(R.id.vRecycler)
        // The adapter holds one row more than the records, so the first page's 10 records give an
        // itemCount of 11.
        assertEquals(10, created.adapter!!.itemCount - 1)
        // Scrolling to the last row makes the list fetch the next page, which brings 10 + 2 = 12
        // records.
        created.smoothScrollToPosition(created.adapter!!.itemCount - 1)
        waitUntil("second page") { created.adapter!!.itemCount - 1 == 12 }
        history.findViewById<ViewPager>(R.id.vPager).currentItem = 1
        waitUntil("challenged arenas") { texts(history).contains("已挑战1个擂台") && texts(history).contains("别人的擂台") }
    }

    @Test
    fun weeklyRankShowsTheHolderAndChallengerBoards() {
        signIn()
        backend.store.add("arenaWeeklyChampion", "userObj", mapOf("nickName" to "擂主甲"), "arenaNum", 4)
        backend.store.add("arenaWeeklyChallenger", "userObj", mapOf("nickName" to "挑战者乙"), "challengeNum", 7)
        val rank = open(QuestionArenaWeeklyRankActivity::class.java)
        waitUntil("holders") { texts(rank).contains("擂主甲") && texts(rank).contains("守擂4次") }
        rank.findViewById<ViewPager>(R.id.vPager).currentItem = 1
        waitUntil("challengers") { texts(rank).contains("挑战者乙") && texts(rank).contains("挑战成功7次") }
        // a "position" of 1 opens on the second board
        val second = open(QuestionArenaWeeklyRankActivity::class.java, intentOf(QuestionArenaWeeklyRankActivity::class.java, "position" to "1"))
        // The "position" extra selects the pager page when the screen opens.
        assertEquals(1, second.findViewById<ViewPager>(R.id.vPager).currentItem)
    }

    private fun activity(name: String, vararg fields: Pair<String, Any?>): Long {
        // Each seeded activity has type 2, two questions and the desc that openDetail waits for.
        val record = backend.store.add("questionActivity", "type", 2, "name", name, "desc", "答题赢奖品", "questionNum", 2)
        // The record is a mutable map, so fields set after add are still seen by later reads of
        // the store.
        fields.forEach { record[it.first] = it.second }
        // The store assigns the id, which is read back as a Long for linking questions to the
        // activity.
        return record["id"] as Long
    }

    /** Opens an activity's detail from the theme list, as the Q&A home's theme entry does. */
    private fun openDetail(name: String): QuestionActiveThemeActivity {
        val list = open(QuestionActiveThemeListActivity::class.java)
        waitUntil("activities") { texts(list).contains(name) }
        // The name's text view sits inside the clickable row, so the click goes to its parent.
        list.window.decorView.findViewWithText(name).let { (it.parent as View).performClick() }
        val detail = openNext(list, QuestionActiveThemeActivity::class.java)
        waitUntil("detail") { texts(detail).contains("答题赢奖品") }
        return detail
    }

    @Test
    fun activityIsBookedThenAnsweredInsideItsDays() {
        signIn()
        // The window of one hour before and after now, in seconds, contains the current time, so
        // start is allowed.
        val now = System.currentTimeMillis() / 1000
        val id = activity("春季答题", "startTime" to now - 3600, "endTime" to now + 3600)
        // Each question has one right answer, "对n", and one wrong one, "错n".
        for (q in 1..2) backend.store.add("question", "activityId", id, "title", "第${q}题",
            "answerList", listOf(mapOf("content" to "对$q", "isAnswer" to 1), mapOf("content" to "错$q", "isAnswer" to 0)))
        val detail = openDetail("春季答题")
        detail.findViewById<View>(R.id.vBook).performClick()
        waitUntil("booked") { texts(detail).contains("已预约") }
        assertEquals(1, backend.store.all("questionActivityBook").size)
        detail.findViewById<View>(R.id.vStart).performClick()
        // The start opens answering asynchronously, so the test waits for a started intent before
        // taking it.
        waitUntil("answering opens") { org.robolectric.Shadows.shadowOf(detail).peekNextStartedActivity() != null }
        val answering = openNext(detail, QuestionActiveActivity::class.java)
        waitUntil("first question") { texts(answering).contains("第1题") }
        answering.window.decorView.findViewWithText("对1").performClick()
        // One right and one wrong answer give a score of 1, which is stored as a Long on the
        // single rank record.
        answering.window.decorView.findViewWithText("错2").performClick()
        waitUntil("result") { answering.isFinishing }
        val rank = backend.store.all("questionActivityRank").single()
        assertEquals(1L, rank["score"])
        // the detail shows the result and its ranking now holds the guide
        waitUntil("result dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.startsWith("第1名") })
        // The detail's ranking now lists the guide with "1分".
        waitUntil("ranking") { texts(detail).contains("1分") }
    }

    @Test
    fun startIsRefusedOutsideTheActivityDaysAndHours() {
        signIn()
        val now = System.currentTimeMillis() / 1000
        // The first activity ended a day ago, the second starts tomorrow, and the third's daily
        // hours start 600 seconds from now.
        activity("已结束", "startTime" to now - 86400 * 2, "endTime" to now - 86400)
        activity("未开始", "startTime" to now + 86400, "endTime" to now + 86400 * 2)
        activity("今日未到点", "effectiveStartTime" to todayElapsedSeconds() + 600, "effectiveEndTime" to todayElapsedSeconds() + 1200)
        backend.calls.clear()
        // Each pair is an activity name and the toast its start must raise, and a day window not
        // yet begun reads as not started.
        for ((name, refusal) in listOf("已结束" to "活动已结束", "未开始" to "活动未开始", "今日未到点" to "活动未开始")) {
            val detail = openDetail(name)
            detail.findViewById<View>(R.id.vStart).performClick()
            assertEquals(refusal, ShadowToast.getTextOfLatestToast())
        }
        // No deduct call was made, so every refusal happened before the server was asked.
        assertFalse(backend.calls.any { it.contains("challengerActivityDeductNum") })
    }
}
