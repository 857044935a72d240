/*
 * Lists a live group's members on two pager tabs, each backed by its own LiveGroupMemberLayout.
 * The group comes in as the JSON extra "liveGroupInfo" and is parsed once in onCreate. A page
 * receives that group and requests its member list, with argument 1 or 2, only when the pager
 * instantiates it.
 */
package com.android.travelorange.business.live

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.fromJson
import com.android.travelorange.api.resp.LiveGroupInfo
import kotlinx.android.synthetic.main.live_group_member_activity.*

class LiveGroupMemberActivity : BaseActivity() {

    private lateinit var groupInfo: LiveGroupInfo

    private lateinit var layLiveGroupMember1: LiveGroupMemberLayout
    private lateinit var layLiveGroupMember2: LiveGroupMemberLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_member_activity)

        groupInfo = fromJson(intent.getStringExtra("liveGroupInfo"), LiveGroupInfo::class.java)

        // Both layouts are created once and reused. destroyItem removes a view before it can be
        // added again, and each re-instantiation fetches its list again.
        layLiveGroupMember1 = LiveGroupMemberLayout(vPager.context)
        layLiveGroupMember2 = LiveGroupMemberLayout(vPager.context)

        vPager.adapter = object : PagerAdapter() {

            // The size of this list sets the page count, and its entries are the tab titles.
            val list = listOf("团员", "散客")

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                // The page key returned by instantiateItem is the view itself, so identity
                // comparison is enough.
                return view == `object`
            }

            override fun getCount(): Int {
                return list.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                return when (position) {
                    0 -> {
                        layLiveGroupMember1.apply {
                            this.liveGroupInfo = this@LiveGroupMemberActivity.groupInfo
                            this.requestMemberList(1)
                            container.addView(this)
                        }
                    }

                    1 -> {
                        layLiveGroupMember2.apply {
                            this.liveGroupInfo = this@LiveGroupMemberActivity.groupInfo
                            this.requestMemberList(2)
                            container.addView(this)
                        }
                    }

                    else -> View(container.context)
                }
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return list[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        // Called after the adapter is set, so the tab strip sees the pager's pages.
        vSmartTab.setViewPager(vPager)
    }

}
