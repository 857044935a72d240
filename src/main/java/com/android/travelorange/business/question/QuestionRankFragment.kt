/*
 * Shows the question-rank screen: a ScrollView inside a pull-to-refresh frame, with an
 * MZBannerView carousel fed a fixed list of three strings. Setup in onActivityCreated needs the
 * view inflated from question_rank_fragment. The banner's autoplay is started in onResume and
 * paused in onPause, so it runs only while the fragment is resumed. PUSH_REFRESH_ORDER_INFO bus
 * events route to requestGetOrderList.
 */
package com.android.travelorange.business.question

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

import com.android.travelorange.BaseFragment
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.utils.AppCompat
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.MPtrClassicFrameLayout
import com.zhouwei.mzbanner.MZBannerView

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

class QuestionRankFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.question_rank_fragment, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        PtrHeaderHelper.initDefault(activity, view!!.findViewById<MPtrClassicFrameLayout>(R.id.layRefresh))
        val layRefresh = view!!.findViewById<MPtrClassicFrameLayout>(R.id.layRefresh)
        // Turns off the pull gesture during horizontal drags, so sideways swipes, such as across
        // the banner, don't start a refresh.
        layRefresh.disableWhenHorizontalMove(true)
        layRefresh.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                // Pull-down is allowed only when layScroll is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, view!!.findViewById<ScrollView>(R.id.layScroll), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                // Completes at once, so the header retracts without any reload.
                frame.refreshComplete()
            }

        })
        view!!.findViewById<MZBannerView<String>>(R.id.vBanner).setIndicatorVisible(false)
        val list = listOf("1", "2", "3")
        // Hands the banner its three-string list through AppCompat.initMZBanner after the
        // indicator has been hidden.
        AppCompat.initMZBanner(view!!.findViewById<MZBannerView<String>>(R.id.vBanner), list)

    }

    private fun requestGetOrderList() {

    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        when (event.act) {
            Bus.PUSH_REFRESH_ORDER_INFO -> {
                requestGetOrderList()
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // onResume follows onActivityCreated, so the banner has already been initialized when
        // start runs here.
        view!!.findViewById<MZBannerView<String>>(R.id.vBanner).start()
    }

    override fun onPause() {
        super.onPause()
        view!!.findViewById<MZBannerView<String>>(R.id.vBanner).pause()
    }

}
