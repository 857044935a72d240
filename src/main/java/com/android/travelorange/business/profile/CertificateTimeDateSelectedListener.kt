/*
 * Handles a picked certificate issue date: a date later than now shows an error sneaker and
 * changes nothing, while any other date is stored in the activity's certificateTime and shown as
 * yyyy-MM-dd.
 */
package com.android.travelorange.business.profile

import android.widget.TextView
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.info
import com.android.travelorange.view.picker.DatePickerDialog
import java.util.Calendar

class CertificateTimeDateSelectedListener(val activity: AuditActivity) : DatePickerDialog.OnDateSelectedListener {
    override fun onDateSelected(calendar: Calendar) {
        if (calendar.after(Calendar.getInstance())) {
            Const.sneakerError(activity, "导游证颁发时间不能超过今天")
        } else {
            activity.certificateTime = calendar
            activity.findViewById<TextView>(R.id.vCertificateTime).text = info(calendar, "yyyy-MM-dd")
        }
    }
}
