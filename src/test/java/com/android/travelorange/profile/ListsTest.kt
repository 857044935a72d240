/*
 * Checks the list screens reached from the profile tab against records seeded straight into the
 * backend store. Texts are read with texts, and waitUntil covers lists that fill once their
 * requests return. The first test seeds one record per list for the signed-in guide, plus another
 * guide's order that must stay out. The second covers templates, the account info and the video
 * screen.
 */
package com.android.travelorange.profile

import com.android.travelorange.App
import com.android.travelorange.business.profile.AccountInfoActivity
import com.android.travelorange.business.profile.BonusActivity
import com.android.travelorange.business.profile.ConcernActivity
import com.android.travelorange.business.profile.IntegralActivity
import com.android.travelorange.business.profile.OrderListActivity
import com.android.travelorange.business.profile.TemplateActivity
import com.android.travelorange.business.profile.activity.NewUserVideoActivity
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListsTest : ProfileTestBase() {

    @Test
    fun theTilesOfTheHeaderListTheirRecords() {
        // The header totals come from these guide fields, not from counting records: only one
        // focus record is seeded, yet the concern line shows 1 and 4.
        signIn("13900000051", "bonus" to "20", "integral" to "35", "focusNum" to "1", "fansNum" to "4")
        val me = App.get().currentUser!!.userId
        val other = backend.store.add("guide", "nickName", "老王", "platformId", "13900000052")
        backend.store.add("focus", "userId", me, "coverFocusId", other["id"])
        backend.store.add("bonusLog", "userId", me, "type", 2, "content", "邀请奖励", "bonus", "20", "createTime", 1)
        backend.store.add("integralLog", "userId", me, "content", "签到", "num", "+5", "createTime", 1)
        backend.store.add("order", "guideId", me, "orderNo", "SO1001", "visitorName", "小李", "totalPrice", "300", "createTime", 1)
        // guideId me + 1 is another guide, so SO1002 must stay off this guide's order list.
        backend.store.add("order", "guideId", me + 1, "orderNo", "SO1002", "visitorName", "别人", "totalPrice", "100", "createTime", 1)
        val bonus = fromProfile(BonusActivity::class.java)
        // The row joins content and signed amount with two spaces: 邀请奖励 with bonus 20 gives 邀请奖励
        // +20.
        waitUntil("bonus") { texts(bonus).any { it.startsWith("邀请奖励  +20") } }
        assertShows(bonus, "奖励金 20元")
        val concern = fromProfile(ConcernActivity::class.java)
        waitUntil("follows") { texts(concern).contains("老王") }
        assertShows(concern, "关注 1 · 粉丝 4")
        val integral = fromProfile(IntegralActivity::class.java)
        waitUntil("points") { texts(integral).contains("积分 35") }
        val orders = fromProfile(OrderListActivity::class.java)
        waitUntil("orders") { texts(orders).any { it.startsWith("SO1001  小李  300元") } }
        assertFalse(texts(orders).any { it.startsWith("SO1002") })
    }

    @Test
    fun theScreensOnlyTheOlderTabOrNothingOpensWork() {
        signIn("13900000053", "nickName" to "小桔", "familiarPlace" to "西安、杭州")
        backend.store.add("groupTemplate", "userId", App.get().currentUser!!.userId, "name", "西湖一日游模板")
        val templates = fromProfile(TemplateActivity::class.java)
        waitUntil("templates") { texts(templates).contains("西湖一日游模板") }
        val info = fromProfile(AccountInfoActivity::class.java)
        // familiarPlace 西安、杭州 shows as two separate texts, split at 、.
        assertShows(info, "小桔", "西安", "杭州")
        val video = fromProfile(NewUserVideoActivity::class.java)
        assertShows(video, "新手视频")
    }
}
