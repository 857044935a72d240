/*
 * Shows one month of the signed-in guide's arrangements: a grid of days coloured where an
 * arrangement covers a day, and one line of text per arrangement below it. The month field is the
 * only navigation state. Prev and next shift it and call requestCalendar, which fetches that
 * month's range and passes it to show. A sequence counter lets only the latest reply draw, and a
 * RESULT_OK from the add-free screen that the menu starts fetches the month again.
 */
package com.android.travelorange.business.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.GuideArrangeInfo
import com.android.travelorange.api.resp.GuideArrangeInfo2Active
import com.android.travelorange.calendar
import com.android.travelorange.convertDpToPx
import com.android.travelorange.currUser
import com.android.travelorange.info
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.secondsMonthSecondsStartCalendar
import com.android.travelorange.startActivityForResult
import com.android.travelorange.timeInSeconds
import java.util.Calendar

/**
 * The signed-in guide's arrangement calendar: a month of days, the free ones marked, and the
 * month's free and busy times listed; the menu marks more free time.
 */
class GuideArrangeCalendarActivity : BaseActivity() {

    /**
     * Only its year and month are read. add(MONTH, ±1) may clamp the day (31 January becomes the
     * last day of February), which does no harm for that reason.
     */
    private val month = Calendar.getInstance()
    /**
     * Raised on each request. A reply whose captured seq no longer equals it is dropped, so quick
     * prev/next taps can't let an older month draw over a newer one.
     */
    private var requestSeq = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide_arrange_calendar_activity)

        findViewById<TextView>(R.id.vPrev).setOnClickListener { month.add(Calendar.MONTH, -1); requestCalendar() }
        findViewById<TextView>(R.id.vNext).setOnClickListener { month.add(Calendar.MONTH, 1); requestCalendar() }
        layTitle?.vMenu?.setOnClickListener {
            startActivityForResult(GuideArrangeAddFreeActivity::class.java, RequestCode.TIME_RANGE)
        }
        requestCalendar()
    }

    private fun requestCalendar() {
        // end is one month after start, so end minus 1 second is the last second of the month
        // being asked for.
        val start = secondsMonthSecondsStartCalendar(month.get(Calendar.YEAR), month.get(Calendar.MONTH))
        val end = (start.clone() as Calendar).apply { add(Calendar.MONTH, 1) }
        findViewById<TextView>(R.id.vMonth).text = start.info("yyyy年MM月")
        val seq = ++requestSeq
        // Passes 0 and Int.MAX_VALUE where the paged lists pass an index and a page size, asking
        // for the whole month in one reply.
        requester(this).guideArrangeCalendar(0, Int.MAX_VALUE, currUser().userId, start.timeInSeconds(), end.timeInSeconds() - 1)
                .requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<GuideArrangeInfo2Active, GuideArrangeInfo2Active>() {
                    override fun onSuccess(o: GuideArrangeInfo2Active) {
                        // A null arrangeList draws as an empty month.
                        if (seq == requestSeq) show(start, o.arrangeList.orEmpty())
                    }
                }.ui(ReqUi().toast2()))
    }

    /**
     * Rebuilds the grid and the list from scratch each time, so repeated calls never pile up
     * views.
     */
    private fun show(start: Calendar, arranges: List<GuideArrangeInfo>) {
        val grid = findViewById<GridLayout>(R.id.layDays)
        grid.removeAllViews()
        // A copy, so walking day by day leaves start untouched for the month check in the loop.
        val day = start.clone() as Calendar
        // blanks before the first day, weeks starting on Sunday
        repeat(day.get(Calendar.DAY_OF_WEEK) - 1) { grid.addView(cell("")) }
        // Example: a month that starts on a Wednesday (DAY_OF_WEEK 4) gets three blank cells
        // first, then one cell per day until add() rolls into the next month.
        while (day.get(Calendar.MONTH) == start.get(Calendar.MONTH)) {
            val second = day.timeInSeconds()
            // Tests the day's first second against each inclusive startTime..endTime. With
            // overlapping arrangements the first one in the list sets the colour. Free time saved
            // from midnight to midnight + 86399 covers that midnight, so the day matches.
            val arrange = arranges.firstOrNull { second >= it.startTime && second <= it.endTime }
            grid.addView(cell(day.get(Calendar.DAY_OF_MONTH).toString()).apply {
                // One colour for free arrangements, another for the rest; days with no arrangement
                // keep the default background.
                if (arrange != null) setBackgroundColor(if (arrange.isFree()) 0xFFFF8C00.toInt() else 0xFFBBBBBB.toInt())
            })
            day.add(Calendar.DAY_OF_MONTH, 1)
        }

        val list = findViewById<LinearLayout>(R.id.layArranges)
        list.removeAllViews()
        arranges.forEach {
            list.addView(TextView(this).apply {
                setPadding(convertDpToPx(15f), convertDpToPx(8f), convertDpToPx(15f), convertDpToPx(8f))
                text = "${it.startTime.secondsDayTimeInfo("MM-dd")} ~ ${it.endTime.secondsDayTimeInfo("MM-dd")} " +
                        (if (it.isFree()) "空闲" else "忙碌") + (if (it.isTelephone == 1) " 可电话联系" else "") +
                        (if (it.remarks.isNullOrEmpty()) "" else " ${it.remarks}")
            })
        }
        // The empty hint shows only when the month has no arrangements at all.
        findViewById<TextView>(R.id.vEmpty).visibility = if (arranges.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
    }

    /**
     * Width 0 with column weight 1 makes the cells in a row share its width equally; this code
     * sets no column count of its own.
     */
    private fun cell(text: String) = TextView(this).apply {
        this.text = text
        gravity = Gravity.CENTER
        layoutParams = GridLayout.LayoutParams().apply {
            width = 0
            height = convertDpToPx(40f)
            columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a success on the add-free screen reloads; backing out leaves the month as it was
        // drawn.
        if (requestCode == RequestCode.TIME_RANGE && resultCode == Activity.RESULT_OK) requestCalendar()
    }
}
