/*
 * Shows a horizontally scrolling row of 44dp-wide numbered labels, one per ContentInfo, inside a
 * single LinearLayout. set rebuilds the row and highlights one index. scrollToItem recolours the
 * existing labels and scrolls one of them into view. A tap on any label reaches the listener given
 * to setCb, with the item and its index.
 */
package com.android.travelorange.business.subject

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.api.resp.ContentInfo
import com.android.travelorange.compatGetColor
import com.android.travelorange.convertDpToPx

/** The strip of a theme's episodes, numbered from 1; the current one is marked. */
class HorizontalNumLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {

    interface OnContentInfoClickListener {
        fun onContentInfoClick(view: View, ci: ContentInfo, position: Int)
    }

    /**
     * The scroll view's only child; every label is added to this row.
     */
    private val row = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
    private var cb: OnContentInfoClickListener? = null

    init {
        isHorizontalScrollBarEnabled = false
        addView(row)
    }

    fun setCb(listener: OnContentInfoClickListener) {
        cb = listener
    }

    fun set(list: List<ContentInfo>, current: Int) {
        // Each call throws away the old labels, so the row always matches the latest list; an
        // empty list leaves an empty strip.
        row.removeAllViews()
        list.forEachIndexed { i, ci ->
            row.addView(TextView(context).apply {
                // Labels count from 1 and indexes from 0: with 3 items and current 1, the labels
                // read 1, 2, 3 and the label 2 is highlighted.
                text = "${i + 1}"
                gravity = Gravity.CENTER
                setTextColor(compatGetColor(if (i == current) R.color.colorPrimary else R.color.normal))
                // The listener is read at tap time, so setCb may be called before or after set.
                setOnClickListener { cb?.onContentInfoClick(it, ci, i) }
            }, LinearLayout.LayoutParams(convertDpToPx(44f), LinearLayout.LayoutParams.MATCH_PARENT))
        }
    }

    fun scrollToItem(position: Int) {
        for (i in 0 until row.childCount) {
            (row.getChildAt(i) as TextView).setTextColor(compatGetColor(if (i == position) R.color.colorPrimary else R.color.normal))
        }
        // An index outside the row highlights nothing, and getChildAt gives null, so nothing
        // scrolls; otherwise the label's left edge is brought to the view's left edge.
        row.getChildAt(position)?.let { smoothScrollTo(it.left, 0) }
    }
}
