/*
 * Opens a date picker when clicked. The chosen date is saved on the activity's vci as
 * forceSafeEndTime through timeInSeconds, and it is shown in tvForceSafeEndTime in yyyy-MM-dd
 * format.
 */
package com.android.travelorange.business.profile

import android.view.View
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.info
import com.android.travelorange.timeInSeconds
import com.android.travelorange.view.picker.DatePickerDialog

class ForceSafeEndTimeClickListener(
        private val activity: DriverGuideCarCertificationActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        DatePickerDialog.Builder(activity).apply {
            setTitle("请选择强制保险单有效日期")
            setMaxYearOffset(50)
            setOnTimeSelectedListener {
                // The stored value and the displayed text both come from the same picked date, so
                // the two stay in step.
                activity.vci.forceSafeEndTime = it.timeInSeconds()
                activity.findViewById<TextView>(R.id.tvForceSafeEndTime).text = it.info("yyyy-MM-dd")
            }
        }.create().show()
    }
}
