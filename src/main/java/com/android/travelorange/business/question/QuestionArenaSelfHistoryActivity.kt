/*
 * Builds a screen holding a view pager with two tabs: one pages a champion-history fragment and
 * the other a challenger-history fragment. Each fragment is created from its class and given a
 * "status" argument of 0. The pager's adapter is set before the tab strip is bound to the pager,
 * so the tabs can be built from the adapter's pages.
 */
package com.android.travelorange.business.question

import android.os.Bundle
import android.support.v4.view.ViewPager
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.view.SmartTabLayout1
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems

class QuestionArenaSelfHistoryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // This is assigned before super.onCreate, so the value is already in place while the base
        // class's onCreate runs.
        analyticsPageName = "答题个人擂台记录界面"
        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_arena_self_history_activity)
        val vp = findViewById<ViewPager>(R.id.vPager)
        // With only two pages, a limit of 3 keeps both fragments alive when switching tabs.
        vp.offscreenPageLimit = 3
        val fragmentPagerItemAdapter = FragmentPagerItemAdapter(
            supportFragmentManager, FragmentPagerItems.with(this).add(
                "创建的", QuestionArenaSelfHistoryChampionFragment::class.java, Bundle().apply {
                    putInt("status", 0)
                }
            ).add(
                "挑战的", QuestionArenaSelfHistoryChallengerFragment::class.java, Bundle().apply {
                    // The challenger fragment reads this in its onCreate, and it throws there if
                    // no arguments bundle is given.
                    putInt("status", 0)
                }
            ).create()
        )
        vp.adapter = fragmentPagerItemAdapter
        findViewById<SmartTabLayout1>(R.id.vSmartTab).setViewPager(vp)
    }
}
