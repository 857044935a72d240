package com.android.travelorange.profile

import android.view.View
import com.android.travelorange.App
import com.android.travelorange.R
import com.android.travelorange.business.profile.activity.AngelApplyActivity
import com.android.travelorange.business.profile.activity.AngelApplyingActivity
import com.android.travelorange.business.profile.activity.AngelDetailActivity
import com.android.travelorange.business.profile.activity.AngelIntroActivity
import com.android.travelorange.business.profile.activity.explain.ExplainActivity
import com.android.travelorange.business.profile.activity.explain.ExplainApplyActivity
import com.android.travelorange.findViewWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AngelExplainerTest : ProfileTestBase() {

    @Test
    fun aGuideAppliesToBeAnAngelAndWaits() {
        signIn("13900000021", "status" to 2)
        val intro = fromProfile(AngelIntroActivity::class.java)
        click(intro, R.id.intro_apply)
        val apply = openNext(intro, AngelApplyActivity::class.java)
        click(apply, R.id.apply_confirm)
        assertEquals("请先勾选同意", ShadowToast.getTextOfLatestToast())
        click(apply, R.id.apply_read)
        click(apply, R.id.apply_confirm)
        waitUntil("applied") { guide("13900000021")["angelStatus"] == 1 }
        val applying = openNext(apply, AngelApplyingActivity::class.java)
        click(applying, R.id.applying_go_profile)
        assertTrue(intro.isFinishing)
        assertEquals(1, App.get().currentUser!!.angelStatus)
    }

    @Test
    fun anAngelClaimsATaskReward() {
        signIn("13900000022", "status" to 2, "angelStatus" to 2, "balance" to "10")
        val user = guide("13900000022")
        fun slot(id: Int, isTake: Int) = mapOf("takeObj" to mapOf("id" to id, "isTake" to isTake, "rewardMoney" to 5))
        backend.store.add("promotion", "userId", user["id"],
                "taskObj", mapOf("percentage" to 20, "isFinished" to 1, "promotionMoney" to 50, "hasTakedMoney" to 0, "startTime" to 1, "endTime" to 2),
                "taskOneObj", mapOf("money" to 5, "takeCount" to 2, "speechTime" to 30, "audienceCount" to 10, "taskOnelist" to listOf(slot(901, 0), slot(902, -1))),
                "taskTwoObj", mapOf("completeNum" to 0, "taskTwoList" to listOf(mapOf("audienceCount" to 50, "money" to 8) + slot(903, -1))),
                "taskThreeObj", mapOf("completeNum" to 0, "currentPrice" to 6, "taskThreeList" to listOf(mapOf("evaluationCount" to 20) + slot(904, -1))))
        val detail = fromProfile(AngelDetailActivity::class.java)
        waitUntil("tasks") { texts(detail).contains("可领\n5元") }
        (detail.window.decorView.findViewWithText("可领\n5元").parent as View).performClick()
        waitUntil("claimed") { user["balance"] == "15" }
        waitUntil("redrawn") { texts(detail).contains("已领\n5元") }
    }

    @Test
    fun aCertifiedGuideAppliesToExplain() {
        signIn("13900000023", "status" to 2)
        val explain = fromProfile(ExplainActivity::class.java)
        click(explain, R.id.apply)
        val form = openNext(explain, ExplainApplyActivity::class.java)
        type(form, R.id.phone, "13900000023")
        click(form, R.id.vSubmit)
        assertEquals("请输入申请原因！", ShadowToast.getTextOfLatestToast())
        type(form, R.id.reason, "熟悉西湖的历史")
        click(form, R.id.vSubmit)
        waitUntil("applied") { guide("13900000023")["comissionerStatus"] == 1 }
        waitUntil("answered") { texts(dialog().window!!.decorView).contains("讲解专员申请中") }
        confirm()
        assertTrue(form.isFinishing)
        // the explainer screen then says so instead of opening the form again
        click(explain, R.id.apply)
        assertEquals("讲解专员申请中，请耐心等待审核！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theAngelAndExplainerEntriesAskForTheGuideCertificationFirst() {
        signIn("13900000024", "status" to 0)
        val intro = fromProfile(AngelIntroActivity::class.java)
        click(intro, R.id.intro_apply)
        assertTrue(texts(dialog().window!!.decorView).any { it.contains("导游认证") })
        val explain = fromProfile(ExplainActivity::class.java)
        click(explain, R.id.apply)
        assertTrue(texts(dialog().window!!.decorView).any { it.contains("才可进行讲解") })
        guide("13900000024")["status"] = 1
        App.get().currentUser = App.get().currentUser!!.apply { status = 1 }
        click(explain, R.id.apply)
        assertEquals("你的导游认正在等待审核中，请等待审核通过！", ShadowToast.getTextOfLatestToast())
    }
}
