package com.android.travelorange.old

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.activity.trip.CreateTripActivity
import com.android.travelorange.activity.trip.HotelSearchActivity
import com.garrivo.jsmodel.MNWebViewActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 7: the screens that nothing in the tree starts, opened with the extras they read. */
@RunWith(RobolectricTestRunner::class)
class UnreachedTest : OldAppTest() {

    /** The views under a screen whose text is the given one. */
    private fun withText(root: View, text: String): List<View> =
        if (root is TextView && root.text.toString() == text && root.isShown) listOf(root)
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { withText(g.getChildAt(it), text) } } ?: emptyList()

    private fun tap(screen: Activity, text: String) {
        val view = withText(screen.window.decorView, text).first()
        (if (view.hasOnClickListeners()) view else view.parent as View).performClick()
        idle()
    }

    @Test
    fun aTripIsCreatedDayByDay() {
        signIn("13800000040", "pw", "2")
        backend.store.add("vehicle", "vehicleIcon", "", "vehicleName", "大巴")
        val data = JSONObject().put("day", 2).put("startday", 1767225600000L).put("groupId", "88").put("modelGroupId", "88")
            .put("code", "BJ3").put("groupName", "北京三日游").put("isModify", 1)
        val trip = open(CreateTripActivity::class.java, Intent().putExtra("data", data.toString()))
        waitUntil("the days") { withText(trip.window.decorView, "第2天").isNotEmpty() }
        tap(trip, "用餐")
        val meals = withText(trip.window.decorView, "自助餐")
        assertEquals(3, meals.size)
        val grid = meals[1].parent.parent as AdapterView<*>
        grid.performItemClick(meals[1].parent as View, 1, 1)
        tap(trip, "住宿")
        backend.store.add("hotel", "hotelName", "如家快捷酒店", "hotelImages", "[]", "desc", "近地铁")
        click(trip, R.id.trip_hotel_name_input)
        val request = shadowOf(trip).peekNextStartedActivityForResult().intent
        val hotels = openNext(trip, HotelSearchActivity::class.java)
        hotels.findViewById<EditText>(R.id.hotel_search_input_content).setText("如家")
        waitUntil("the hotels") { "如家快捷酒店" in texts(hotels) }
        hotels.findViewById<ListView>(R.id.hotel_search_listview).performItemClick(null, 0, 0)
        assertTrue(hotels.isFinishing)
        shadowOf(trip).receiveResult(request, Activity.RESULT_OK, shadowOf(hotels).resultIntent)
        waitUntil("the hotel") { trip.findViewById<EditText>(R.id.trip_hotel_desc_input).text.toString() == "近地铁" }
        click(trip, R.id.create_trip_create)
        waitUntil("the first day") { ShadowToast.getTextOfLatestToast() == "保存数据成功！" }
        val day1 = backend.store.all("travel").single()
        assertEquals("2026-01-01", day1["groupDate"])
        assertTrue(day1["dinners"].toString().contains("自助餐"))
        assertTrue(day1["hotels"].toString().contains("如家快捷酒店"))

        tap(trip, "第2天")
        click(trip, R.id.create_trip_create)
        waitUntil("the last day") { trip.isFinishing }
        assertEquals(listOf("2026-01-01", "2026-01-02"), backend.store.all("travel").map { it["groupDate"] })
        val done = openNext(trip, MNWebViewActivity::class.java)
        assertTrue("创建团成功" in texts(done))
    }
}
