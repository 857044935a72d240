package com.android.travelorange.business.home

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.compatGetColor

/**
 * The bottom menu of MainActivity: home, community, the centre "+", messages and me. The centre
 * item opens its menu instead of a tab.
 */
class PrimaryMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** Called with the index of the tab to show. */
    var onSwitch: ((Int) -> Unit)? = null
    /** Called when the centre "+" is tapped. */
    var onCenter: ((View) -> Unit)? = null

    var currentIndex = -1
        private set

    private val items = listOf("首页", "社区", "＋", "消息", "我的").mapIndexed { index, label ->
        TextView(context).apply {
            id = MENU_IDS[index]
            text = label
            gravity = Gravity.CENTER
            textSize = if (index == CENTER) 24f else 13f
            setOnClickListener { switchToExpected(it, index, true) }
            this@PrimaryMenuLayout.addView(this, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    init {
        orientation = HORIZONTAL
        setBackgroundColor(compatGetColor(R.color.white))
        select(-1)
    }

    private fun select(index: Int) {
        items.forEachIndexed { i, item ->
            item.setTextColor(compatGetColor(if (i == index || i == CENTER) R.color.colorPrimary else R.color.normal))
        }
    }

    /** Shows the tab at index (the centre index opens its menu); view is the tapped item or null. */
    fun switchToExpected(view: View?, index: Int, smooth: Boolean) {
        if (index == CENTER) {
            onCenter?.invoke(view ?: items[CENTER])
            return
        }
        currentIndex = index
        select(index)
        onSwitch?.invoke(index)
    }

    companion object {
        const val CENTER = 2
        val MENU_IDS = intArrayOf(R.id.vMenuHome, R.id.vMenuSubject, R.id.vMenuCenter, R.id.vMenuMessage, R.id.vMenuProfile)
    }
}
