/*
 * Checks the guide evaluation list in tourist mode and the editable scenic-spot list against
 * records put in backend.store. The evaluation test passes the signed-in user as JSON and expects
 * only tourist evaluations to be counted and shown. The spot test searches for a spot, adds it,
 * raises its level and deletes it, reading the guideSight rows after the steps.
 */
package com.android.travelorange.guide

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.business.guide.GuideEvaluateListActivity
import com.android.travelorange.business.guide.ScenicSpotActivity
import com.android.travelorange.findViewWithText
import com.android.travelorange.toJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A guide's evaluations (as the profile opens them) and the guide's scenic spots. */
@RunWith(RobolectricTestRunner::class)
class GuideEvaluationTest : AppTest() {

    @Test
    fun touristEvaluationsOfTheGuide() {
        val me = signIn()
        // Twelve userType 1 evaluations fill the list, plus one of userType 3 that tourist mode
        // must leave out.
        repeat(12) { backend.store.add("evaluation", "userId", me.userId, "userType", 1, "visitorNickName", "游客$it", "evaScore", 5, "content", "讲解很好$it") }
        backend.store.add("evaluation", "userId", me.userId, "userType", 3, "content", "旅行社的评价")
        val list = open(GuideEvaluateListActivity::class.java, Intent(RuntimeEnvironment.getApplication(), GuideEvaluateListActivity::class.java)
                .putExtra("guideInfo", toJson(me)).putExtra("mode", "tourist"))
        waitUntil("the evaluations") { texts(list).contains("讲解很好0") }
        // The header count reads 12, so the userType 3 evaluation is not counted.
        assertTrue(texts(list).containsAll(listOf("游客评价", "已评价12条", "游客0")))
        assertFalse(texts(list).contains("旅行社的评价"))
    }

    @Test
    fun myScenicSpotsAddedLeveledAndDeleted() {
        val me = signIn()
        backend.store.add("sight", "name", "西湖")
        backend.store.add("sight", "name", "灵隐寺")
        val spots = open(ScenicSpotActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ScenicSpotActivity::class.java).putExtra("edit", true))
        waitUntil("no spots yet") { texts(spots).contains("还没有添加景点") }
        spots.findViewById<EditText>(R.id.vKeyword).setText("西湖")
        spots.findViewById<View>(R.id.vSearch).performClick()
        waitUntil("found") { texts(spots).contains("添加") }
        // The keyword search finds only the matching sight, so the second sight must not show.
        assertFalse(texts(spots).contains("灵隐寺"))
        spots.window.decorView.findViewWithText("添加").performClick()
        waitUntil("added") { texts(spots).containsAll(listOf("西湖", "了解", "删除")) }
        spots.window.decorView.findViewWithText("了解").performClick()
        waitUntil("known better") { texts(spots).contains("熟悉") }
        // One tap on the level label stores lv 2 and relabels the row.
        assertEquals(2L, backend.store.findBy("guideSight", "userId", me.userId)["lv"])
        spots.window.decorView.findViewWithText("删除").performClick()
        waitUntil("deleted") { texts(spots).contains("还没有添加景点") }
        // Deleting removes the stored row, not just the list entry.
        assertTrue(backend.store.all("guideSight").isEmpty())
    }
}
