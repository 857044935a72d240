package com.android.travelorange.utils

import java.util.Locale

/** Texts of a count-down in seconds. */
object TimeUtils {

    /** "HH:mm:ss", e.g. 3725 gives "01:02:05"; hours go past 24 when they must. */
    fun countdownDisplay(seconds: Long): String {
        val s = Math.max(0L, seconds)
        return String.format(Locale.CHINA, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
    }

    /** With days, in words: 90061 gives "1天01时01分01秒", 3725 gives "01时02分05秒". */
    fun countdownDisplay2(seconds: Long): String {
        val s = Math.max(0L, seconds)
        val days = s / 86400
        val time = String.format(Locale.CHINA, "%02d时%02d分%02d秒", s % 86400 / 3600, s % 3600 / 60, s % 60)
        return if (days > 0) "${days}天$time" else time
    }
}
