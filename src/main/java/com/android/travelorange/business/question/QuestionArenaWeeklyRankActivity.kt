/*
 * Hosts two tabbed pages, the weekly champion and challenger rankings, in a ViewPager bound to a
 * SmartTabLayout1 tab strip; an optional "position" extra chooses the starting tab.
 */
package com.android.travelorange.business.question

import android.os.Bundle
import android.support.v4.view.ViewPager

import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.view.SmartTabLayout1
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems

class QuestionArenaWeeklyRankActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setAnalyticsPageName("擂台周榜单页面")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_arena_weekly_rank_activity)
        val vPager = findViewById<ViewPager>(R.id.vPager)
        // With only two pages, a limit of 2 keeps both fragments alive once created, so switching
        // tabs does not rebuild them.
        vPager.offscreenPageLimit = 2

        val pagerItems: FragmentPagerItems = FragmentPagerItems.with(this)
                .add("擂台榜单", QuestionArenaWeeklyChampionFragment::class.java, Bundle())
                .add("挑战榜单", QuestionArenaWeeklyChallengerFragment::class.java, Bundle())
                .create()

        vPager.adapter = FragmentPagerItemAdapter(supportFragmentManager, pagerItems)

        findViewById<SmartTabLayout1>(R.id.vSmartTab).setViewPager(vPager)

        // Only the string "1" opens the second tab; a missing extra or any other value leaves the
        // first tab showing.
        intent.getStringExtra("position")?.let {
            if ("1" == it) {
                findViewById<ViewPager>(R.id.vPager).currentItem = 1
            }
        }
    }
}
