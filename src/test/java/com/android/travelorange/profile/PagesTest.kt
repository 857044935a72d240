/*
 * Checks profile pages that show or save the guide's own content: the invitation code,
 * evaluations, live groups and the custom page. Records are seeded into the backend store under
 * the signed-in userId, plus rows of other users that must stay out. Lists are read with texts
 * after waitUntil, and filters are switched by clicking the view with the tab's text.
 */
package com.android.travelorange.profile

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.android.travelorange.App
import com.android.travelorange.R
import com.android.travelorange.business.profile.CustomPageInfoActivity
import com.android.travelorange.business.profile.CustomPageSetActivity
import com.android.travelorange.business.profile.CustomPageViewActivity
import com.android.travelorange.business.profile.InviteGuideActivity
import com.android.travelorange.business.profile.LiveGroupHistoryActivity
import com.android.travelorange.business.profile.UserCenterEvaGroupListActivity
import com.android.travelorange.business.profile.UserCenterEvaScenicSpotListActivity
import com.android.travelorange.findViewWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PagesTest : ProfileTestBase() {

    @Test
    fun theInvitationCodeIsShownCopiedAndShared() {
        signIn("13900000031")
        val code = App.get().currentUser!!.myInvitationCode!!
        val invite = fromProfile(InviteGuideActivity::class.java, "code" to code)
        val digits = listOf(R.id.vCode1, R.id.vCode2, R.id.vCode3, R.id.vCode4, R.id.vCode5, R.id.vCode6, R.id.vCode7, R.id.vCode8)
                .map { invite.findViewById<ImageView>(it) }
        // images is indexed by digit, so a slot drawn from invite_code_7 reads back as 7. Only
        // visible slots are joined, so hidden slots add nothing to the code read back.
        val images = listOf(R.mipmap.invite_code_0, R.mipmap.invite_code_1, R.mipmap.invite_code_2, R.mipmap.invite_code_3, R.mipmap.invite_code_4,
                R.mipmap.invite_code_5, R.mipmap.invite_code_6, R.mipmap.invite_code_7, R.mipmap.invite_code_8, R.mipmap.invite_code_9)
        // the code a new account gets is drawn digit by digit
        assertEquals(code, digits.filter { it.visibility == View.VISIBLE }.joinToString("") { "${images.indexOf(shadowOf(it.drawable).createdFromResId)}" })
        click(invite, R.id.vCopy)
        // vCopy must put the whole code into the first item of the primary clip.
        val clipboard = invite.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text)
        // No WeChat app is installed in the test environment, so sharing ends at this toast.
        click(invite, R.id.vWechat)
        assertEquals("检测到您的手机并未安装微信！", ShadowToast.getTextOfLatestToast())
    }

    /**
     * h2000dp gives a tall screen, so the list can lay out all seeded rows at once and their texts
     * can be read.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    fun myEvaluationsOfGroupsAndScenicSpotsAreListedAndFiltered() {
        signIn("13900000032")
        val me = App.get().currentUser!!.userId
        // star fills the type and all three scores, and the visitor's nickname becomes 游客 plus
        // star, e.g. 游客3. Extra pairs are flattened into the key, value list after the fixed
        // fields.
        fun eva(evaType: String, star: Int, userType: Int, content: String, vararg more: Pair<String, Any>) = backend.store.add("evaluation",
                "guideId", me, "evaType", evaType, "type", star, "userType", userType, "evaContent", content, "evaScore", star, "abilityScore", star,
                "serverScore", star, "evaTime", 1, "userObj", mapOf("nickName" to "游客$star"), *more.flatMap { listOf(it.first, it.second) }.toTypedArray())
        eva("1", 5, 1, "讲得真好", "groupObj" to mapOf("groupName" to "西湖一日游"))
        // A 3-star row with empty content; only its nickname 游客3 marks it in the list.
        eva("1", 3, 1, "")
        eva("3", 4, 3, "地接社很满意")
        eva("5", 5, 1, "景区讲解清楚", "sightObj" to mapOf("sightName" to "灵隐寺", "cityName" to "杭州"))
        val groups = fromProfile(UserCenterEvaGroupListActivity::class.java)
        // The evaType 5 scenic-spot row must not reach the group list.
        waitUntil("groups") { texts(groups).containsAll(listOf("讲得真好", "西湖一日游", "游客3")) }
        assertFalse(texts(groups).contains("景区讲解清楚"))
        // The five-star filter must drop the 3-star row and keep the 5-star one.
        groups.window.decorView.findViewWithText("五星").performClick()
        waitUntil("five stars") { !texts(groups).contains("游客3") }
        assertShows(groups, "讲得真好")
        groups.window.decorView.findViewWithText("地接社评价").performClick()
        // The agency tab is accepted either empty or without 讲得真好, the userType 1 row.
        waitUntil("by agencies") { texts(groups).contains("暂无内容") || !texts(groups).contains("讲得真好") }
        groups.window.decorView.findViewWithText("全部").performClick()
        // Back on 全部, the userType 3 row shows.
        waitUntil("agencies") { texts(groups).contains("地接社很满意") }
        val spots = fromProfile(UserCenterEvaScenicSpotListActivity::class.java)
        waitUntil("scenic spots") { texts(spots).contains("景区讲解清楚") }
        // The spot row puts the city in brackets before the sight name.
        assertShows(spots, "[杭州] 灵隐寺")
    }

    @Test
    fun myLiveGroupsAreListedAndOpen() {
        signIn("13900000034")
        val me = App.get().currentUser!!.userId
        backend.store.add("liveGroup", "userId", me, "groupId", "501", "groupName", "西湖夜游团", "createTime", 1,
                "receiveGifts", 3, "obtainPrice", 9.5)
        (1..2).forEach { backend.store.add("liveMember", "groupId", "501", "type", 1, "userId", 100 + it, "nickName", "团员$it") }
        // Two type-1 members and one type-2 member are seeded. The row must read 2个团员, so the
        // type-2 member is not counted.
        backend.store.add("liveMember", "groupId", "501", "type", 2, "userId", 8, "nickName", "散客乙")
        backend.store.add("liveGroup", "userId", me + 1, "groupId", "502", "groupName", "别人的团", "createTime", 1)
        val history = fromProfile(LiveGroupHistoryActivity::class.java)
        waitUntil("groups") { texts(history).contains("西湖夜游团") }
        assertFalse(texts(history).contains("别人的团"))
        assertTrue(texts(history).any { "2个团员" in it })
        // The click goes to the title's parent, the row view, which carries the click handler.
        history.window.decorView.findViewWithText("西湖夜游团").let { (it.parent as View).performClick() }
        // The started screen gets the group id as the liveGroupId extra.
        assertEquals("501", shadowOf(history).nextStartedActivity.getStringExtra("liveGroupId"))
    }

    @Test
    fun aCustomPageGetsPicturesInOrderAndIsSaved() {
        signIn("13900000033")
        val info = fromProfile(CustomPageInfoActivity::class.java)
        assertShows(info, "还没有设置个性主页")
        // The title menu of the empty page opens the set screen.
        info.layTitle!!.vMenu!!.performClick()
        val set = openNext(info, CustomPageSetActivity::class.java)
        repeat(3) {
            click(set, R.id.vAdd)
            pickPicture(set)
        }
        val adapter = set.customPageSetAdapter
        val third = adapter.dataList[2].desc
        // Moving position 2 to 0 with pictures a, b, c gives c, a, b.
        adapter.onItemMove(2, 0)
        assertEquals(third, adapter.dataList[0].desc)
        // the row now second goes
        idle()
        val removed = adapter.dataList[1].desc
        val rows = set.findViewById<android.support.v7.widget.RecyclerView>(R.id.vRecycler)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.vDelete).performClick()
        assertEquals(2, adapter.dataList.size)
        assertFalse(adapter.dataList.any { it.desc == removed })
        set.layTitle!!.vMenu!!.performClick()
        val view = openNext(set, CustomPageViewActivity::class.java)
        view.layTitle!!.vMenu!!.performClick()
        val user = guide("13900000033")
        // The view screen finishes once the page is saved, so its finishing state is the wait.
        waitUntil("saved") { view.isFinishing }
        val saved = user["guidePersonalise"] as List<*>
        assertEquals(2, saved.size)
        // The entries hold upload addresses, not local paths. type is compared as 3.0 because the
        // record keeps it as a Double.
        assertTrue(saved.all { ((it as Map<*, *>)["desc"] as String).startsWith("http://") && it["type"] == 3.0 })
        // Saving closes all three screens of the flow.
        assertTrue(set.isFinishing && view.isFinishing && info.isFinishing)
    }
}
