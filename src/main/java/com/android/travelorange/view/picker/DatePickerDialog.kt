package com.android.travelorange.view.picker

import android.content.Context
import java.util.Calendar

/**
 * Picks a day: the platform's date picker under a title, from a hundred years back to the end of
 * the year maxYearOffset years ahead. The listener gets the day at 00:00.
 */
class DatePickerDialog private constructor(context: Context, listener: OnDateSetListener, start: Calendar) :
    android.app.DatePickerDialog(context, listener, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)) {

    fun interface OnDateSelectedListener {
        fun onDateSelected(calendar: Calendar)
    }

    class Builder(private val context: Context) {
        private var title: String? = null
        private var maxYearOffset = 0
        private var defaultValue: Calendar? = null
        private var listener: OnDateSelectedListener? = null

        fun setTitle(title: String) = apply { this.title = title }

        /** How many years past this one may be picked (0: up to the end of this year). */
        fun setMaxYearOffset(years: Int) = apply { maxYearOffset = years }

        /** The day shown first; today when none. */
        fun setDefaultValue(calendar: Calendar) = apply { defaultValue = calendar }

        fun setOnTimeSelectedListener(listener: OnDateSelectedListener) = apply { this.listener = listener }

        fun create(): DatePickerDialog {
            val dialog = DatePickerDialog(context, OnDateSetListener { _, year, month, day ->
                listener?.onDateSelected(Calendar.getInstance().apply {
                    clear()
                    set(year, month, day)
                })
            }, defaultValue ?: Calendar.getInstance())
            title?.let { dialog.setTitle(it) }
            val thisYear = Calendar.getInstance().get(Calendar.YEAR)
            dialog.datePicker.minDate = Calendar.getInstance().apply { clear(); set(thisYear - 100, 0, 1) }.timeInMillis
            dialog.datePicker.maxDate = Calendar.getInstance().apply { clear(); set(thisYear + maxYearOffset, 11, 31) }.timeInMillis
            return dialog
        }
    }
}
