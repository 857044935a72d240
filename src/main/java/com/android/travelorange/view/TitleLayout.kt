package com.android.travelorange.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.convertDpToPx

/**
 * The title bar of a screen (id layTitle, found by BaseActivity): a back button that closes the
 * screen, the title (attribute titleText) and an optional text menu (attribute menuText).
 */
class TitleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val vBack: TextView
    val vTitle: TextView
    var vMenu: TextView? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(0xFFFFFFFF.toInt())
        minimumHeight = resources.getDimensionPixelSize(R.dimen.title_height)
        vBack = text("返回", 0).apply {
            setOnClickListener { (context as? Activity)?.onBackPressed() }
        }
        vTitle = text("", 1).apply {
            gravity = Gravity.CENTER
            textSize = 17f
        }
        val a = context.obtainStyledAttributes(attrs, R.styleable.TitleLayout)
        vTitle.text = a.getString(R.styleable.TitleLayout_titleText) ?: ""
        a.getString(R.styleable.TitleLayout_menuText)?.let { addTextMenu(it) }
        a.recycle()
        if (vMenu == null) addView(View(context), LayoutParams(convertDpToPx(56f), 1))
    }

    private fun text(value: String, weight: Int): TextView {
        val tv = TextView(context)
        tv.text = value
        tv.setTextColor(0xFF333333.toInt())
        tv.textSize = 15f
        val pad = convertDpToPx(12f)
        tv.setPadding(pad, pad, pad, pad)
        addView(tv, LayoutParams(if (weight == 0) LayoutParams.WRAP_CONTENT else 0, LayoutParams.WRAP_CONTENT, weight.toFloat()))
        return tv
    }

    fun title(title: String) {
        vTitle.text = title
    }

    /** Puts a text menu at the right end (in place of an earlier one) and returns it. */
    fun addTextMenu(menu: String): TextView {
        vMenu?.let { removeView(it) }
        if (childCount > 2) removeViewAt(2)
        return text(menu, 0).also {
            it.setTextColor(0xFFFF8C00.toInt())
            vMenu = it
        }
    }
}
