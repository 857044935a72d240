/*
 * Opens a date picker with a max year offset of 50. On selection it stores the chosen date in
 * seconds in activity.vci.businessSafeEndTime and shows it as yyyy-MM-dd in tvBusinessSafeEndTime.
 */
package com.android.travelorange.business.profile

import android.view.View
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.info
import com.android.travelorange.timeInSeconds
import com.android.travelorange.view.picker.DatePickerDialog
import java.util.Calendar

class EndTimePickerListener(private val activity: DriverGuideCarCertificationActivity) :
    View.OnClickListener {
    override fun onClick(it: View?) {
        DatePickerDialog.Builder(activity).apply {
            setTitle("请选择商业保险单有效日期")
            setMaxYearOffset(50)
            setOnTimeSelectedListener(object : DatePickerDialog.OnDateSelectedListener {
                override fun onDateSelected(calendar: Calendar) {
                    // The number for the model and the text for the label both come from the same
                    // calendar, so they always name the same day.
                    activity.vci.businessSafeEndTime = calendar.timeInSeconds()
                    activity.findViewById<TextView>(R.id.tvBusinessSafeEndTime).text =
                        calendar.info("yyyy-MM-dd")
                }
            })
        }.create().show()
    }

}
