package com.android.travelorange.business.home

import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.View
import com.android.travelorange.R

/**
 * Keeps the home tab's page (the demand lists) right below the top part (MainHomeTopLayout) and
 * lets a scroll of the lists push the top part up until it is gone, or bring it back once the
 * list is at its top again.
 */
class MainHomeBehavior(context: Context, attrs: AttributeSet?) : CoordinatorLayout.Behavior<View>(context, attrs) {

    interface OnScrollChangeListener {
        fun onNestedPreScroll()
    }

    private var scrollingCb: OnScrollChangeListener? = null
    private var reLayout = false
    private var top: View? = null

    fun setScrollingCb(cb: OnScrollChangeListener) {
        scrollingCb = cb
    }

    /** The top part changed its height: the page is placed again. */
    fun setReLayout(reLayout: Boolean) {
        this.reLayout = reLayout
        if (reLayout) top?.parent?.requestLayout()
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        if (dependency.id == R.id.layTop) top = dependency
        return dependency.id == R.id.layTop
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        child.translationY = dependency.translationY
        return true
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        parent.onLayoutChild(child, layoutDirection)
        val topHeight = top?.height ?: 0
        ViewCompat.offsetTopAndBottom(child, topHeight - child.top)
        reLayout = false
        return true
    }

    override fun onMeasureChild(parent: CoordinatorLayout, child: View, parentWidthMeasureSpec: Int, widthUsed: Int,
                                parentHeightMeasureSpec: Int, heightUsed: Int): Boolean = false

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View,
                                     target: View, axes: Int, type: Int): Boolean =
        axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dx: Int, dy: Int,
                                   consumed: IntArray, type: Int) {
        val topLayout = top ?: return
        val page = child as? MainHomePageLayout
        val current = topLayout.translationY
        // up: the top part goes first; down: it comes back only when the list is at its top
        val next = when {
            dy > 0 -> maxOf(current - dy, -topLayout.height.toFloat())
            dy < 0 && page?.canScrollVertically() != true -> minOf(current - dy, 0f)
            else -> current
        }
        if (next != current) {
            consumed[1] = (current - next).toInt()
            topLayout.translationY = next
            child.translationY = next
        }
        scrollingCb?.onNestedPreScroll()
    }
}
