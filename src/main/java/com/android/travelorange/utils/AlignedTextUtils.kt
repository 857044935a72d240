package com.android.travelorange.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ScaleXSpan

/** Spreads short labels so that labels of different lengths line up (两端对齐). */
object AlignedTextUtils {

    /**
     * The text spread over the width of wordCount characters, e.g. "身份证" as wide as four: the
     * spare width goes into equal gaps between the characters.
     */
    fun justifyString(text: String, wordCount: Int): CharSequence {
        if (text.length < 2 || text.length >= wordCount) return text
        val gaps = text.length - 1
        // A full-width space is one character wide; each gap is a scaled one.
        val scale = (wordCount - text.length).toFloat() / gaps
        val builder = SpannableStringBuilder()
        text.forEachIndexed { index, c ->
            builder.append(c)
            if (index < gaps) {
                val start = builder.length
                builder.append('\u3000')
                builder.setSpan(ScaleXSpan(scale), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return builder
    }
}
