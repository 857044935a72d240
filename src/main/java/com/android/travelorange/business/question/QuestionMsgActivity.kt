package com.android.travelorange.business.question

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView

import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.asyncTask
import com.android.travelorange.logd
import com.android.travelorange.postEvent
import com.android.travelorange.view.SmartTabLayout1
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems

class QuestionMsgActivity : BaseActivity() {
    private var initialRequestSys = false
    private var initialRequestArena = false
    private var currentIdx: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        setAnalyticsPageName("答题个人消息界面")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_msg_activity)

        val unreadSys = java.lang.Boolean.parseBoolean(intent.getStringExtra("unreadSys"))
        findViewById<ImageView>(R.id.vSysUnread).visibility = if (unreadSys) View.VISIBLE else View.GONE

        val unreadArena = java.lang.Boolean.parseBoolean(intent.getStringExtra("unreadArena"))
        findViewById<ImageView>(R.id.vArenaUnread).visibility = if (unreadArena) View.VISIBLE else View.GONE


        val vPager = findViewById<ViewPager>(R.id.vPager)
        vPager.offscreenPageLimit = 0
        val infos = FragmentPagerItems.with(this)
            .add("小秘书", QuestionMsgSysFragment::class.java, Bundle())
            .add("擂台消息", QuestionMsgArenaFragment::class.java, Bundle()).create()

        val infosAdapter = FragmentPagerItemAdapter(supportFragmentManager, infos)
        vPager.adapter = infosAdapter

        val vSmartTab = findViewById<SmartTabLayout1>(R.id.vSmartTab)
        vSmartTab.setViewPager(vPager)


        vPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                logd("QuestionMsgActivity vPager addOnPageChangeListener position $position")

                currentIdx = position
                if (position == 0) {
                    if (!initialRequestSys) {
                        notifyFragmentRequest(0)
                    }
                } else if (position == 1) {
                    if (!initialRequestArena) {
                        notifyFragmentRequest(1)
                    }
                }
            }
        })

        asyncTask(Runnable {
            notifyFragmentRequest(0)
        }, 100)
    }

    private fun notifyFragmentRequest(pos: Int) {
        if (pos == 0) {
            initialRequestSys = true
        } else if (pos == 1) {
            initialRequestArena = true
        }
        postEvent(Bus.QUESTION_MESSAGE_PAGER_SLIDE, pos)
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)

        val act = event.act

        if (act == Bus.QUESTION_READ_PUSH_MESSAGE) {
            val type = event.obj as String
            if (type == "arena") {
                findViewById<ImageView>(R.id.vArenaUnread).visibility = View.GONE
            } else if (type == "sys") {
                findViewById<ImageView>(R.id.vSysUnread).visibility = View.GONE
            }
        } else if (act == Bus.QUESTION_MESSAGE_REQUEST) {
            val type = event.obj
            if (type == 1) {     //arena
                if (currentIdx == 1) {
                    //当前页   重新请求
                    postEvent(Bus.QUESTION_MESSAGE_PAGER_SLIDE, 1)
                } else {
                    initialRequestArena = false
                    findViewById<ImageView>(R.id.vArenaUnread).visibility = View.VISIBLE
                }

            } else if (type == 0) {    //sys
                if (currentIdx == 0) {
                    //当前页   重新请求
                    postEvent(Bus.QUESTION_MESSAGE_PAGER_SLIDE, 0)
                } else {
                    initialRequestSys = false
                    findViewById<ImageView>(R.id.vSysUnread).visibility = View.VISIBLE
                }

            }
        }
    }
}
