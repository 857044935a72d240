package com.android.travelorange.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.api.resp.Stat
import java.util.Calendar

/**
 * A month of the explanation schedule: the month, a row of weekdays, then a cell a day. A day with
 * sessions shows their count (showType 1) or their money (other types); a tap on a day tells the
 * listener. month is 0-based as Calendar.MONTH; a Stat's month is 1-based and its day is the day
 * of the month (ExplainScheduleCalendarLayout.setData derives them).
 */
class ExplainCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnTimeClickListener {
        fun onTimeClick(view: View, year: Int, month: Int, day: Int)
    }

    private var year = 0
    private var month = 0
    private var schedule: List<Stat> = emptyList()
    private var showType = 1
    private var listener: OnTimeClickListener? = null

    init {
        orientation = VERTICAL
    }

    fun set(year: Int, month: Int) {
        this.year = year
        this.month = month
        draw()
    }

    fun setSchedule(statList: List<Stat>, showType: Int) {
        schedule = statList
        this.showType = showType
        draw()
    }

    fun setListener(listener: OnTimeClickListener) {
        this.listener = listener
    }

    private fun draw() {
        removeAllViews()
        addView(cell("${year}年${month + 1}月"), LayoutParams(-1, -2))
        var week = row()
        "日一二三四五六".forEach { week.addView(cell(it.toString()), LayoutParams(0, -2, 1f)) }
        val first = Calendar.getInstance().apply { clear(); set(year, month, 1) }
        val blank = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        val days = first.getActualMaximum(Calendar.DAY_OF_MONTH)
        for (i in 0 until (blank + days + 6) / 7 * 7) {
            if (i % 7 == 0) week = row()
            val day = i - blank + 1
            val stat = schedule.firstOrNull { it.month == month + 1 && it.day == day }
            val text = when {
                day < 1 || day > days -> ""
                stat == null -> "$day"
                showType == 1 -> "$day\n${stat.speechCount}场"
                else -> "$day\n¥${stat.money}"
            }
            val view = cell(text)
            if (day in 1..days) {
                view.tag = day
                if (stat != null) view.setTextColor(0xFFFFA100.toInt())
                view.setOnClickListener { listener?.onTimeClick(it, year, month, day) }
            }
            week.addView(view, LayoutParams(0, -2, 1f))
        }
    }

    private fun row(): LinearLayout = LinearLayout(context).also { addView(it, LayoutParams(-1, -2)) }

    private fun cell(text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        minLines = 2
    }
}
