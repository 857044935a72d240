/*
 * Draws a row of equal-width text tabs, with the selected one orange and the rest dark grey.
 * setTabs rebuilds all tabs and selects the first. A tap selects the tapped tab and then reports
 * its position to onTabClickListener.
 */
package com.android.travelorange.business.guide

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.convertDpToPx

/**
 * The tabs of the guide detail page: one text per section; a tap marks it and tells the listener
 * its position.
 */
class InstructionIndicatorView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnTabClickListener {
        fun onTabClicked(pos: Int)
    }

    var onTabClickListener: OnTabClickListener? = null

    fun setTabs(titles: List<String>) {
        removeAllViews()
        titles.forEachIndexed { pos, title ->
            addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setPadding(0, convertDpToPx(12f), 0, convertDpToPx(12f))
                setOnClickListener {
                    select(pos)
                    onTabClickListener?.onTabClicked(pos)
                }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // Marks tab 0 without calling the listener, so the owner has to show its first section
        // itself.
        select(0)
    }

    /**
     * Only recolours the tabs; a pos outside 0 until childCount leaves every tab grey.
     */
    fun select(pos: Int) {
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).setTextColor(if (i == pos) 0xFFFF8A00.toInt() else 0xFF333333.toInt())
        }
    }
}
