package com.android.travelorange.business.profile

import android.view.View
import com.android.travelorange.calendar
import com.android.travelorange.view.picker.DatePickerDialog

/** The guiding-since row of the audit form: a day up to today. */
internal class StartTimeClickListener(private val activity: AuditActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val builder = DatePickerDialog.Builder(activity).setTitle("请选择开始带团时间")
        activity.startTime?.let { builder.setDefaultValue(it) }
        builder.setOnTimeSelectedListener(StartTimeSelectedListener(builder, activity)).create().show()
    }
}

/** The birthday row of the audit form. */
internal class BirthdayClickListener(private val activity: AuditActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val builder = DatePickerDialog.Builder(activity).setTitle("请选择出生日期")
        builder.setDefaultValue(activity.birthdayTime ?: calendar().apply { add(java.util.Calendar.YEAR, -30) })
        builder.setOnTimeSelectedListener(BirthdayDateSelectedListener(activity)).create().show()
    }
}

/** The issue-date row of the guide licence. */
internal class CertificateTimeClickListener(private val activity: AuditActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val builder = DatePickerDialog.Builder(activity).setTitle("请选择导游证颁发时间")
        activity.certificateTime?.let { builder.setDefaultValue(it) }
        builder.setOnTimeSelectedListener(CertificateTimeDateSelectedListener(activity)).create().show()
    }
}

/** The close mark of a language tag: the language is taken off the form. */
internal class ItemClickListener(private val activity: AuditActivity, private val language: String) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.inputLanguageList.remove(language)
        activity.resetLanguageContent()
    }
}
