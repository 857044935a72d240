/*
 * Handles a picked birthday: a date later than now shows an error sneaker and changes nothing,
 * while any other date is stored in the activity's birthdayTime and shown as yyyy-MM-dd.
 */
package com.android.travelorange.business.profile

import android.widget.TextView
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.info
import com.android.travelorange.view.picker.DatePickerDialog
import java.util.Calendar

class BirthdayDateSelectedListener(val activity: AuditActivity) : DatePickerDialog.OnDateSelectedListener {
    override fun onDateSelected(calendar: Calendar) {
        if (calendar.after(Calendar.getInstance())) {
            Const.sneakerError(activity, "生日不能超过今天")
        } else {
            activity.birthdayTime = calendar
            activity.findViewById<TextView>(R.id.vBirthday).text = info(calendar, "yyyy-MM-dd")
        }
    }
}
