package com.android.travelorange.view.picker

import android.content.Context
import java.util.Calendar

/**
 * Picks a time of day (24 hours) with the platform's time picker. The listener gets the default
 * value's day (today when none) at the chosen hour and minute.
 */
class TimePickerDialog private constructor(context: Context, listener: OnTimeSetListener, start: Calendar) :
    android.app.TimePickerDialog(context, listener, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), true) {

    fun interface OnTimeSelectedListener {
        fun onTimeSelected(calendar: Calendar)
    }

    class Builder(private val context: Context) {
        private var defaultValue: Calendar? = null
        private var listener: OnTimeSelectedListener? = null

        /** The time shown first; now when none. */
        fun setDefaultValue(calendar: Calendar) = apply { defaultValue = calendar }

        fun setOnTimeSelectedListener(listener: OnTimeSelectedListener) = apply { this.listener = listener }

        fun create(): TimePickerDialog {
            val start = defaultValue ?: Calendar.getInstance()
            return TimePickerDialog(context, OnTimeSetListener { _, hour, minute ->
                listener?.onTimeSelected((start.clone() as Calendar).apply {
                    set(Calendar.HOUR_OF_DAY, hour)
                    set(Calendar.MINUTE, minute)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                })
            }, start)
        }
    }
}
