/*
 * Inflates a one-month calendar page, asks the server for schedule stats from the start of that
 * month to one month later, and passes them to the embedded calendar view. setDate runs the
 * request, and setData can also be called directly with stats that are already loaded.
 */
package com.android.travelorange.business.explain

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.android.travelorange.R
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.Stat
import com.android.travelorange.view.ExplainCalendarView
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.calendar
import com.android.travelorange.secondsMonthSecondsStartCalendar
import com.android.travelorange.timeInSeconds
import kotlinx.android.synthetic.main.vp_item_explain_schedule_calendar.view.*
import java.util.Calendar

class ExplainScheduleCalendarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.vp_item_explain_schedule_calendar, this)
    }

    fun setDate(year: Int, month: Int, productId: String, showType: Int? = 1) {
        vp_item_calendar.set(year, month)
        val startTime = secondsMonthSecondsStartCalendar(year, month).timeInSeconds().toString()
        // The end bound comes from a second calendar moved forward by Calendar.MONTH, so month 12
        // rolls into January of the next year; both bounds are sent as strings of seconds.
        val endTime = secondsMonthSecondsStartCalendar(
            year, month
        ).apply { add(Calendar.MONTH, 1) }.timeInSeconds().toString()
        requester().getScheduleList(
            productId,
            startTime,
            endTime
        ).requestSchedulers().attach(this).subscribe(object : SimpleObserver<Stat, Stat>() {
            override fun onSuccess(o: Stat) {
                setData(o.stats, showType)
            }
        })
    }

    fun setData(statList: List<Stat>, showType: Int? = 1) {
        statList.forEach {
            val calendar = calendar(it.days)
            it.day = calendar[Calendar.DAY_OF_MONTH]
            // Calendar.MONTH is zero-based, so March comes back as 2 and is stored as 3.
            it.month = calendar[Calendar.MONTH] + 1
        }
        // showType is nullable, but a null passed explicitly throws NullPointerException here.
        vp_item_calendar.setSchedule(statList, showType!!)
    }

    fun setListener(listener: ExplainCalendarView.OnTimeClickListener) {
        vp_item_calendar.setListener(listener)
    }
}
