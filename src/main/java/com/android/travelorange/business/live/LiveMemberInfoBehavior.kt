/*
 * Keeps the member info page docked under a fixed title area and scrolls it together with the top
 * header during nested scrolls. onLayoutChild must run first, because it binds the page, its pager
 * and the header, and records the limits that onNestedPreScroll clamps against. Scrolls from a
 * NestedScrollView and from a RecyclerView follow separate rules. A mostly vertical drag turns off
 * the pager's sideways paging until onStopNestedScroll turns it back on.
 */
package com.android.travelorange.business.live

import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.android.travelorange.App
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.convertDpToPx
import com.android.travelorange.view.ViewPager2

class LiveMemberInfoBehavior(context: Context, attrs: AttributeSet)
    : CoordinatorLayout.Behavior<LiveMemberInfoPageLayout>(context, attrs) {

    /**
     * Setting this to true makes the next layout pass recompute the page height and reset both
     * translations, even though the height is no longer MATCH_PARENT; onLayoutChild clears it
     * again.
     */
    var reLayout = false
    private lateinit var layPage: LiveMemberInfoPageLayout
    private lateinit var vPager: ViewPager2
    private lateinit var layTop: LiveMemberInfoTopLayout
    /**
     * Read once at construction from the application resources, so the app instance must exist
     * before this behavior is created.
     */
    private val pageTopOffset = Const.statusBarHeight + App.get().resources.getDimensionPixelSize(R.dimen.title_height)
    private var edgeTopStickyY: Int = 0//顶部内容距离顶部距离
    private var edgeScrollY: Int = 0//滑动距离，因为top 需要保证一定的悬停
    private val pagingTouchSlop = convertDpToPx(5f)//用户操作Y滑动斜率超过此值，禁止横向滑动
    private var verticalPagingTouch: Int = 0
    private var horizontalPagingTouch: Int = 0

    override fun onLayoutChild(parent: CoordinatorLayout, child: LiveMemberInfoPageLayout, layoutDirection: Int): Boolean {
        layPage = child
        vPager = layPage.findViewById<ViewPager2>(R.id.vPager)
        layTop = parent.findViewById(R.id.layTop)

        val lp = layPage.layoutParams as CoordinatorLayout.LayoutParams
        // MATCH_PARENT marks the first layout, since afterwards the height is a fixed pixel value,
        // so later passes use the default layout unless reLayout is set.
        return if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT || reLayout) {
            reLayout = false
            lp.height = Const.screenHeight - pageTopOffset//信息页高度 = 全屏高度-顶部固定高度
            layPage.layoutParams = lp
            layPage.translationY = layTop.layContent.height.toFloat()
            edgeTopStickyY = layTop.layContent.height//贴顶距离
            // The header's inner scroll must pass this before an upward drag moves the views; for
            // example, 600 px of content in a 400 px header gives 200.
            edgeScrollY = layTop.layContent.height - layTop.height
            true
        } else {
            super.onLayoutChild(parent, child, layoutDirection)
        }
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: LiveMemberInfoPageLayout, dependency: View): Boolean {
        return dependency.id == R.id.layTop
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: LiveMemberInfoPageLayout, dependency: View): Boolean {
        return true
    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: LiveMemberInfoPageLayout, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        return true
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: LiveMemberInfoPageLayout, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        horizontalPagingTouch += dx
        verticalPagingTouch += dy

        // Once the vertical travel for this gesture passes 5 dp in either direction, the pager
        // stays unable to page sideways until the gesture ends.
        if (vPager.isScrollable && Math.abs(verticalPagingTouch) > pagingTouchSlop) {
            vPager.isScrollable = false
        }

        if (target is NestedScrollView) {
            val pageTabTopSticky = 0//page标题贴住top header
            when {
                // Nothing is written to consumed here, so the scrolling view still receives the
                // full dy.
                layTop.vNestedScroll.scrollY >= edgeScrollY && dy > 0 -> {//上滑，隐藏tab直到贴顶
                    layTop.translationY -= dy
                    layPage.translationY -= dy
                    // Example: with edgeTopStickyY at 600, a translation of -580 and dy of 50
                    // gives -630, so the header stops at -600 and the page pins at 0.
                    if (layTop.translationY < -edgeTopStickyY) {//隐藏到底部
                        layTop.translationY = -edgeTopStickyY.toFloat()
                        layPage.translationY = pageTabTopSticky.toFloat()
                    }
                }
                dy < 0 -> {//下滑
                    // Only a header that has moved up is pulled back; dy is consumed, and
                    // overshooting past 0 snaps the header home with the page just below it.
                    if (layTop.translationY < 0) {
                        layTop.translationY -= dy
                        layPage.translationY -= dy
                        consumed[1] = dy
                        if (layTop.translationY > 0) {//完全下滑
                            layTop.translationY = 0F
                            layPage.translationY = layTop.height.toFloat()
                        }
                    }
                }
            }
        } else if (target is RecyclerView) {
            val pageTabTopSticky = 0

            when {
                // While the page sits below its top position, each dy moves both views and is
                // consumed, so the list inside only scrolls once the page reaches 0.
                layPage.translationY > pageTabTopSticky -> {//上滑，隐藏top直到贴顶
                    layTop.translationY -= dy
                    layPage.translationY -= dy
                    consumed[1] = dy
                    if (layTop.translationY < -edgeTopStickyY) {//隐藏到底部
                        layTop.translationY = -edgeTopStickyY.toFloat()
                        layPage.translationY = pageTabTopSticky.toFloat()
                    } else if (layTop.translationY > 0) {//完全下滑
                        layTop.translationY = 0F
                        layPage.translationY = layTop.height.toFloat()
                    }
                }
                //page到达顶部，并继续向下滑动
                !layPage.canScrollVertically() && dy < 0 -> {
                    layTop.translationY -= dy
                    layPage.translationY -= dy
                    consumed[1] = dy
                }
            }
        }
    }

    override fun onNestedPreFling(coordinatorLayout: CoordinatorLayout, child: LiveMemberInfoPageLayout, target: View, velocityX: Float, velocityY: Float): Boolean {

        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
    }

    /**
     * Ends the gesture by clearing the travel sums and allowing sideways paging again.
     */
    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: LiveMemberInfoPageLayout, target: View, type: Int) {
        verticalPagingTouch = 0
        vPager.isScrollable = true
        horizontalPagingTouch = 0
    }
}
