/*
 * Drives MainActivity's home tab and centre menu in Robolectric against records seeded in
 * backend.store. The first test follows the banners, the marquee and both demand lists through
 * paging and a pull refresh, and counts the banner calls. The other tests check the city picker's
 * result, the search and tip entries, and the gates on the centre menu's choices. centreMenu taps
 * the centre button, idles, then picks a choice by its text in the dialog. Started screens are
 * read from the shadow activity's queue rather than run.
 */
package com.android.travelorange.home

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.business.home.MainHomePageLayout
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.android.travelorange.App
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.business.account.LoginActivity
import com.android.travelorange.business.demand.WxDemandSearchActivity
import com.android.travelorange.business.explain.ProductionListActivity
import com.android.travelorange.business.guide.GuideArrangeAddFreeActivity
import com.android.travelorange.business.guide.GuideArrangeCalendarActivity
import com.android.travelorange.business.home.TipWxDemandActivity
import com.android.travelorange.business.live.LiveGroupCreateActivity
import com.android.travelorange.business.profile.AuditActivity
import com.android.travelorange.business.search.SwitchCityActivity
import com.android.travelorange.business.subject.ArticleCreateActivity
import com.android.travelorange.findViewWithText
import com.android.travelorange.spReadString
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTabTest : AppTest() {

    @Test
    fun theHomeTabShowsBannersMarqueeAndDemandListsPagedAndRefreshed() {
        signIn("13900000001", "nickName" to "小橙")
        backend.store.add("banner", "userType", 2, "title", "春季带团季", "bannerIcon", "")
        backend.store.add("banner", "userType", 2, "title", "导游大赛", "bannerIcon", "")
        backend.store.add("marquee", "type", 2, "content", "接了一个新团", "userObj", mapOf("nickName" to "阿明"))
        // Twelve type 2 demands fill the featured list and one of type 1 fills the followed list.
        // The featured list is expected to hold ten on the first page and the other two after
        // paging.
        for (i in 1..12) backend.store.add("wxDemand", "type", 2, "title", "精选需求$i", "appStatus", "报名中")
        backend.store.add("wxDemand", "type", 1, "title", "关注的需求", "appStatus", "报名中")
        val main = open(MainActivity::class.java)
        val banner = main.findViewById<ViewPager>(R.id.vBanner)
        // More than one page means the seeded banners have arrived.
        waitUntil("banners") { banner.adapter!!.count > 1 }
        val page = main.findViewById<MainHomePageLayout>(R.id.layPage)
        waitUntil("followed demands") { (page.layWxDemandList1.getScrollableView() as RecyclerView).adapter!!.itemCount == 1 }
        val featured = page.layWxDemandList2.getScrollableView() as RecyclerView
        waitUntil("featured demands") { featured.adapter!!.itemCount == 10 }
        // The marquee line joins the user's nickname and the content with nothing between them.
        waitUntil("marquee") { texts(main).any { it.contains("阿明接了一个新团") } }
        // the next page when the featured list is scrolled to its end
        featured.layout(0, 0, 320, 400)
        // 10000 px is far past the ten rows, so the list reaches its end and asks for the next
        // page.
        featured.scrollBy(0, 10000)
        waitUntil("second page") { featured.adapter!!.itemCount == 12 }
        // a pull reloads the first page
        backend.store.add("wxDemand", "type", 1, "title", "又一个关注的需求", "appStatus", "报名中")
        pull(main.findViewById(R.id.layRefresh))
        waitUntil("refreshed") { (page.layWxDemandList1.getScrollableView() as RecyclerView).adapter!!.itemCount == 2 }
        // Once for opening the tab and once for the pull.
        assertEquals(2, backend.calls.count { it == "client/getBanner" })
    }

    @Test
    fun theCityPickerChangesTheTabsCity() {
        signIn()
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.vLocation).performClick()
        // The city picker is started for a result and answered through the shadow, with the city
        // item as JSON in the way the picker would send it.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(SwitchCityActivity::class.java.name, started.intent.component!!.className)
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("result", """{"cityId":3,"content":{"id":3,"name":"杭州市"}}"""))
        idle()
        // The label shows 杭州, while the preference keeps the full name 杭州市.
        assertEquals("杭州", main.findViewById<TextView>(R.id.vLocation).text.toString())
        assertEquals("杭州市", spReadString("location", "lastLocationCity"))
    }

    @Test
    fun searchOpensFromTheTabAndTheNewcomerTipsOpenTheirPages() {
        signIn()
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.vSearchInput).performClick()
        assertEquals(WxDemandSearchActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The tips entry opens a dialog, and a choice in that dialog starts the tip screen.
        main.findViewById<View>(R.id.layTipMore).performClick()
        idle()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText("如何接单").performClick()
        val tip = openNext(main, TipWxDemandActivity::class.java)
        assertTrue(texts(tip).contains("如何接单"))
    }

    private fun centreMenu(main: MainActivity, choice: String) {
        main.findViewById<View>(R.id.vMenuCenter).performClick()
        idle()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText(choice).performClick()
        idle()
    }

    @Test
    fun theCentreMenuOpensItsChoicesBehindTheirGates() {
        // No signIn happens before this, so the gated choices start the login screen.
        val main = open(MainActivity::class.java)
        // signed out: the explainer entry asks for a login
        centreMenu(main, "讲解专员")
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        centreMenu(main, "日程")
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // not certified: the prompt leads to the certification
        signIn("13900000002")
        centreMenu(main, "讲解专员")
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText("去认证").performClick()
        idle()
        assertEquals(AuditActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // a certified explainer gets his products; a certified guide with no group may create one
        App.get().currentUser!!.status = GuideInfo.STATUS_AUDITED
        App.get().currentUser!!.comissionerStatus = GuideInfo.EXPLAIN_STATUS_CERT_CERTED
        centreMenu(main, "讲解专员")
        assertEquals(ProductionListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        centreMenu(main, "创建讲解团")
        // Creating a group first runs a check on the user's groups, so the test waits for the
        // start instead of reading it at once.
        waitUntil("the group check") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(LiveGroupCreateActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        centreMenu(main, "空闲")
        assertEquals(GuideArrangeAddFreeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        centreMenu(main, "日程")
        assertEquals(GuideArrangeCalendarActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // an article is written in a community of posts the guide picks
        backend.store.add("community", "typeId", 2, "title", "导游圈")
        centreMenu(main, "发文章")
        waitUntil("the communities") { ShadowDialog.getLatestDialog().window!!.decorView.let { texts(it).contains("导游圈") } }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText("导游圈").performClick()
        val article = shadowOf(main).nextStartedActivity
        assertEquals(ArticleCreateActivity::class.java.name, article.component!!.className)
        // The chosen community reaches the article screen as a string extra that holds its data.
        assertTrue(article.getStringExtra("communityInfo")!!.contains("导游圈"))
    }
}
