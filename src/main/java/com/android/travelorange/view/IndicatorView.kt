package com.android.travelorange.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.android.travelorange.convertDpToPx

/** A row of dots telling which page of a pager is shown. */
class IndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** Shows count dots with the one at selected marked. */
    fun reset(count: Int, selected: Int, normalRes: Int, selectedRes: Int) {
        removeAllViews()
        val size = convertDpToPx(8f)
        for (i in 0 until count) {
            val dot = ImageView(context)
            val lp = LayoutParams(size, size)
            lp.leftMargin = size / 2
            lp.rightMargin = size / 2
            addView(dot, lp)
        }
        select(selected, normalRes, selectedRes)
    }

    /** Marks the dot of position; a looping pager's position wraps onto the dots. */
    fun select(position: Int, normalRes: Int, selectedRes: Int) {
        for (i in 0 until childCount) {
            (getChildAt(i) as ImageView).setImageResource(if (i == position % childCount) selectedRes else normalRes)
        }
    }
}
