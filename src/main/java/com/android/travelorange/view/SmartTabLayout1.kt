package com.android.travelorange.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import com.ogaclejapan.smarttablayout.SmartTabLayout

/**
 * The tab strip over a pager (a ViewPager or the app's ViewPager2): setViewPager makes one tab per
 * page title and follows the pages.
 */
class SmartTabLayout1 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SmartTabLayout(context, attrs) {

    /** Hears the pager's page changes (the strip keeps its own listener on the pager). */
    fun setSmartPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        setOnPageChangeListener(listener)
    }
}
