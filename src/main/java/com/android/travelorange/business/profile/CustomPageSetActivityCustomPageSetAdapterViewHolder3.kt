/*
 * Removes this holder's row from the adapter's list when clicked, then reports that single
 * removal.
 */
package com.android.travelorange.business.profile

import android.view.View

class CustomPageSetActivityCustomPageSetAdapterViewHolder3(private val holder: CustomPageSetActivity.CustomPageSetAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A position at or past the list size is ignored, so removeAt cannot throw.
        if (holder.pos < holder.adapter.dataList.size) {
            holder.adapter.dataList.removeAt(holder.pos)
            holder.adapter.notifyItemRemoved(holder.pos)
        }
    }
}
