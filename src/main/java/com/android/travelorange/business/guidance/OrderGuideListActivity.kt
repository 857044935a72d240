/*
 * Hosts a tabbed ViewPager of four GuideOrderFragment pages, each given a different status from 0
 * to 3 through its arguments bundle. The tab strip is bound to the pager, so its titles come from
 * the adapter.
 */
package com.android.travelorange.business.guidance

import android.os.Bundle

import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems

import kotlinx.android.synthetic.main.my_order_list_layout.*

class OrderGuideListActivity : BaseActivity() {

    private var type: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_order_list_layout)
        type = intent.getStringExtra("type")

        val pager = vPager

        // The limit is above the four pages, so every page's fragment view stays alive and its
        // list is not rebuilt when switching tabs.
        pager.offscreenPageLimit = 5

        val adapter = FragmentPagerItemAdapter(
                supportFragmentManager, FragmentPagerItems.with(this)
                .add("全部", GuideOrderFragment::class.java, Bundle().apply {
                    // GuideOrderFragment reads this under the same "status" key; getInt would fall
                    // back to 0 if the key differed.
                    putInt("status", 0)
                })
                .add("已接单", GuideOrderFragment::class.java, Bundle().apply {
                    putInt("status", 1)
                })
                .add("导服中", GuideOrderFragment::class.java, Bundle().apply {
                    putInt("status", 2)
                })
                .add("已结束", GuideOrderFragment::class.java, Bundle().apply {
                    putInt("status", 3)
                })
                .create())

        pager.adapter = adapter
        // Called after the adapter is set so the tabs can be built from its page titles.
        vSmartTab.setViewPager(pager)
    }
}
