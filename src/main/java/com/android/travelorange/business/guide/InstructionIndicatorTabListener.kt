/*
 * Scrolls the guide detail list to the section for a tapped indicator tab. It first jumps the
 * layout manager straight to a fixed adapter position, then posts a smooth scroll through the
 * dispatcher to settle the final offset.
 */
package com.android.travelorange.business.guide

import android.support.v7.widget.RecyclerView
import com.android.travelorange.App
import com.android.travelorange.R

internal class InstructionIndicatorTabListener(
        val holder: GuideDetailActivity.GuideInstructionAdapter.ViewHolder) : InstructionIndicatorView.OnTabClickListener {

    override fun onTabClicked(pos: Int) {
        holder.adapter.activity.isNeedInterceptScrollingCallback = true
        // Tab positions other than 0, 1 and 2 only set the flag above and do not scroll.
        when (pos) {
            0 -> {
                holder.adapter.activity.virtualLayoutManager.scrollToPositionWithOffset(1, 0)
                App.mDispatcher.post { holder.adapter.activity.findViewById<RecyclerView>(R.id.vRecycler).smoothScrollToPosition(0) }
            }

            1 -> {
                holder.adapter.activity.virtualLayoutManager.scrollToPositionWithOffset(3, 0)
                // Scrolls back by the title bar height plus the instruction height, so the section
                // ends up below both instead of under them. layTitle must be non-null here, or !!
                // throws.
                App.mDispatcher.post { holder.adapter.activity.findViewById<RecyclerView>(R.id.vRecycler).smoothScrollBy(0, -(holder.adapter.activity.layTitle!!.height + holder.adapter.activity.instructionHeight)) }
            }

            2 -> {
                holder.adapter.activity.virtualLayoutManager.scrollToPositionWithOffset(4, 0)
                App.mDispatcher.post { holder.adapter.activity.findViewById<RecyclerView>(R.id.vRecycler).smoothScrollBy(0, -(holder.adapter.activity.layTitle!!.height + holder.adapter.activity.instructionHeight)) }
            }
        }
    }
}
