/*
 * A self-contained paged list whose filters and paging state are public fields. The hosting screen
 * sets those fields and then calls requestQueryDemandList. Each reply replaces the rows when it
 * was asked for at offset 0, otherwise it appends. currentIndex then moves to the new row count.
 * Pull to refresh goes through DemandListRefreshHandler, which is given this layout, and each
 * reply's UI is handled through ReqUi().pull with layRefresh.
 */
package com.android.travelorange.business.demand

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.DemandInfo
import com.android.travelorange.utils.PtrHeaderHelper
import `in`.srain.cube.views.ptr.PtrFrameLayout

/**
 * A list of the demands that match the filters, paged, with pull to refresh
 * (DemandListRefreshHandler). A row opens DemandDetailActivity.
 */
class DemandListLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * The offset of the next page. A value of 0 means the next reply replaces the list, so callers
     * reset it to 0, together with fetchOver, to start over.
     */
    var currentIndex = 0
    var fetchOver = false

    /** The filters of queryDemandList; null leaves one out. */
    var groupNature: Int? = null
    var guideGender: Int? = null
    var orderByType: Int? = null

    private val adapter = DemandAdapter(DemandDetailActivity::class.java)
    private val layRefresh: PtrFrameLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.demand_list_layout, this)
        layRefresh = findViewById(R.id.layRefresh)
        val vRecycler = findViewById<RecyclerView>(R.id.vRecycler)
        vRecycler.layoutManager = LinearLayoutManager(context)
        vRecycler.adapter = adapter
        vRecycler.addScrollToBottomListener(Runnable { if (!fetchOver) requestQueryDemandList() })
        PtrHeaderHelper.initDefault(context, layRefresh)
        layRefresh.setPtrHandler(DemandListRefreshHandler(layRefresh, this, context))
    }

    fun requestQueryDemandList() {
        // Captured before the request, so the reply is judged by the offset it was asked for even
        // if currentIndex changes meanwhile.
        val first = currentIndex == 0
        // The null arguments are filters this layout never sets. Only groupNature, guideGender and
        // orderByType come from its fields.
        requester().queryDemandList(currentIndex, Const.FETCH_SIZE, null, groupNature, guideGender, null, null, orderByType)
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<DemandInfo.Wrapper, DemandInfo>() {
                override fun onSuccess(o: DemandInfo.Wrapper) {
                    if (first) adapter.set(o.demandList) else adapter.add(o.demandList)
                    // The offset follows the rows actually shown. For example, after a first page
                    // of FETCH_SIZE rows, the next request starts at FETCH_SIZE.
                    currentIndex = adapter.itemCount
                    fetchOver = o.demandList.size < Const.FETCH_SIZE
                }
            }.ui(ReqUi().pull(layRefresh)))
    }
}
