/*
 * Sends every smooth scroll through the single scroller held by the activity, setting that
 * scroller's target to the requested position before starting it. The recyclerView and state
 * arguments are not used.
 */
package com.android.travelorange.business.guide

import android.content.Context
import android.support.v7.widget.RecyclerView
import com.alibaba.android.vlayout.VirtualLayoutManager

internal class SmoothScrollLayoutManager(
        val recycler: RecyclerView,
        context: Context,
        val activity: GuideDetailActivity) : VirtualLayoutManager(context) {

    override fun smoothScrollToPosition(
            recyclerView: RecyclerView?,
            state: RecyclerView.State?,
            position: Int) {
        activity.smoothScroller.targetPosition = position
        startSmoothScroll(activity.smoothScroller)
    }
}
