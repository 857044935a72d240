/*
 * Hosts a pager with two member detail tabs, basic info and gifts, linked to a tab strip. It lets
 * the scroll behavior ask whether the visible tab's list is at its top. The page views are created
 * once and reused by the adapter, and set fills them when group and member data arrive.
 */
package com.android.travelorange.business.live

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.android.travelorange.R
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.LiveMemberInfo
import com.android.travelorange.view.SmartTabLayout1
import com.android.travelorange.view.ViewPager2

class LiveMemberInfoPageLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    lateinit var lmi: LiveMemberInfo
    lateinit var lgi: LiveGroupInfo

    private val pagerAdapter = LiveMemberInfoPageAdapter()
    val layBasic: LiveMemberInfoBasicLayout
    val layGroup: LiveMemberGroupListLayout
    val layGift: LiveMemberGiftListLayout

    init {
        layBasic = LiveMemberInfoBasicLayout(context)
        layGroup = LiveMemberGroupListLayout(context)
        layGift = LiveMemberGiftListLayout(context)

        LayoutInflater.from(context).inflate(R.layout.live_tourist_info_page_layout, this)
        findViewById<ViewPager2>(R.id.vPager).adapter = pagerAdapter
        findViewById<SmartTabLayout1>(R.id.vSmartTab).setViewPager(findViewById<ViewPager2>(R.id.vPager))
    }

    /**
     * Direction -1 asks whether the view can still scroll toward its start; every page returned by
     * getItem must implement ScrollableViewProvider, or the cast throws.
     */
    fun canScrollVertically() =
            (pagerAdapter.getItem(
                    findViewById<ViewPager2>(R.id.vPager).currentItem
            ) as ScrollableViewProvider)
                    .getScrollableView()
                    .canScrollVertically(-1)

    /**
     * lmi and lgi are lateinit, so reading them before this call throws.
     */
    fun set(liveGroupInfo: LiveGroupInfo, liveMemberInfo: LiveMemberInfo) {
        lmi = liveMemberInfo
        lgi = liveGroupInfo
        layBasic.set(lmi)
        layGift.requestGiftList(lgi, lmi, true)
    }

    inner class LiveMemberInfoPageAdapter : PagerAdapter() {
        override fun getCount() = 2
        override fun isViewFromObject(view: View, `object`: Any) =
                view == `object`

        /**
         * The view instance stays in its field after removal, so instantiateItem can add the same
         * view back later.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getPageTitle(position: Int) = when (position) {
            0 -> "入团信息"
            1 -> "送我的礼物"
            else -> ""
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val content = getItem(position)
            container.addView(content)
            return content
        }

        /**
         * Only positions 0 and 1 exist, which matches getCount; any other position throws.
         */
        fun getItem(position: Int): View {
            return when (position) {
                0 -> layBasic
                1 -> layGift
                else -> throw RuntimeException("getItem error position $position")
            }
        }
    }

    interface ScrollableViewProvider {
        fun getScrollableView(): View
    }
}
