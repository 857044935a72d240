/*
 * Checks the guide's order list and order detail screens against orders seeded into the backend
 * store for one lazily signed-in guide. order builds a full order row with a visitor, a one-day
 * travel demand and an operation log. The tests then open the list or the detail screen, wait for
 * rendered text, and check dialling, chat, evaluation reminders and shown scores. order reads
 * signedIn itself, so the guide always exists before any order is stored.
 */
package com.android.travelorange.explain

import android.content.Intent
import android.support.v4.view.ViewPager
import android.widget.EditText
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.business.guidance.OrderDetailActivity
import com.android.travelorange.business.guidance.OrderGuideListActivity
import com.android.travelorange.business.message.chat.ConversationActivity
import com.android.travelorange.findViewWithText
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** My guide orders (opened from the profile tab, no extras): the tabs, an order, the visitor. */
@RunWith(RobolectricTestRunner::class)
class GuideOrderTest : AppTest() {
    /**
     * Epoch seconds, fixed when the test class is built; the service days of the seeded orders are
     * placed around it.
     */
    private val now = System.currentTimeMillis() / 1000

    /**
     * Extra pairs are flattened and appended after the defaults; B2 uses this to add its
     * evaluation fields.
     */
    private fun order(no: String, status: Int, start: Long, end: Long, vararg more: Pair<String, Any?>) {
        val guideId = signedIn.userId
        backend.store.add("guideOrder", "orderNo", no, "guideId", guideId, "status", status, "startTime", start, "endTime", end,
            "cityName", "杭州市", "totalPrice", "600", "orderType", "1", "isEvaluation", "0", "isCheck", "0",
            "visitorObj", mapOf("userId", 77, "platformId", "13700000077", "realName", "王游客", "gender", 1),
            "demandObj", mapOf("number", "3", "languageName", "中文", "operator", "0",
                "travelList", listOf(mapOf("travelTime", start, "travelType", 3, "cityName", "杭州", "totalMoney", "600", "travelTypeInfo", mapOf("name", "市内一日游")))),
            "operatorList", listOf(mapOf("content", "游客下单", "createTime", start - 86400)), *more.flatMap { listOf(it.first, it.second) }.toTypedArray())
    }


    /**
     * Created on first access; the seeded orders take this account's userId as guideId.
     */
    private val signedIn by lazy { signIn("13900000009", "status" to 2) }

    @Test
    fun ordersInFourTabsThenAnOrderItsVisitorAndTheChat() {
        // Forces the lazy sign-in before anything is seeded.
        signedIn
        // A1 (status 1) starts tomorrow and awaits payment, A2 (status 3) is in service now, and
        // A3 (status 0) ended eight days ago and shows as cancelled by the visitor.
        order("A1", 1, now + 86400, now + 2 * 86400)
        order("A2", 3, now - 3600, now + 86400)
        order("A3", 0, now - 9 * 86400, now - 8 * 86400)
        val list = open(OrderGuideListActivity::class.java)
        val pager = list.findViewById<ViewPager>(R.id.vPager)
        val pages = pager.adapter as FragmentPagerItemAdapter
        // Reads each tab's fragment view from the adapter, which must already exist for the text
        // to be read.
        fun page(i: Int) = texts(pages.getPage(i).view!!)
        // Waits until all four tabs have loaded content.
        waitUntil("orders") { (0..3).all { page(it).isNotEmpty() } }
        // the tab of each order follows its status and its service days
        assertTrue(page(0).containsAll(listOf("已接派单，等待游客支付", "导服中")))
        assertTrue(page(1).contains("已接派单，等待游客支付") && !page(1).contains("导服中"))
        assertTrue(page(2).contains("导服中") && !page(2).contains("游客已取消订单"))
        assertTrue(page(3).contains("游客已取消订单") && !page(3).contains("导服中"))

        // The visitor's name sits inside the A2 row, so tap climbs to the row to open it.
        tap(pages.getPage(2).view!!.findViewWithText("王游客"))
        val detail = openNext(list, OrderDetailActivity::class.java)
        waitUntil("order") { texts(detail).contains("订单编号:A2") }
        assertTrue(texts(detail).containsAll(listOf("导服中", "3人", "中文", "市内一日游", "游客下单")))
        detail.findViewById<android.view.View>(R.id.tvPhone).performClick()
        // Calling dials the visitor's platformId.
        assertEquals("tel:13700000077", shadowOf(detail).nextStartedActivity.data.toString())

        detail.findViewById<android.view.View>(R.id.tvWeixin).performClick()
        // The chat intent is taken from the detail screen and launched by hand.
        val toChat = shadowOf(detail).nextStartedActivity
        val chat = open(ConversationActivity::class.java, toChat)
        assertTrue(texts(chat).contains("王游客"))
        chat.findViewById<EditText>(R.id.vInput).setText("明天八点酒店门口见")
        chat.findViewById<android.view.View>(R.id.vSend).performClick()
        waitUntil("sent") { texts(chat).contains("明天八点酒店门口见") }
        // the IM client keeps the conversation: it is there when the chat opens again
        val again = open(ConversationActivity::class.java, Intent(toChat))
        waitUntil("history") { texts(again).contains("明天八点酒店门口见") }
    }

    @Test
    fun anOrderNotEvaluatedCanRemindTheVisitorAnEvaluatedOneShowsTheScores() {
        signedIn
        order("B1", 3, now - 9 * 86400, now - 8 * 86400)
        order("B2", 3, now - 9 * 86400, now - 8 * 86400, "isEvaluation" to "1", "evaInfo" to mapOf("abilityScore", "5", "serverScore", "4",
            "evaContent", "讲得很好", "evaTime", now, "evaLabel", listOf(mapOf("label", "专业")),
            "carEvaInfo", mapOf("vehicleEnvironment", "5", "security", "5", "route", "4")))
        // The detail screen can be opened by orderNo alone.
        val remind = open(OrderDetailActivity::class.java, Intent().putExtra("orderNo", "B1"))
        waitUntil("order") { texts(remind).contains("订单编号:B1") }
        assertFalse(texts(remind).contains("讲得很好"))
        // On an order without an evaluation this action reminds the visitor, recorded as one
        // evaRemind row.
        remind.findViewById<android.view.View>(R.id.tvAction).performClick()
        waitUntil("reminded") { ShadowToast.getTextOfLatestToast() == "提醒成功" }
        assertEquals("B1", backend.store.all("evaRemind").single()["orderNo"])

        val evaluated = open(OrderDetailActivity::class.java, Intent().putExtra("orderNo", "B2"))
        waitUntil("order") { texts(evaluated).contains("讲得很好") }
        assertTrue(texts(evaluated).contains("专业"))
        // An order that has been evaluated shows the scores and labels and offers no reminder.
        assertFalse(texts(evaluated).contains("提醒游客评价"))
    }
}
