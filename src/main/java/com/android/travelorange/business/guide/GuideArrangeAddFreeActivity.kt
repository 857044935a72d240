/*
 * Lets a guide pick a first and a last day in date dialogs, then sends both days, the phone
 * checkbox and the remark as one free-time request. Both days live in two Calendar fields set to
 * midnight. Each pick writes into its field in place and redraws both labels, and submit reads the
 * fields only when the title menu is tapped. On success the screen returns RESULT_OK, so a caller
 * that started it for a result can reload.
 */
package com.android.travelorange.business.guide

import android.app.Activity
import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.info
import com.android.travelorange.startActivity
import com.android.travelorange.timeInSeconds
import com.android.travelorange.toast
import com.android.travelorange.view.picker.DatePickerDialog
import java.util.Calendar

/**
 * Marks days as free time (first and last day, whether tourists may phone, a remark). With the
 * extra redirect true (the center menu) the arrangement calendar opens after saving.
 */
class GuideArrangeAddFreeActivity : BaseActivity() {

    /**
     * Midnight today at first; pick() changes this same object in place, so a val is enough and
     * the click listeners always reach the current day.
     */
    private val startDay = today()
    private val endDay = today()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide_arrange_add_free_activity)

        showDays()
        findViewById<TextView>(R.id.vStartTime).setOnClickListener { pick("开始日期", startDay) }
        findViewById<TextView>(R.id.vEndTime).setOnClickListener { pick("结束日期", endDay) }
        layTitle?.vMenu?.setOnClickListener { submit() }
    }

    /**
     * Today at 00:00:00.000 local time, so the seconds sent and the before() check compare whole
     * days.
     */
    private fun today() = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    private fun pick(title: String, day: Calendar) {
        DatePickerDialog.Builder(this).setTitle(title).setMaxYearOffset(1).setDefaultValue(day)
                .setOnTimeSelectedListener(DatePickerDialog.OnDateSelectedListener {
                    // Copies the chosen instant into the shared Calendar rather than replacing it;
                    // nothing here resets the time of day the dialog returns.
                    day.timeInMillis = it.timeInMillis
                    showDays()
                }).create().show()
    }

    private fun showDays() {
        findViewById<TextView>(R.id.vStartTime).text = startDay.info("yyyy-MM-dd")
        findViewById<TextView>(R.id.vEndTime).text = endDay.info("yyyy-MM-dd")
    }

    /**
     * Example: start and end both at midnight t of one day send the span t to t + 86399 seconds,
     * which is the last second of that day.
     */
    private fun submit() {
        // Equal days pass, so free time of a single day is allowed.
        if (endDay.before(startDay)) {
            toast("结束日期不能早于开始日期")
            return
        }
        // the free time runs to the end of the last day
        requester(this).guideArrangeSetFree(startDay.timeInSeconds(), endDay.timeInSeconds() + 24 * 3600 - 1,
                if (findViewById<CheckBox>(R.id.vTelephone).isChecked) 1 else 0,
                findViewById<EditText>(R.id.vRemarks).text.toString())
                .requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(o: EmptyEntity) {
                        toast("空闲时间已发布")
                        // Read only after success: with redirect true the calendar opens before
                        // this screen finishes; otherwise only the caller hears of it, through
                        // RESULT_OK.
                        if (intent.getBooleanExtra("redirect", false)) {
                            startActivity(GuideArrangeCalendarActivity::class.java)
                        }
                        // GuideArrangeCalendarActivity waits for this result under
                        // RequestCode.TIME_RANGE and then fetches its month again.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }.ui(ReqUi().loadingDialog(this, "正在发布")))
    }
}
