/*
 * Shows the guide's avatar in the activity's image viewer when the header avatar is tapped,
 * starting from that avatar view.
 */
package com.android.travelorange.business.guide

import android.net.Uri
import android.util.SparseArray
import android.view.View
import android.widget.ImageView

internal class GuideHeaderIconClickListener(
        val holder: GuideDetailActivity.GuideHeaderAdapter.ViewHolder) : View.OnClickListener {

    override fun onClick(it: View?) {
        // A null or empty icon gives nothing to show, so the tap is ignored.
        if (holder.adapter.activity.oi.icon.isNullOrEmpty()) {
            return
        }

        val avatarHolder = SparseArray<ImageView>().apply {
            put(0, holder.vAvatar)
        }
        holder.adapter.activity.imageWatcher().show(holder.vAvatar, avatarHolder,
                listOf(Uri.parse(holder.adapter.activity.oi.icon)))
    }
}
