/*
 * Shows a question screen whose button opens QuestionCreateActivity and whose pull-to-refresh
 * header ends as soon as a refresh begins. The views are wired in onActivityCreated, once the
 * layout from onCreateView exists. A bus event with action PUSH_REFRESH_ORDER_INFO calls
 * requestGetOrderList.
 */
package com.android.travelorange.business.question

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import com.android.travelorange.BaseFragment
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.startActivity
import com.android.travelorange.utils.PtrHeaderHelper
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

class QuestionSelfFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.question_self_fragment, container, false)

        return view
    }

    /**
     * The listeners are attached here rather than in onCreateView because requireView() only
     * returns a view after onCreateView has returned one.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<FrameLayout>(R.id.layCreatePK).setOnClickListener {startActivity(QuestionCreateActivity::class.java)}
        PtrHeaderHelper.initDefault(requireActivity(), requireView().findViewById(R.id.layRefresh))
        requireView().findViewById<PtrFrameLayout>(R.id.layRefresh).setPtrHandler(object : PtrHandler{
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                // The pull gesture is checked against layScroll instead of the content argument,
                // so a pull starts only when that scroll view is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, requireView().findViewById<ScrollView>(R.id.layScroll), header)

            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                val swipeRefreshLayout = requireView().findViewById<PtrFrameLayout>(R.id.layRefresh)
                // The refresh is completed at once, so the header collapses without any data being
                // loaded.
                if(swipeRefreshLayout.isRefreshing)
                    requireView().findViewById<PtrFrameLayout>(R.id.layRefresh).refreshComplete()
            }

        })
    }

    private fun requestGetOrderList(){
    }

    override fun handleBusEventImpl(event: BusEvent){
        super.handleBusEventImpl(event)
        // Other actions are left to the base class handling above.
        if (event.act == Bus.PUSH_REFRESH_ORDER_INFO)
            requestGetOrderList()
    }

}
