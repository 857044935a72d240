package com.android.travelorange.business.profile

import android.text.InputFilter

/** Lets through an amount: digits with at most one point and two decimals. */
internal val numberInputFilter = InputFilter { source, start, end, dest, dstart, dend ->
    val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
    if (result.matches(Regex("\\d*(\\.\\d{0,2})?"))) null else ""
}
