/*
 * Handles a picked tour start date: a date later than now shows a toast through the picker's
 * builder and changes nothing, while any other date is stored in startTime and shown as
 * yyyy-MM-dd.
 */
package com.android.travelorange.business.profile

import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.info
import com.android.travelorange.toast2
import com.android.travelorange.view.picker.DatePickerDialog
import java.util.Calendar

class StartTimeSelectedListener(val builder: DatePickerDialog.Builder, val activity: AuditActivity) : DatePickerDialog.OnDateSelectedListener {
    override fun onDateSelected(calendar: Calendar) {
        if (calendar.after(Calendar.getInstance())) {
            builder.toast2("带团时间不能超过今天")
        } else {
            activity.startTime = calendar
            activity.findViewById<TextView>(R.id.vStartTime).text = info(calendar, "yyyy-MM-dd")
        }
    }
}
