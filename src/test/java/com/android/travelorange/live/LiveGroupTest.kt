package com.android.travelorange.live

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.api.requester
import com.android.travelorange.business.live.LiveGroupCreateActivity
import com.android.travelorange.business.live.LiveGroupCreateCompleteActivity
import com.android.travelorange.business.live.LiveGroupScenicSpotSelectByCityActivity
import com.android.travelorange.findViewWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveGroupTest : AppTest() {

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** Answers the screen activity started last with RESULT_OK and the given extras. */
    private fun answer(activity: Activity, vararg extras: Pair<String, String>) {
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK,
                Intent().apply { extras.forEach { putExtra(it.first, it.second) } })
        idle()
    }

    private fun city(name: String) = backend.store.findBy("city", "name", name)["id"] as Long

    /** A spot of a supplier in a city, as the picker lists them. */
    private fun supplierSight(name: String, city: String): Long {
        val sight = backend.store.add("supplierSight", "name", name, "cityId", city(city), "cityName", city, "sightImage", "")
        sight["supplierId"] = sight["id"]
        return sight["id"] as Long
    }

    @Test
    fun createACityGroupWithFeesShowsItsCode() {
        signIn("13900000001", "status" to 2, "nickName" to "小桔")
        supplierSight("西湖", "杭州")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val create = open(LiveGroupCreateActivity::class.java)
        click(create, R.id.layGroupLive)
        click(create, R.id.layLocation)
        answer(create, "action" to "location", "result" to """{"cityId":${city("杭州")},"content":{"id":${city("杭州")},"name":"杭州"}}""")
        click(create, R.id.layScenicSpot)
        val toPicker = shadowOf(create).nextStartedActivity
        val picker = open(LiveGroupScenicSpotSelectByCityActivity::class.java, toPicker)
        waitUntil("spots") { texts(picker).contains("西湖") }
        picker.window.decorView.findViewWithText("西湖").let { (it.parent as View).performClick() }
        shadowOf(create).receiveResult(toPicker, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        click(create, R.id.layTime)
        answer(create, "action" to "time", "result" to "90")
        click(create, R.id.layPayPrice)
        answer(create, "action" to "price", "result" to "30")
        click(create, R.id.vSubmit)
        waitUntil("created") { create.isFinishing }
        val complete = openNext(create, LiveGroupCreateCompleteActivity::class.java)
        val group = backend.store.all("liveGroup").single()
        assertEquals("小桔的杭州讲解团", group["groupName"])
        assertTrue(texts(complete).contains("小桔的杭州讲解团创建成功"))
        assertEquals(group["identificationCode"], listOf(R.id.vCode1, R.id.vCode2, R.id.vCode3, R.id.vCode4)
                .joinToString("") { complete.findViewById<TextView>(it).text })
        val trip = backend.store.all("liveTrip").single()
        assertEquals(listOf("90", "1", "1", "30.0", "80"), listOf("showTime", "isAllowJoin", "feeType", "fee", "percentage").map { trip[it] })
    }
}
