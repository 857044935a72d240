package com.android.travelorange.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Space between the rows of a list, or between the cells of a grid (sizes in dp). A list may also
 * have edge space before its first and after its last row, and its spaces may be painted in a
 * colour (a divider line when the space is thin).
 */
class SpaceItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    private var space = 0
    private var edgeSpace = 0
    private val paint = Paint().apply { color = 0 }

    fun setSpace(dp: Float) = apply { space = dpToPx(dp) }

    fun setEdgeSpace(dp: Float) = apply { edgeSpace = dpToPx(dp) }

    fun setSpaceColor(color: Int) = apply { paint.color = color }

    /** A thin space (0.5 dp) is still one pixel. */
    private fun dpToPx(dp: Float) = if (dp > 0) Math.max(1, (dp * context.resources.displayMetrics.density + 0.5f).toInt()) else 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val count = parent.adapter?.itemCount ?: 0
        val manager = parent.layoutManager
        if (manager is GridLayoutManager) {
            // Each column gives up an equal share, so all cells keep the same width.
            val spans = manager.spanCount
            val column = position % spans
            outRect.left = column * space / spans
            outRect.right = space - (column + 1) * space / spans
            if (position >= spans) outRect.top = space
        } else {
            outRect.top = if (position == 0) edgeSpace else 0
            outRect.bottom = if (position == count - 1) edgeSpace else space
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (paint.color == 0 || parent.layoutManager is GridLayoutManager) return
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val lp = child.layoutParams as RecyclerView.LayoutParams
            val top = child.top - lp.topMargin + child.translationY
            val bottom = child.bottom + lp.bottomMargin + child.translationY
            val position = parent.getChildAdapterPosition(child)
            if (position == 0 && edgeSpace > 0) c.drawRect(left, top - edgeSpace, right, top, paint)
            val below = if (position == (parent.adapter?.itemCount ?: 0) - 1) edgeSpace else space
            if (below > 0) c.drawRect(left, bottom, right, bottom + below, paint)
        }
    }
}
