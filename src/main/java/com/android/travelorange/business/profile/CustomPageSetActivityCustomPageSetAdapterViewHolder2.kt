/*
 * Starts a drag of this row as soon as a finger touches the view, through the adapter's item touch
 * helper if one is set.
 */
package com.android.travelorange.business.profile

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.MotionEvent
import android.view.View

class CustomPageSetActivityCustomPageSetAdapterViewHolder2(private val holder: CustomPageSetActivity.CustomPageSetAdapter.ViewHolder) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                holder.adapter.itemTouchHelper?.startDrag(holder)
            }
        }
        // Returning false leaves the touch unconsumed, so the view's other touch handling still
        // runs.
        return false
    }
}
