/*
 * Exercises the Q&A home screen. It checks the user card, the activity and arena counts, the
 * unread message dot, the daily sign-in bonus, the points exchange dialog, the prize dialog for an
 * uncertified guide, and the stake an arena takes from the balance. Each test first seeds records
 * in backend.store and then opens the home, because the screen loads its data when it opens. The
 * tests that must not sign in write today's date into the "account" preferences under
 * daily_sign_question_ and the user id beforehand. That way no sign-in dialog covers the screen
 * and no bonus changes the balance.
 */
package com.android.travelorange.question

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.android.travelorange.App
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.business.question.QuestionArenaSelfActivity
import com.android.travelorange.business.question.QuestionCreateActivity
import com.android.travelorange.business.question.QuestionHomeActivity
import com.android.travelorange.business.question.QuestionMsgActivity
import com.android.travelorange.findViewWithText
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.spWrite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The Q&A home as the home tab and the push redirect open it (no extras). */
@RunWith(RobolectricTestRunner::class)
class QuestionHomeTest : AppTest() {

    private val home = QuestionHomeActivity::class.java

    /**
     * Reads a TextView's text as a String so it can be compared with plain literals.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun homeShowsTheCardEntriesAndMessagesAndSignsInOnceADay() {
        // The starting orangeMoney of 100 is what the sign-in bonus below raises to 120.
        signIn("13900000001", "nickName" to "桔子导游", "orangeMoney" to 100, "challengerScore" to 150)
        backend.store.add("answerConfig", "title", "导游基础知识")
        backend.store.add("questionActivity", "type", 2, "name", "主题")
        backend.store.add("questionActivity", "type", 1, "name", "每日")
        backend.store.add("arena", "userId", 1, "slogan", "来战")
        backend.store.add("questionMsgArena", "userId", App.get().currentUser!!.userId, "content", "有人挑战你", "isRead", 0)
        val screen = open(home)
        waitUntil("card and entries") {
            // One questionActivity of each type feeds the two "1个活动" entries, and the single arena
            // record makes vArenaCount "1".
            texts(screen).containsAll(listOf("桔子导游", "导游基础知识", "1个活动可以参加", "1个活动等你参加")) && text(screen, R.id.vArenaCount) == "1"
        }
        // an unread arena message: the dot, and the message screen opens on it
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.vUnread).visibility)
        screen.findViewById<View>(R.id.layMessage).performClick()
        val msg = openNext(screen, QuestionMsgActivity::class.java)
        assertEquals(View.VISIBLE, msg.findViewById<View>(R.id.vArenaUnread).visibility)
        // the day's sign-in adds 20 桔瓣, on the server and on the card
        waitUntil("signed in") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        waitUntil("balance") { text(screen, R.id.vMoney) == "120" }
        // 100 plus the 20 of the sign-in gives 120, which is stored as a Long on the guide record.
        assertEquals(120L, backend.store.find("guide", App.get().currentUser!!.userId)["orangeMoney"])
        // a second visit the same day signs nothing
        backend.calls.clear()
        open(home)
        // The record-info call shows the second home has started loading, and the 300 idle rounds
        // give any sign-in call time to appear before asserting that none did.
        waitUntil("self info") { backend.calls.contains("client/getGuideRecordInfo") }
        repeat(300) { idle() }
        assertFalse(backend.calls.contains("guide/guideJoinQuestion"))
    }

    @Test
    fun pointsAreExchangedWithinTheMaximumAndRefusedOverIt() {
        val user = signIn("13900000002", "integral" to "50", "orangeMoney" to 10)
        // Today's date is written in yyyyMMdd from the current seconds, which marks today as
        // already signed.
        spWrite("account", "daily_sign_question_${user.userId}", secondsDayTimeInfo(System.currentTimeMillis() / 1000, "yyyyMMdd"))
        val screen = open(home)
        waitUntil("card") { text(screen, R.id.vMoney) == "10" }
        val exchange = screen.findViewById<View>(R.id.vExchange)
        // the half-hidden button slides in on a first tap, the dialog opens on the next
        waitUntil("button shown") { if (exchange.tag != "display" && exchange.tag != "animating") exchange.performClick(); exchange.tag == "display" }
        exchange.performClick()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("50", dialog.findViewById<TextView>(R.id.vIntegral).text.toString())
        val input = dialog.findViewById<EditText>(R.id.vInput)
        input.setText("60")
        // 60 exceeds the integral of 50, so vError shows and the submit below keeps the dialog
        // open without calling the exchange.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.vError).visibility)
        dialog.findViewById<View>(R.id.vSubmit).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(backend.calls.contains("guide/guideIntegralExchangeOrangeMoney"))
        input.setText("30")
        assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.vError).visibility)
        dialog.findViewById<View>(R.id.vSubmit).performClick()
        // Exchanging 30 moves the balance from 10 to 40 and the integral from 50 to "20", one
        // point for each 桔瓣 here.
        waitUntil("new balance") { text(screen, R.id.vMoney) == "40" }
        assertEquals("20", backend.store.find("guide", user.userId)["integral"])
    }

    @Test
    fun aPrizeTappedByAGuideNotCertifiedAsksForTheCertification() {
        val user = signIn("13900000003")
        spWrite("account", "daily_sign_question_${user.userId}", secondsDayTimeInfo(System.currentTimeMillis() / 1000, "yyyyMMdd"))
        backend.store.add("questionPrize", "userId", user.userId, "prizeId", 7, "useStatusNum", 1, "prize", mapOf("name" to "雨伞"))
        open(home)
        // The prize list opens on its own after the home loads, and its item reads "雨伞 ×1".
        waitUntil("the prizes") { ShadowDialog.getLatestDialog()?.let { it.isShowing && texts(it.window!!.decorView).contains("雨伞 ×1") } == true }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText("雨伞 ×1").performClick()
        idle()
        val prompt = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(texts(prompt).contains("对不起，\n你目前还不是认证导游，\n需要通过导游认证才可进行讲解~"))
    }

    @Test
    fun anArenaBuiltFromMyArenaTakesItsStakeFromTheBalanceShown() {
        val user = signIn("13900000004", "orangeMoney" to 100)
        spWrite("account", "daily_sign_question_${user.userId}", secondsDayTimeInfo(System.currentTimeMillis() / 1000, "yyyyMMdd"))
        val screen = open(home)
        waitUntil("card") { text(screen, R.id.vMoney) == "100" }
        screen.findViewById<View>(R.id.laySelfInfo).performClick()
        val self = openNext(screen, QuestionArenaSelfActivity::class.java)
        // My-arena shows the same balance with a "桔瓣 " prefix.
        waitUntil("my arena") { text(self, R.id.vMoney) == "桔瓣 100" }
        self.findViewById<View>(R.id.vCreate).performClick()
        val create = openNext(self, QuestionCreateActivity::class.java)
        // The form asks for 5 questions, a stake of 30 and 3 arenas, and the test expects exactly
        // 30 to leave the balance.
        create.findViewById<EditText>(R.id.vQuestionNum).setText("5")
        create.findViewById<EditText>(R.id.vOrangeMoney).setText("30")
        create.findViewById<EditText>(R.id.vArenaNum).setText("3")
        create.findViewById<View>(R.id.vSubmit).performClick()
        waitUntil("the stake taken, on 我的擂台 and on the home's card") {
            // Both screens that are still open must show 100 minus 30 = 70 without being reopened.
            create.isFinishing && text(self, R.id.vMoney) == "桔瓣 70" && text(screen, R.id.vMoney) == "70"
        }
    }
}
