/*
 * Relays vertical scroll changes to one listener, which receives the new top offset.
 */
package com.android.travelorange.view

import android.content.Context
import android.widget.ScrollView

class MyScrollView(context: Context) : ScrollView(context) {

    public fun MyScrollView(context: Context) {

    }

    private var listener: OnScrollListener? = null

    /**
     * A later call replaces the earlier listener.
     */
    fun setOnScrollListener(listener: OnScrollListener) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (listener != null) {
            // Only the new vertical offset t is passed on; the horizontal and old values are
            // dropped.
            listener!!.onScroll(t)
        }
    }

    interface OnScrollListener {
        fun onScroll(scrollY: Int)
    }
}
