/*
 * Shows a pull-to-refresh list built from three sections: the single QuestionPKAdapter row, the
 * QuestionPKResultAdapter rows, and a LoadMoreAdapter footer. All three feed through one
 * DelegateAdapter on a VirtualLayoutManager. Setup happens in onActivityCreated because it reads
 * the view that onCreateView inflated from refresh_list_layout. A pull is allowed only when the
 * RecyclerView can't scroll further up, and each refresh is marked complete at once. A
 * PUSH_REFRESH_ORDER_INFO bus event routes to requestGetOrderList.
 */
package com.android.travelorange.business.question

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.android.travelorange.App
import com.android.travelorange.BaseFragment
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

class QuestionPKFragment : BaseFragment() {
    private lateinit var loadMoreAdapter: LoadMoreAdapter
    private lateinit var delegateAdapter: DelegateAdapter
    private lateinit var questionPKAdapter: QuestionPKAdapter
    private lateinit var questionPKResultAdapter: QuestionPKResultAdapter
    private lateinit var virtualLayoutManager: VirtualLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.refresh_list_layout, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tints the layEmpty placeholder with the app's gray background color, resolved through
        // the application context returned by App.get().
        view!!.findViewById<LinearLayout>(R.id.layEmpty).setBackgroundColor(ContextCompat.getColor(App.get(), R.color.background_gray))

        val recycler = view!!.findViewById<RecyclerView>(R.id.vRecycler)
        // DelegateAdapter takes this VirtualLayoutManager in its constructor, so the manager is
        // built first and both are attached to the same RecyclerView.
        virtualLayoutManager = VirtualLayoutManager(recycler.context)
        recycler.layoutManager = virtualLayoutManager
        delegateAdapter = DelegateAdapter(virtualLayoutManager)
        recycler.adapter = delegateAdapter

        questionPKAdapter = QuestionPKAdapter()
        // Sections render in the order they are added: the single row first, then the result rows,
        // then the load-more footer last.
        delegateAdapter.addAdapter(questionPKAdapter)
        questionPKResultAdapter = QuestionPKResultAdapter()
        delegateAdapter.addAdapter(questionPKResultAdapter)
        loadMoreAdapter = LoadMoreAdapter()
        delegateAdapter.addAdapter(loadMoreAdapter)

        // Applies the shared default header setup before the handler is attached to the same
        // layRefresh frame.
        PtrHeaderHelper.initDefault(activity, view!!.findViewById<PtrFrameLayout>(R.id.layRefresh))
        view!!.findViewById<PtrFrameLayout>(R.id.layRefresh).setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                // Looks up vRecycler again instead of using content, so the pull check follows the
                // list's own scroll position.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, view!!.findViewById<RecyclerView>(R.id.vRecycler), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                // Ends the refresh straight away, so the header collapses right after it appears
                // and nothing is reloaded.
                frame.refreshComplete()
            }

        })
    }
    var isRequesting = false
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
}
