/*
 * Offers twelve pages in a ViewPager, each a calendar of one month counted from the current one.
 * Pages are built on demand in instantiateItem and removed in destroyItem. Tapping a day compares
 * it with today at midnight. An earlier day gets a toast; otherwise the screen returns the day and
 * closes.
 */
package com.android.travelorange.business.explain

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.calendar
import com.android.travelorange.setResultAndFinish
import com.android.travelorange.toast
import com.android.travelorange.view.ExplainCalendarView
import kotlinx.android.synthetic.main.activity_explain_schedule_choose.*
import java.util.Calendar

/**
 * Picks the day of a session: a page a month, from this one on for a year, each with the product's
 * sessions as the schedule shows them. A day before today is refused. Extra product_id; returns
 * year, month (0-based, as Calendar.MONTH) and day, as texts.
 */
class ExplainScheduleChooseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explain_schedule_choose)
        val productId = intent.getStringExtra("product_id") ?: ""
        vPager.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = ExplainScheduleCalendarLayout(container.context)
                // The position is the month offset from now, and Calendar.add rolls the year. For
                // example, position 2 opened in November gives January of the next year.
                val c = calendar().apply { add(Calendar.MONTH, position) }
                page.setDate(c[Calendar.YEAR], c[Calendar.MONTH], productId, 1)
                page.setListener(object : ExplainCalendarView.OnTimeClickListener {
                    override fun onTimeClick(view: View, year: Int, month: Int, day: Int) {
                        // Today at 00:00:00.000, so any moment of today counts as today.
                        val today = calendar().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
                        // clear() then set gives the tapped day at midnight. before is true only
                        // for days earlier than today, so today itself is accepted.
                        if (calendar().apply { clear(); set(year, month, day) }.before(today)) {
                            toast("请选择今天以后的日期")
                        } else {
                            // The values are returned as texts and the month stays 0-based, so
                            // March comes back as "2".
                            setResultAndFinish(arrayOf("year", "month", "day"), arrayOf("$year", "$month", "$day"))
                        }
                    }
                })
                container.addView(page)
                return page
            }

            // Pages are not kept or reused. A page leaving the pager's range is removed and built
            // again when it returns.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)

            override fun isViewFromObject(view: View, obj: Any) = view == obj

            override fun getCount() = 12
        }
    }
}
