/*
 * Exercises the screens behind the news tab against seeded backend records, checking both the rows
 * shown and the records the store holds after each action. news opens MainActivity on its fourth
 * tab, and the tests open each sub-screen from it. row waits for a text and then returns the live
 * list row that holds it, which is used for clicks and further text checks. Screens that return a
 * result are driven in a fixed order: peek the started intent, open the next screen, then hand its
 * result intent back with receiveResult. pullUp fakes an upward drag on a list's parent to ask for
 * the next page.
 */
package com.android.travelorange.old

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import com.android.travelorange.R
import com.android.travelorange.activity.MainActivity
import com.android.travelorange.activity.news.GroupApplyActivity
import com.android.travelorange.activity.news.NoticeDetailActivity
import com.android.travelorange.activity.news.SystemListActivity
import com.android.travelorange.activity.news.TripNoticeActivity
import com.garrivo.jsmodel.MNWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Notices, evaluations, system and group-transfer messages, join requests, from the news tab. */
@RunWith(RobolectricTestRunner::class)
class NewsTest : OldAppTest() {

    /**
     * Each call opens a new MainActivity, already switched to the news tab.
     */
    private fun news(): MainActivity {
        val main = open(MainActivity::class.java)
        click(main, R.id.menu_four_container)
        return main
    }

    /**
     * Only laid-out children are searched, so the text must be in a row on screen; otherwise first
     * throws NoSuchElementException.
     */
    private fun row(screen: Activity, list: Int, text: String): View {
        waitUntil(text) { text in texts(screen) }
        val view = screen.findViewById<ListView>(list)
        return (0 until view.childCount).map { view.getChildAt(it) }.first { text in texts(it) }
    }

    @Test
    fun aMemberReadsANoticeAndGoesToEvaluate() {
        // User type "1" is the visitor type, so this account is a group member, not a guide.
        signIn("13800000020", "pw", "1")
        val group = backend.store.add("group", "groupName", "北京三日游", "groupIcon", "")
        // The notice starts unread and belongs to the seeded group, whose name the detail screen
        // must show.
        val notice = backend.store.add("notice", "groupId", group["id"], "noticeType", "0", "noticeContent", "明早8点集合",
            "isUnread", true, "publishTime", "2026-01-02 08:00:00", "createTime", "2026-01-01 20:00:00", "noticePics", "[]")
        val ended = backend.store.add("evaluationGroup", "groupName", "北京三日游", "groupOwner", "7", "groupIcon", "",
            "endTime", "2026-01-03 18:00:00", "isEvaluation", true, "isUnRead", true)
        val main = news()
        main.findViewById<View>(R.id.news_trip_notice).performClick()
        val trip = openNext(main, TripNoticeActivity::class.java)
        val line = row(trip, R.id.notice_list_view, "明早8点集合")
        assertTrue("未读" in texts(line))
        // Position 0 is the only notice row; the row view is passed so the click matches what a
        // tap would send.
        trip.findViewById<ListView>(R.id.notice_list_view).performItemClick(line, 0, 0)
        // The request must be peeked before openNext so it can be answered at receiveResult below.
        val request = shadowOf(trip).peekNextStartedActivityForResult().intent
        val detail = openNext(trip, NoticeDetailActivity::class.java)
        // The poll reads the very map add returned, so it passes only when the backend updates
        // that record in place.
        waitUntil("the notice read") { notice["isUnread"] == false }
        assertTrue(texts(detail).containsAll(listOf("北京三日游", "明早8点集合")))
        click(detail, R.id.back)
        // Returning the detail's result with RESULT_OK is what makes the list redraw the row as
        // read.
        shadowOf(trip).receiveResult(request, Activity.RESULT_OK, shadowOf(detail).resultIntent)
        idle()
        assertTrue("已读" in texts(row(trip, R.id.notice_list_view, "明早8点集合")))

        click(trip, R.id.menu_evaluation)
        // The button sits inside the row found by its label, and it is clicked directly rather
        // than through an item click.
        val evaluate = row(trip, R.id.evaluation_list_view, "去评价").findViewById<View>(R.id.item_evaluation)
        evaluate.performClick()
        // Both the store change and a started screen are awaited, so openNext does not run before
        // the click's request returns.
        waitUntil("the evaluation marked read") { ended["isUnRead"] == false && shadowOf(trip).peekNextStartedActivity() != null }
        val page = openNext(trip, MNWebViewActivity::class.java)
        assertTrue("评价桔子" in texts(page))
    }

    /** Scrolls the list to its end and pulls it up, as a finger does to load more. */
    private fun pullUp(list: ListView) {
        // Moving to the last item puts the list at its end, so the drag reads as a pull for more
        // rather than a scroll.
        list.setSelection(list.count - 1)
        idle()
        // The events go to the list's parent layout, which handles the pull, not to the list
        // itself.
        val layout = list.parent as View
        val time = SystemClock.uptimeMillis()
        // The drag starts 10 px above the layout's bottom and ends 300 px higher. All four events
        // share one down time and event time.
        val bottom = layout.height - 10f
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to bottom, MotionEvent.ACTION_MOVE to bottom - 10, MotionEvent.ACTION_MOVE to bottom - 300, MotionEvent.ACTION_UP to bottom - 300)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 10f, y, 0))
        }
        idle()
    }

    @Test
    fun evaluationsLoadOnAfterAnEmptyPage() {
        signIn("13800000023", "pw", "1")
        // One lambda seeds evaluation groups by name, so the groups added before and after the
        // empty pull differ only in name.
        val group = { name: String -> backend.store.add("evaluationGroup", "groupName", name, "groupOwner", "7", "groupIcon", "",
            "endTime", "2026-01-03 18:00:00", "isEvaluation", true, "isUnRead", true) }
        (1..10).forEach { group("团$it") }
        val main = news()
        main.findViewById<View>(R.id.news_trip_notice).performClick()
        val trip = openNext(main, TripNoticeActivity::class.java)
        click(trip, R.id.menu_evaluation)
        val list = trip.findViewById<ListView>(R.id.evaluation_list_view)
        // With ten groups the whole first page is filled, and the next pull finds nothing.
        waitUntil("the first page") { list.count == 10 }
        pullUp(list)
        // A pull that returns no items gives the no-more toast, and it must not stop later loads.
        waitUntil("no more") { ShadowToast.getTextOfLatestToast() == "没有更多！" }
        // An eleventh group added after the empty page must be fetched by the next pull, taking
        // the count from 10 to 11.
        group("团11")
        pullUp(list)
        waitUntil("the next page") { list.count == 11 }
    }

    @Test
    fun aGuideAnswersJoinRequestsAndReadsTransfers() {
        // The member is only registered, never signed in; it exists to be the applicant whose
        // nickname the row shows.
        val member = account("13800000022", "pw", "1").apply { put("nickName", "小张") }
        val guide = signIn("13800000021", "pw", "2")
        // The request is owned by the signed-in guide, and its opType starts at "0" before any
        // answer.
        backend.store.add("applyMessage", "userId", member["id"], "groupId", "5", "groupName", "西安一日游",
            "groupOwner", guide["id"], "opType", "0", "applyType", "0", "applyTime", "2026-01-02 09:00:00")
        backend.store.add("groupTransferMessage", "groupName", "西安一日游", "nickName", "老王", "nickNameNew", "小李",
            "transferTime", "2026-01-02 10:00:00")
        val main = news()
        // Both entries get the unread mark when their seeded messages arrive.
        waitUntil("the news marks") { texts(main).containsAll(listOf("入团申请 •", "团主转让 •")) }
        main.findViewById<View>(R.id.news_group_apply).performClick()
        val apply = openNext(main, GroupApplyActivity::class.java)
        val request = row(apply, R.id.apply_list_view, "游客申请入团")
        waitUntil("the applicant's name") { "小张" in texts(request) }
        request.findViewById<View>(R.id.group_apply_op_agree).performClick()
        // Agreeing must set opType to "1" on the one stored request.
        waitUntil("the answer") { backend.store.all("applyMessage")[0]["opType"] == "1" }
        waitUntil("the row") { "已同意" in texts(apply) }

        main.findViewById<View>(R.id.news_group_transfer).performClick()
        val transfers = openNext(main, SystemListActivity::class.java)
        waitUntil("the transfer") { texts(transfers).any { "西安一日游" in it } }
        // The second text on the transfer list is its heading.
        assertEquals("团主转让", texts(transfers)[1])
    }
}
