/*
 * Opens the guide detail screen for a guide seeded in backend.store and walks it: the header
 * texts, follow and unfollow, the car tab into the car screen, and the trips row into the group
 * list. The guide helper writes the record and gives it a userId equal to its id. openDetail
 * passes that id as a String.
 */
package com.android.travelorange.guide

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.business.guide.GuideCarInfoActivity
import com.android.travelorange.business.guide.GuideDetailActivity
import com.android.travelorange.business.guide.GuideGroupListActivity
import com.android.travelorange.findViewWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The older guide page, as the community opens it (guideId as a String). */
@RunWith(RobolectricTestRunner::class)
class GuideDetailTest : AppTest() {

    /** A guide on the stand-in, as other screens find them. */
    private fun guide(name: String, vararg fields: Pair<String, Any?>): Long {
        // The pairs are flattened into alternating keys and values after the fixed nickname, type
        // and gender fields, so "a" to 1 becomes "a", 1.
        val record = backend.store.add("guide", "nickName", name, "userType", 2, "gender", 1, *fields.flatMap { listOf(it.first, it.second) }.toTypedArray())
        record["userId"] = record["id"]
        return record["id"] as Long
    }

    private fun openDetail(guideId: Long) = open(GuideDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), GuideDetailActivity::class.java).putExtra("guideId", guideId.toString()))

    @Test
    fun detailShowsTheGuideFollowsAndOpensCarInfoAndGroups() {
        signIn()
        val id = guide("王导", "lifeMotto" to "带你看西湖", "legallyLanguages" to "英语、日语",
                "carInfo" to mapOf("drivingCarNum" to "浙A12345", "carTypeInfo" to mapOf("name" to "商务车")))
        // The trip lasts one day: 1_600_086_400 minus 1_600_000_000 is 86,400 seconds.
        backend.store.add("group", "guideId", id, "groupName", "西湖一日游", "startTime", 1_600_000_000L, "endTime", 1_600_086_400L)
        val detail = openDetail(id)
        waitUntil("the guide") { texts(detail).contains("带你看西湖") }
        assertTrue(texts(detail).containsAll(listOf("王导", "英语", "日语", "关注")))

        // follow, then unfollow: the stand-in keeps the follow
        detail.findViewById<View>(R.id.layConcern).performClick()
        waitUntil("followed") { texts(detail).contains("已关注") }
        assertEquals(1, backend.store.all("focus").size)
        detail.findViewById<View>(R.id.layConcern).performClick()
        // Both checks are needed: the label must read 关注 again and the followed label must be
        // gone.
        waitUntil("unfollowed") { texts(detail).contains("关注") && !texts(detail).contains("已关注") }
        assertTrue(backend.store.all("focus").isEmpty())

        // the tab brings the car row into view
        detail.window.decorView.findViewWithText("车辆").performClick()
        // The car row shows the car type's name. The tap then goes to the parent of that text, the
        // row holding it, and that opens the car screen.
        waitUntil("the car row") { texts(detail).contains("商务车") }
        (detail.window.decorView.findViewWithText("商务车").parent as View).performClick()
        val car = openNext(detail, GuideCarInfoActivity::class.java)
        assertTrue(texts(car).contains("浙A12345"))

        // RecyclerView binds only the rows near the visible ones, so the list is scrolled to
        // position 4 before the trips row can be found by its text.
        detail.findViewById<RecyclerView>(R.id.vRecycler).scrollToPosition(4)
        waitUntil("the trips row") { texts(detail).contains("带团行程") }
        (detail.window.decorView.findViewWithText("带团行程").parent as View).performClick()
        val groups = openNext(detail, GuideGroupListActivity::class.java)
        waitUntil("the groups") { texts(groups).contains("西湖一日游") }
    }
}
