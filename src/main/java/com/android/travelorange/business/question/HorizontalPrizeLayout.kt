/*
 * A scroll view whose single child is a horizontal LinearLayout, the one child a
 * HorizontalScrollView allows. set rebuilds that row with one padded text cell per prize config.
 */
package com.android.travelorange.business.question

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.api.resp.QuestionActiveInfo
import com.android.travelorange.compatGetColor
import com.android.travelorange.convertDpToPx

/** An activity's prizes side by side, scrolling sideways: each its name and its stock. */
class HorizontalPrizeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    private val row = LinearLayout(context).also { addView(it) }

    fun set(prizes: List<QuestionActiveInfo.PrizeConfig>) {
        // Every call replaces all the cells, so set can be called again with a new list; an empty
        // list leaves the row blank.
        row.removeAllViews()
        for (p in prizes) {
            val cell = TextView(context)
            // A missing prize shows an empty name and 库存0. A prize named A with num 5 reads
            // "A\n库存5".
            cell.text = "${p.prize?.name ?: ""}\n库存${p.prize?.num ?: 0}"
            cell.setTextColor(compatGetColor(R.color.content))
            val edge = convertDpToPx(15f)
            cell.setPadding(edge, edge, edge, edge)
            row.addView(cell)
        }
    }
}
