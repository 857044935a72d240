/*
 * Holds a two-tab pager whose pages are two demand list layouts, created once with this view and
 * reused for the whole time it lives. The adapter hands back those same instances, and showing a
 * page triggers a query for its list. The home behavior can call canScrollVertically to learn
 * whether the current page is scrolled away from its top. requestWxDemandInfoList reloads both
 * lists at once.
 */
package com.android.travelorange.business.home

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.android.travelorange.R
import com.android.travelorange.view.SmartTabLayout1
import com.android.travelorange.view.ViewPager2

class MainHomePageLayout : LinearLayout {

    private val pagerAdapter = MainHomeWxDemandPageAdapter()
    /**
     * Property initializers run before the constructor body, so both lists exist before the layout
     * is inflated.
     */
    val layWxDemandList1: MainHomeWxDemandListLayout = MainHomeWxDemandListLayout(context)
    val layWxDemandList2: MainHomeWxDemandListLayout = MainHomeWxDemandListLayout(context)


    constructor(context: Context, attrs: AttributeSet?):super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.main_home_page_layout, this)
        // Only the first list gets a reference back to this layout.
        layWxDemandList1.setPageLayout(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Runs after inflation, when vPager and vSmartTab can be found; the tab strip takes its
        // titles from getPageTitle.
        findViewById<ViewPager2>(R.id.vPager).adapter = pagerAdapter
        findViewById<SmartTabLayout1>(R.id.vSmartTab).setViewPager(findViewById<ViewPager2>(R.id.vPager))
    }

    /**
     * Returns true while the current page's content can still scroll up (direction -1); each page
     * must implement ScrollableViewProvider or the cast throws.
     */
    fun canScrollVertically(): Boolean {
        val item: View = pagerAdapter.getItem(findViewById<ViewPager2>(R.id.vPager).currentItem)
        item as ScrollableViewProvider
        return item.getScrollableView().canScrollVertically(-1)
    }

    fun requestWxDemandInfoList() {
        layWxDemandList1.requestQueryWXDemandList("1", true)
        layWxDemandList2.requestQueryWXDemandList("2", true)
    }

    interface ScrollableViewProvider {
        fun getScrollableView(): View
    }

    inner class MainHomeWxDemandPageAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return 2
        }

        /**
         * instantiateItem returns the page view itself, so identity is enough to match a page with
         * its key.
         */
        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view == any
        }

        public override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> "关注"
                1 -> "精选"
                else -> ""
            }
        }

        /**
         * Each time a page is attached, its list is queried again: "1" for the first tab and "2"
         * for the second.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val content: View = getItem(position)
            container.addView(content)

            if (position == 0) {
                layWxDemandList1.requestQueryWXDemandList("1", true)
            } else if (position == 1) {
                layWxDemandList2.requestQueryWXDemandList("2", true)
            }
            return content
        }

        /**
         * Positions other than 0 and 1 throw, and getCount keeps the pager within those two.
         */
        fun getItem(position: Int): View {
            return when (position) {
                0 -> layWxDemandList1
                1 -> layWxDemandList2
                else -> throw RuntimeException("getItem error position $position")
            }
        }
    }
}
