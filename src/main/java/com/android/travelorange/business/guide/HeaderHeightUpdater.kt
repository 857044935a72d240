/*
 * When run, copies the header item view's current height into the activity.
 */
package com.android.travelorange.business.guide

internal class HeaderHeightUpdater(
        val holder: GuideDetailActivity.GuideHeaderAdapter.ViewHolder) : Runnable {

    override fun run() {
        holder.adapter.activity.headerHeight = holder.itemView.height
    }
}
