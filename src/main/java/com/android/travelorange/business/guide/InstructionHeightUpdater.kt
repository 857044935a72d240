/*
 * When run, stores the instruction item view's current height in the activity's instructionHeight.
 */
package com.android.travelorange.business.guide

internal class InstructionHeightUpdater(
        val holder: GuideDetailActivity.GuideInstructionAdapter.ViewHolder) : Runnable {

    override fun run() {
        holder.adapter.activity.instructionHeight = holder.itemView.height
    }
}
