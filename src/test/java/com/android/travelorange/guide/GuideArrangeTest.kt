/*
 * Drives the free-time screen and the arrangement calendar through their views, then checks the
 * rows they leave in backend.store. The first test opens the add screen with the redirect extra,
 * marks phone contact, types a remark and saves through the title menu. It then follows the
 * started activity to the calendar and pages one month on. The second test picks a start two days
 * after the unchanged end and expects a toast and no stored row.
 */
package com.android.travelorange.guide

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.business.guide.GuideArrangeAddFreeActivity
import com.android.travelorange.business.guide.GuideArrangeCalendarActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Free time, as the center menu opens it (redirect true), and the arrangement calendar. */
@RunWith(RobolectricTestRunner::class)
class GuideArrangeTest : AppTest() {

    @Test
    fun markFreeTimeThenTheCalendarShowsIt() {
        val me = signIn()
        val add = open(GuideArrangeAddFreeActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), GuideArrangeAddFreeActivity::class.java).putExtra("redirect", true))
        add.findViewById<CheckBox>(R.id.vTelephone).isChecked = true
        add.findViewById<EditText>(R.id.vRemarks).setText("周末可带团")
        add.layTitle!!.vMenu!!.performClick()
        // The save ends the screen, so isFinishing shows the save is done before the stored row is
        // read.
        waitUntil("saved") { add.isFinishing }
        val saved = backend.store.all("guideArrange").single()
        assertEquals(me.userId, saved["userId"])
        // The checked box is stored as the number 1, which reads back as a Long.
        assertEquals(1L, saved["isTelephone"])

        val calendar = openNext(add, GuideArrangeCalendarActivity::class.java)
        // The calendar row ends with the free label, the phone note and the remark typed above,
        // joined by single spaces.
        waitUntil("the free time listed") { texts(calendar).any { it.endsWith("空闲 可电话联系 周末可带团") } }
        // next month has none
        calendar.findViewById<View>(R.id.vNext).performClick()
        waitUntil("next month") { texts(calendar).contains("本月暂无档期") }
    }

    @Test
    fun freeTimeEndingBeforeItStartsIsRefused() {
        signIn()
        val add = open(GuideArrangeAddFreeActivity::class.java)
        // the first day picked two days ahead; the last stays today
        add.findViewById<View>(R.id.vStartTime).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar.add rolls over the end of a month or year, and Calendar.MONTH is zero-based
        // just as updateDate expects, so the values pass straight through.
        val later = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) }
        picker.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        add.layTitle!!.vMenu!!.performClick()
        idle()
        assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.store.all("guideArrange").isEmpty())
    }
}
