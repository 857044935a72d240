package com.android.travelorange.view

import android.content.Context
import android.support.v7.widget.GridLayoutManager

/**
 * A grid of spanCount columns that wraps its rows (the grid measures itself by its content), so a
 * grid inside a scrolling page is as tall as its content.
 */
class WrappableGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun isAutoMeasureEnabled(): Boolean = true
}
