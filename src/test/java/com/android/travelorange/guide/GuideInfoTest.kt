/*
 * Opens the guide page by a Long id, once for another guide and once for the signed-in user, and
 * drives the edit screen it leads to. Screens that the edit screen starts for a result are never
 * run. Instead, answer taps a row, takes the started intent from the shadow activity and hands
 * back RESULT_OK with string extras, so each field is set as if it were picked. The second test
 * then checks the saved guide record, the current user in App and the redrawn page.
 */
package com.android.travelorange.guide

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.android.travelorange.App
import com.android.travelorange.AppTest
import com.android.travelorange.Bus
import com.android.travelorange.postEvent
import com.android.travelorange.R
import com.android.travelorange.api.resp.CityInfo
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.business.account.AccountAvatarSetActivity
import com.android.travelorange.business.account.GuideEditLanguageActivity
import com.android.travelorange.business.guide.GuideEvaluateListActivity
import com.android.travelorange.business.guide.GuideInfoActivity
import com.android.travelorange.business.guide.GuideInfoEditActivity
import com.android.travelorange.business.search.SearchCityAndScenicSpotResultAdapter
import com.android.travelorange.business.search.SwitchCityActivity
import com.android.travelorange.findViewWithText
import com.android.travelorange.toJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The guide page (as the profile tab opens it, guideId a Long) and editing my guide info. */
@RunWith(RobolectricTestRunner::class)
class GuideInfoTest : AppTest() {

    private fun openInfo(guideId: Long) = open(GuideInfoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), GuideInfoActivity::class.java).putExtra("guideId", guideId))

    @Test
    fun anotherGuidesPageScoresTabsAndFollow() {
        signIn()
        // The scores are stored as strings and shown as they stand. The languages string holds two
        // names that the page shows as separate texts.
        val other = backend.store.add("guide", "nickName", "李导", "userType", 2, "gender", 0, "lifeMotto", "爱旅行",
                "abilityScore", "4.5", "serverScore", "4.8", "legallyLanguages", "英语、法语")
        other["userId"] = other["id"]
        val page = openInfo(other["id"] as Long)
        waitUntil("the page") { texts(page).contains("爱旅行") }
        assertTrue(texts(page).containsAll(listOf("李导", "4.5", "4.8", "英语", "法语", "关注")))
        // The self menu is hidden because the page belongs to a user other than the one signed in.
        assertEquals(View.GONE, page.findViewById<View>(R.id.laySelfMenu).visibility)
        // my own profile changing does not redraw another guide's page with my data
        postEvent(Bus.PERSON_PROPERTIES_REFRESH)
        idle()
        assertTrue(texts(page).contains("李导"))

        page.findViewById<View>(R.id.layConcern).performClick()
        waitUntil("followed") { texts(page).contains("已关注") }
        // The follow row keeps the followed id as a String, so the Long id is converted before
        // comparing.
        assertEquals(other["id"].toString(), backend.store.all("focus").single()["coverFocusId"])
        page.findViewById<View>(R.id.layConcern).performClick()
        waitUntil("unfollowed") { backend.store.all("focus").isEmpty() && texts(page).contains("关注") }

        page.window.decorView.findViewWithText("评价").performClick()
        page.window.decorView.findViewWithText("游客评价").performClick()
        openNext(page, GuideEvaluateListActivity::class.java)
    }

    /** Taps the row, answers the screen it opened with the given extras. */
    private fun answer(edit: Activity, row: Int, vararg extras: Pair<String, String>) {
        edit.findViewById<View>(row).performClick()
        // nextStartedActivityForResult takes the started entry off the shadow's queue, so each
        // call must come right after its own tap.
        val started = shadowOf(edit).nextStartedActivityForResult
        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, Intent().apply { extras.forEach { putExtra(it.first, it.second) } })
    }

    @Test
    fun editMyGuideInfoIsSavedAndShownOnMyPage() {
        val me = signIn("13900000010", "nickName" to "小张", "gender" to 1)
        val page = openInfo(me.userId)
        waitUntil("my page") { texts(page).contains("小张") }
        page.findViewById<View>(R.id.vEdit).performClick()
        val edit = openNext(page, GuideInfoEditActivity::class.java)

        edit.findViewById<View>(R.id.layAvatar).performClick()
        // The avatar row is only checked for the screen it starts. Reading its entry here takes it
        // off the queue, so the next answer reads its own entry.
        assertEquals(AccountAvatarSetActivity::class.java.name, shadowOf(edit).nextStartedActivityForResult.intent.component!!.className)
        answer(edit, R.id.layNickname, "action" to "nickname", "result" to "张导")
        answer(edit, R.id.layLifeMotto, "action" to "lifeMotto", "result" to "带你看世界")
        // The area result is a search item wrapping a CityInfo named 杭州, sent as JSON the way the
        // city picker returns it.
        val city = SearchCityAndScenicSpotResultAdapter.Item().apply { content = CityInfo().apply { name = "杭州" } }
        answer(edit, R.id.layArea, "action" to "area", "result" to toJson(city))
        edit.findViewById<View>(R.id.vGenderFemale).performClick()
        // DatePicker months start at 0, so month 4 is May and the edit shows 1990-05-01.
        edit.findViewById<View>(R.id.layBirthday).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(1990, 4, 1) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        edit.findViewById<View>(R.id.layTourTime).performClick()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText("1~3年").performClick()
        edit.window.decorView.findViewWithText("+").performClick()
        val languages = shadowOf(edit).nextStartedActivityForResult
        assertEquals(GuideEditLanguageActivity::class.java.name, languages.intent.component!!.className)
        shadowOf(edit).receiveResult(languages.intent, Activity.RESULT_OK, Intent().putExtra("selected", "英语、日语"))
        waitUntil("the edits shown") { texts(edit).containsAll(listOf("张导", "带你看世界", "杭州", "1990-05-01", "1~3年", "日语")) }

        edit.findViewById<View>(R.id.vSubmit).performClick()
        waitUntil("saved") { edit.isFinishing }
        val saved = backend.store.find("guide", me.userId)
        assertEquals("张导", saved["nickName"])
        assertEquals("英语、日语", saved["legallyLanguages"])
        // The user signed in with gender 1, and the female choice saves as "0".
        assertEquals("0", saved["gender"])
        // The 1~3年 choice is stored as "3".
        assertEquals("3", saved["tourTime"])
        // The current user in App holds the saved languages, and the page is expected to redraw
        // from that user.
        assertEquals("英语、日语", App.get().currentUser!!.legallyLanguages)
        // my page redraws from the saved user
        waitUntil("my page redrawn") { texts(page).containsAll(listOf("张导", "带你看世界", "日语")) }
    }
}
