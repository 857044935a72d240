/*
 * Searches the demand list by keyword, opens the only match, and checks its detail and the browse
 * row that opening it leaves.
 */
package com.android.travelorange.home

import android.support.v7.widget.RecyclerView
import android.widget.EditText
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.business.demand.WxDemandDetailActivity
import com.android.travelorange.business.demand.WxDemandSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DemandTest : AppTest() {

    @Test
    fun searchDemandsAndOpenOne() {
        signIn()
        backend.store.add("wxDemand", "type", 2, "title", "杭州三日游找导游", "appStatus", "报名中", "seeNum", 12)
        // Only the first title holds the keyword, so exactly one result is expected.
        backend.store.add("wxDemand", "type", 2, "title", "西安两日游", "appStatus", "已结束")
        val search = open(WxDemandSearchActivity::class.java)
        search.findViewById<EditText>(R.id.vSearchInput).setText("杭州")
        search.findViewById<android.view.View>(R.id.vSearch).performClick()
        val list = search.findViewById<RecyclerView>(R.id.vRecycler)
        waitUntil("results") { list.adapter!!.itemCount == 1 }
        // Idling after the count settles lets the row be laid out before it is taken as child 0.
        idle()
        list.getChildAt(0).performClick()
        val detail = openNext(search, WxDemandDetailActivity::class.java)
        waitUntil("detail") { texts(detail).contains("杭州三日游找导游") }
        // The view count shows seeNum, which is 12.
        assertTrue(texts(detail).contains("浏览 12"))
        // the demand now stands in the guide's browsing history
        assertEquals(1, backend.store.all("demandBrowse").size)
    }
}
