/*
 * Drives the explanation-product screens end to end under Robolectric, against the backend store
 * that AppTest provides. Helper methods seed products, meeting places, sessions and followers for
 * one lazily signed-in guide. Each test then opens a screen, waits for loaded text, clicks views
 * and checks both the rendered text and the rows or calls the backend recorded. A child screen's
 * result reaches its parent only once answer or edited replays it, so these calls must follow the
 * click that set or launched the child.
 */
package com.android.travelorange.explain

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.business.explain.ApplyExplainActivity
import com.android.travelorange.business.explain.ApplyProductListActivity
import com.android.travelorange.business.explain.ExplainAddScheduleActivity
import com.android.travelorange.business.explain.ExplainCancelOrderActivity
import com.android.travelorange.business.explain.ExplainOrderDetailActivity
import com.android.travelorange.business.explain.ExplainOrderMemberListActivity
import com.android.travelorange.business.explain.ExplainRollListActivity
import com.android.travelorange.business.explain.ExplainScheduleActivity
import com.android.travelorange.business.explain.ExplainScheduleChooseActivity
import com.android.travelorange.business.explain.ProductDetailActivity
import com.android.travelorange.business.explain.ProductModTitleActivity
import com.android.travelorange.business.explain.ProductionListActivity
import com.android.travelorange.business.explain.QuickLiveGroupCreate
import com.android.travelorange.business.live.LiveGroupActivity
import com.android.travelorange.business.guide.GuideEvaScenicSpotListActivity
import com.android.travelorange.findViewWithText
import com.android.travelorange.view.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/**
 * Explanation products (my products are opened from the home tab, the centre "+" menu and the
 * profile, with no extras), their schedule and sessions.
 */
@RunWith(RobolectricTestRunner::class)
class ExplainTest : AppTest() {
    /**
     * Created on first access, so the first seed helper a test calls signs the guide in; every
     * seeded row takes its userId from this account.
     */
    private val guide by lazy { signIn("13900000019", "status" to 2, "realName" to "李导") }

    /**
     * Seeds one product owned by the guide, with the counters, sight, guide summary, one
     * evaluation and one text block that the list and detail screens render. For example,
     * speechCount 2 and orderCount 1 appear on the list as "2场正在拼单，1场已成单", and shareNum 3 is the
     * counter a share should lift to 4.
     */
    private fun product(title: String = "西湖讲解"): Map<String, Any?> = backend.store.add("product", "userId", guide.userId,
        "title", title, "sightId", "31", "isCustomizeSight", 0, "speechCount", 2, "orderCount", 1, "view", 9, "shareNum", 3,
        "videoThumb", "", "prompt", "请提前十分钟到达", "imageList", listOf(mapOf("imgUrl", "")),
        "sightObj", mapOf("sightName", "西湖", "cityName", "杭州"), "guideObj", mapOf("userId", guide.userId, "realName", "李导", "evaScore", "4.5"),
        "evaObj", mapOf("count", 1, "evaScore", 5.0, "evaContent", "讲得很生动", "userObj", mapOf("nickName", "小王")),
        "graphicsTextList", listOf(mapOf("type", 2, "text", "西湖十景的故事")))

    /**
     * Stores a meeting place linked to the product by its id and returns the row, whose id a
     * session references.
     */
    private fun place(product: Map<String, Any?>, name: String) = backend.store.add("place", "productId", product["id"], "placeName", name)

    /**
     * Seeds a session (an activity row) starting at start, in epoch seconds, with 2 of 5 places
     * taken and status 1; each call also creates its own meeting place. Extra pairs are flattened
     * to key, value, key, value and appended after the defaults; tests pass status to 2 this way
     * to seed a formed session.
     */
    private fun session(product: Map<String, Any?>, start: Long, vararg more: Pair<String, Any?>) = backend.store.add("activity",
        "userId", guide.userId, "productId", product["id"], "startTime", start, "showTime", 60, "number", 5, "money", "30",
        "achievePerson", 2, "income", "60", "status", 1, "placeId", place(product, "断桥集合")["id"], *more.flatMap { listOf(it.first, it.second) }.toTypedArray())

    /**
     * Seeds a participant who has not yet reported (check 0), copying the session's productId, so
     * roll call starts with everyone on the unreported page.
     */
    private fun follower(session: Map<String, Any?>, name: String, tel: String) = backend.store.add("follower", "activityId", session["id"],
        "productId", session["productId"], "userName", name, "tel", tel, "type", 1, "check", 0, "createTime", 1700000000, "visitorObj", mapOf("icon", ""))

    /**
     * Clicks the view with this id itself, unlike tap, which climbs to the nearest ancestor with a
     * click listener.
     */
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** Waits for the dialog that shows text, then taps that text. */
    private fun dialogTap(text: String) {
        // Polls because the dialog can appear only after asynchronous work; it must both be
        // showing and contain the text before it is tapped.
        waitUntil(text) { ShadowDialog.getLatestDialog()?.let { it.isShowing && texts(it.window!!.decorView).contains(text) } == true }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText(text).performClick()
        // Lets the tap's consequences, such as the screen finishing, settle before the caller
        // asserts.
        idle()
    }

    /** The screen's answer to the one that started it, handed back to that one. */
    private fun answer(from: Activity, to: Activity) {
        // Feeds the child's result code and intent to the parent as the answer to the child's own
        // launch intent; without this, the parent never sees what the child set.
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        idle()
    }

    private fun edited(to: Activity, action: String, result: String) {
        // Answers the parent's latest started activity with RESULT_OK and the action/result pair
        // an input screen returns; for example, action number with result 4 sets the seat count.
        // It consumes nextStartedActivity, so it must follow the click that launched the editor
        // directly.
        shadowOf(to).receiveResult(shadowOf(to).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("action", action).putExtra("result", result))
        idle()
    }

    /**
     * Builds the extras the session screens read; the ids are sent as strings, hence the
     * interpolation.
     */
    private fun sessionExtras(product: Map<String, Any?>, session: Map<String, Any?>) = Intent().putExtra("product_id", "${product["id"]}")
        .putExtra("order_id", "${session["id"]}").putExtra("sight_name", "西湖").putExtra("city_name", "杭州")

    /**
     * One day after now in epoch seconds, recomputed on each read, so seeded sessions are always
     * in the future.
     */
    private val tomorrow get() = System.currentTimeMillis() / 1000 + 86400

    @Test
    fun myProductsPagedThenApplyForOneAndMyApplications() {
        (1..12).forEach { product("产品$it") }
        backend.store.add("productApply", "userId", guide.userId, "cityName", "苏州", "sightName", "拙政园", "reason", "熟悉园林",
            "status", 3, "refusedReason", "已有同类产品", "createTime", 1700000000)
        val list = open(ProductionListActivity::class.java)
        waitUntil("products") { texts(list).contains("产品1") }
        assertTrue(texts(list).contains("2场正在拼单，1场已成单"))
        // Scrolling far past the end loads the next page; the wait then counts two list requests.
        list.findViewById<RecyclerView>(R.id.vRecycler).scrollBy(0, 100000)
        waitUntil("next page") { backend.calls.count { it == "speech/Product/lists" } == 2 }
        // Scrolls again on each poll because the second page arrives asynchronously and its last
        // row must be brought into view.
        waitUntil("last product") { list.findViewById<RecyclerView>(R.id.vRecycler).scrollBy(0, 100000); texts(list).contains("产品12") }

        click(list, R.id.apply_act)
        val apply = openNext(list, ApplyExplainActivity::class.java)
        click(apply, R.id.con_city)
        // The location picker answers with JSON; its cityId 5 is what the stored application must
        // carry.
        edited(apply, "location", """{"cityId":5,"content":{"id":5,"name":"杭州"}}""")
        apply.findViewById<EditText>(R.id.sight).setText("灵隐寺")
        // Submitting without a reason only shows a toast; the next assertion proves no apply
        // request was sent.
        click(apply, R.id.vSubmit)
        assertEquals("请输入申请原因", ShadowToast.getTextOfLatestToast())
        assertFalse(backend.calls.contains("speech/Product/apply"))
        apply.findViewById<EditText>(R.id.reason).setText("常年带团讲解灵隐寺")
        click(apply, R.id.vSubmit)
        // The confirmation dialog must be dismissed before the screen finishes.
        dialogTap("知道了")
        assertTrue(apply.isFinishing)
        assertEquals("5", backend.store.findBy("productApply", "sightName", "灵隐寺")["cityId"])

        // The list screen is still alive after the apply screen finishes, so its second button can
        // be used.
        click(list, R.id.apply_list)
        val applications = openNext(list, ApplyProductListActivity::class.java)
        waitUntil("applications") { texts(applications).contains("[杭州] 灵隐寺") }
        // The seeded status-3 application shows as refused with its refusedReason, while the new
        // one shows as not yet reviewed.
        assertTrue(texts(applications).containsAll(listOf("未审核", "[苏州] 拙政园", "申请被拒绝", "已有同类产品")))
    }

    @Test
    fun aProductsDetailItsTitleEditedItsShareAndItsEvaluations() {
        val p = product()
        // An evaluation for the same sight and guide, which the all-evaluations screen must list.
        backend.store.add("evaluation", "sightId", "31", "isCustomizeSight", "0", "guideId", "${guide.userId}", "evaScore", 4.0,
            "evaContent", "路线安排合理", "evaTime", 1700000000, "userObj", mapOf("nickName", "小赵"))
        val list = open(ProductionListActivity::class.java)
        waitUntil("products") { texts(list).contains("西湖讲解") }
        tap(list.window.decorView.findViewWithText("西湖讲解"))
        val detail = openNext(list, ProductDetailActivity::class.java)
        waitUntil("detail") { texts(detail).contains("西湖讲解") }
        assertTrue(texts(detail).containsAll(listOf("讲得很生动", "1人评价", "西湖十景的故事", "请提前十分钟到达", "9")))

        click(detail, R.id.explain_detail_mod_title)
        val mod = openNext(detail, ProductModTitleActivity::class.java)
        assertEquals("西湖讲解", mod.findViewById<EditText>(R.id.vInput).text.toString())
        mod.findViewById<EditText>(R.id.vInput).setText("西湖深度讲解")
        // The title bar's menu button saves. Its result is then handed back, and the detail screen
        // renames the product in the store.
        mod.layTitle!!.vMenu!!.performClick()
        answer(mod, detail)
        waitUntil("renamed") { backend.store.find("product", p["id"])["title"] == "西湖深度讲解" }
        waitUntil("title shown") { texts(detail).contains("西湖深度讲解") }

        click(detail, R.id.product_detail_share)
        // Sharing to QQ stores one share row and raises the shown count from shareNum 3 to 4.
        dialogTap("QQ")
        waitUntil("shared") { texts(detail).contains("4") }
        assertEquals("${p["id"]}", backend.store.all("share").single()["productId"])

        click(detail, R.id.product_detail_eva_all)
        val evaluations = openNext(detail, GuideEvaScenicSpotListActivity::class.java)
        waitUntil("evaluations") { texts(evaluations).contains("路线安排合理") }
        assertTrue(texts(evaluations).containsAll(listOf("[杭州] 西湖", "4.5", "小赵")))
    }

    @Test
    fun aProductWithoutAVideoPictureIsShared() {
        val p = product()
        // Deletes the videoThumb key outright, so sharing is covered when the product has no video
        // picture at all, not just an empty one.
        backend.store.find("product", p["id"]).remove("videoThumb")
        val list = open(ProductionListActivity::class.java)
        waitUntil("products") { texts(list).contains("西湖讲解") }
        tap(list.window.decorView.findViewWithText("西湖讲解"))
        val detail = openNext(list, ProductDetailActivity::class.java)
        waitUntil("detail") { texts(detail).contains("西湖讲解") }
        click(detail, R.id.product_detail_share)
        dialogTap("QQ")
        waitUntil("shared") { texts(detail).contains("4") }
        assertEquals("${p["id"]}", backend.store.all("share").single()["productId"])
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun theScheduleShowsAMonthsSessionsThenASessionIsAddedAndEdited() {
        val p = product()
        place(p, "北山街集合")
        val today = Calendar.getInstance()
        // A session at 20:00 today, so today's calendar cell reads the day number and "1场" on two
        // lines; apply changes today itself, but the day stays the same.
        session(p, today.apply { set(Calendar.HOUR_OF_DAY, 20) }.timeInMillis / 1000)
        val schedule = open(ExplainScheduleActivity::class.java, Intent().putExtra("product_id", "${p["id"]}").putExtra("sightId", "31")
            .putExtra("isCustomizeSight", "0").putExtra("cityName", "杭州").putExtra("sightName", "西湖"))
        val day = today[Calendar.DAY_OF_MONTH]
        waitUntil("calendar") { texts(schedule).contains("$day\n1场") }
        tap(schedule.window.decorView.findViewWithText("$day\n1场"))
        waitUntil("day's sessions") { texts(schedule).contains("预计讲解60分钟") }
        assertTrue(texts(schedule).containsAll(listOf("拼单中", "当前2 / 5人，可收入60元")))

        click(schedule, R.id.explain_schedule_add)
        val add = openNext(schedule, ExplainAddScheduleActivity::class.java)
        waitUntil("places") { texts(add).contains("北山街集合") }
        click(add, R.id.explain_add_date_con)
        val choose = openNext(add, ExplainScheduleChooseActivity::class.java)
        // Page 1 is next month. The page is then picked by its year-month heading because the
        // pager can hold several pages as children.
        choose.findViewById<ViewPager2>(R.id.vPager).currentItem = 1
        idle()
        val next = Calendar.getInstance().apply { add(Calendar.MONTH, 1); set(Calendar.DAY_OF_MONTH, 15); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 30) }
        val page = choose.findViewById<ViewPager2>(R.id.vPager).let { pager -> (0 until pager.childCount).map { pager.getChildAt(it) }
            .single { texts(it).contains("${next[Calendar.YEAR]}年${next[Calendar.MONTH] + 1}月") } }
        // Day cells are tagged with their day number, so tag 15 is the 15th of the shown month.
        page.findViewWithTag<View>(15).performClick()
        answer(choose, add)
        click(add, R.id.explain_add_time_con)
        (ShadowDialog.getLatestDialog() as android.app.TimePickerDialog).apply { updateTime(9, 30) }.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Each editor answers through edited: 90 minutes, 4 people and 25 yuan.
        click(add, R.id.explain_add_time_along); edited(add, "along", "90")
        click(add, R.id.explain_add_number); edited(add, "number", "4")
        click(add, R.id.explain_add_money); edited(add, "money", "25")
        // The price hint follows the 90-minute length just chosen.
        assertTrue(texts(add).contains("每90分钟讲解指导价格30.00元"))
        add.window.decorView.findViewWithText("北山街集合").performClick()
        click(add, R.id.add_schedule_save)
        dialogTap("知道了")
        val added = backend.store.all("activity").last()
        // Compared in whole minutes because next keeps the current seconds, which the picker
        // cannot set. startTime comes back as a string, hence toLong.
        assertEquals("${next.timeInMillis / 1000 / 60}", "${(added["startTime"] as String).toLong() / 60}")
        assertEquals(listOf("90", "4", "25", "北山街集合"), listOf(added["showTime"], added["number"], added["money"],
            backend.store.find("place", added["placeId"])["placeName"]))

        // the session is edited from its page, which passes its order_id too
        val edit = open(ExplainAddScheduleActivity::class.java, Intent(add.intent).putExtra("order_id", "${added["id"]}"))
        // The form is filled from the stored session before anything is edited.
        waitUntil("session") { texts(edit).containsAll(listOf("09:30", "90", "北山街集合")) }
        click(edit, R.id.explain_add_number); edited(edit, "number", "6")
        click(edit, R.id.add_schedule_save)
        waitUntil("edited") { backend.store.find("activity", added["id"])["number"] == "6" }
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun aWaitingSessionThenItsCancellationWithAReason() {
        val p = product()
        val s = session(p, tomorrow)
        // A second, already formed session of the same product, an hour later.
        session(p, tomorrow + 3600, "status" to 2)
        val detail = open(ExplainOrderDetailActivity::class.java, sessionExtras(p, s))
        waitUntil("session") { texts(detail).contains("西湖的拼单") }
        assertTrue(texts(detail).containsAll(listOf("2 / 5", "可收入 60 元", "60分钟", "断桥集合", "拼单成功", "取消拼单")))
        // Roll call is offered only once a session has formed.
        assertFalse(texts(detail).contains("集合点名"))

        click(detail, R.id.explain_order_detail_cancel)
        val cancel = openNext(detail, ExplainCancelOrderActivity::class.java)
        waitUntil("session") { texts(cancel).contains("西湖的拼单") }
        // Reason 3 alone gives no reason text, so confirming is rejected with a toast; reason 2
        // then supplies one.
        click(cancel, R.id.explain_cancel_reason3_con)
        click(cancel, R.id.explain_cancel_confirm)
        assertEquals("取消原因不能为空", ShadowToast.getTextOfLatestToast())
        click(cancel, R.id.explain_cancel_reason2_con)
        click(cancel, R.id.explain_cancel_confirm)
        dialogTap("知道了")
        // Status 3 marks the session cancelled, with the chosen reason stored in undoReason.
        assertEquals(3, backend.store.find("activity", s["id"])["status"])
        assertEquals("报名人数太少", backend.store.find("activity", s["id"])["undoReason"])
        // Cancelling closes the detail screen too, so a fresh one is opened to check the result.
        assertTrue(cancel.isFinishing && detail.isFinishing)

        val cancelled = open(ExplainOrderDetailActivity::class.java, sessionExtras(p, s))
        waitUntil("session") { texts(cancelled).contains("已取消") }
        assertTrue(texts(cancelled).containsAll(listOf("报名人数太少", "60 元已退款")))
        assertFalse(texts(cancelled).contains("取消拼单"))
    }

    @Test
    fun aConfirmedSessionsParticipantsAndItsRollCall() {
        val p = product()
        val s = session(p, tomorrow)
        val wang = follower(s, "王一", "13700000001")
        val zhao = follower(s, "赵二", "13700000002")
        val detail = open(ExplainOrderDetailActivity::class.java, sessionExtras(p, s))
        waitUntil("session") { texts(detail).contains("西湖的拼单") }
        // The participant row of the waiting header opens the member list, which masks phone
        // numbers.
        click(detail, R.id.header_order_detail_wait_right_con)
        val members = openNext(detail, ExplainOrderMemberListActivity::class.java)
        waitUntil("members") { texts(members).contains("赵二") }
        assertTrue(texts(members).containsAll(listOf("王一", "（137****0001）")))

        click(detail, R.id.explain_order_detail_confirm)
        // Declining the follow-up dialog still leaves the session confirmed with status 2.
        dialogTap("暂时不")
        assertEquals(2, backend.store.find("activity", s["id"])["status"])
        waitUntil("formed") { texts(detail).contains("集合点名") }
        click(detail, R.id.explain_order_detail_success_place)
        val roll = openNext(detail, ExplainRollListActivity::class.java)
        // Page 0 lists followers not yet reported, page 1 the reported ones.
        fun page(i: Int) = texts(roll.findViewById<android.support.v4.view.ViewPager>(R.id.vPager).getChildAt(i))
        waitUntil("roll") { page(0).contains("赵二") }
        tap(roll.window.decorView.findViewsWithTextList("报到").first { page(0).contains("报到") })
        // Reporting stores check 1 and moves the follower from page 0 to page 1.
        waitUntil("reported") { backend.store.find("follower", wang["id"])["check"] == 1L && page(1).contains("王一") }
        // The exact-text match in findViewsWithTextList keeps "报到" from matching this button, but
        // findViewWithText is used here.
        roll.window.decorView.findViewWithText("取消报到").performClick()
        waitUntil("unmarked") { backend.store.find("follower", wang["id"])["check"] == 0L }
        waitUntil("listed again") { page(0).contains("王一") }
        roll.window.decorView.findViewsWithTextList("发送集合提醒").first().performClick()
        // Exactly one follower gets smsWarn set by one reminder.
        waitUntil("reminded") { backend.store.all("follower").count { it["smsWarn"] == 1 } == 1 }
        dialogTap("知道了")
        waitUntil("shown") { page(0).contains("已发送提醒") }
        // Sign-all reports every follower of the session.
        click(roll, R.id.explain_roll_list_sign_all)
        waitUntil("all reported") { listOf(wang, zhao).all { backend.store.find("follower", it["id"])["check"] == 1 } }
    }

    @Test
    fun aFormedSessionStartsALiveGroupOnceWithWalkInsPaying() {
        val p = product()
        val s = session(p, tomorrow, "status" to 2)
        val detail = open(ExplainOrderDetailActivity::class.java, sessionExtras(p, s))
        waitUntil("session") { texts(detail).contains("一键开播") }
        click(detail, R.id.explain_order_detail_success_speech)
        // Answering yes to the prompt opens quick group creation.
        dialogTap("是")
        val quick = openNext(detail, QuickLiveGroupCreate::class.java)
        click(quick, R.id.vSubmit)
        // A fee is required before anything is created.
        assertEquals("请输入费用", ShadowToast.getTextOfLatestToast())
        click(quick, R.id.layPayPrice)
        edited(quick, "price", "20")
        click(quick, R.id.layPricePercent)
        dialogTap("60%")
        click(quick, R.id.vSubmit)
        // Waits for the creation screen to finish, then reads the group screen it started.
        val group = openNext(quick.also { a -> waitUntil("created") { a.isFinishing } }, LiveGroupActivity::class.java)
        waitUntil("group") { texts(group).contains("李导的西湖讲解团") }
        val trip = backend.store.all("liveTrip").single()
        // The trip accepts walk-ins and charges the 20 fee, with 60 as the percentage chosen in
        // the dialog.
        assertEquals(listOf("1", "1", "20", "60"), listOf(trip["isAllowJoin"], trip["feeType"], trip["fee"], trip["percentage"]))

        // the session now enters its group; another session may not start a second one
        val again = open(ExplainOrderDetailActivity::class.java, sessionExtras(p, s))
        waitUntil("session") { texts(again).contains("进入团主页") }
        click(again, R.id.explain_order_detail_success_speech)
        // A second tap goes straight to the existing group, carrying the same liveGroupId.
        assertEquals(group.intent.getStringExtra("liveGroupId"), shadowOf(again).nextStartedActivity.getStringExtra("liveGroupId"))
        // Another formed session of the same product is refused with a dialog, and its screen
        // closes, leaving one group.
        val other = open(ExplainOrderDetailActivity::class.java, sessionExtras(p, session(p, tomorrow + 7200, "status" to 2)))
        waitUntil("session") { texts(other).contains("一键开播") }
        click(other, R.id.explain_order_detail_success_speech)
        dialogTap("知道了")
        assertTrue(other.isFinishing)
        assertEquals(1, backend.store.all("liveGroup").size)
    }
}

/**
 * Collects views whose text contains text, then keeps only TextViews whose text is exactly text,
 * so a search for "报到" leaves out "取消报到".
 */
private fun View.findViewsWithTextList(text: String): List<View> =
    ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.filter { (it as? android.widget.TextView)?.text == text }
