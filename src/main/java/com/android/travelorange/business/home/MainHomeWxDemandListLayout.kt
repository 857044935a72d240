/*
 * Shows one page of WeChat demands in a RecyclerView and loads more when the list is scrolled to
 * its end. requestQueryWXDemandList is the single entry point. A refresh loads from 0 and replaces
 * the rows; otherwise it loads from the current row count and appends. The fetching flag lets only
 * one request run at a time, and fetchOver stops the scroll listener once a short page arrives.
 * The recycler is handed out as the scrollable view.
 */
package com.android.travelorange.business.home

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import com.android.travelorange.Const
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.DemandInfo
import com.android.travelorange.business.demand.DemandAdapter
import com.android.travelorange.business.demand.WxDemandDetailActivity

/**
 * One page of the home tab's demand lists: type "1" the followed, "2" the featured WeChat
 * demands, paged as the list is scrolled to its end. A row opens the demand.
 */
class MainHomeWxDemandListLayout(context: Context) : FrameLayout(context), MainHomePageLayout.ScrollableViewProvider {

    private val vRecycler = RecyclerView(context)
    private val adapter = DemandAdapter(WxDemandDetailActivity::class.java)
    private var pageLayout: MainHomePageLayout? = null
    /**
     * The last type requested; the scroll listener reuses it for the next page.
     */
    private var type = "1"
    /**
     * True while a request runs; onError and onComplete clear it, and onSuccess does not.
     */
    private var fetching = false
    /**
     * True after a page shorter than Const.FETCH_SIZE. It is recomputed on every success, so a
     * refresh that returns a full page turns paging back on.
     */
    private var fetchOver = false

    init {
        vRecycler.layoutManager = LinearLayoutManager(context)
        vRecycler.adapter = adapter
        vRecycler.addScrollToBottomListener(Runnable { if (!fetchOver) requestQueryWXDemandList(type, false) })
        addView(vRecycler, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setPageLayout(layout: MainHomePageLayout) {
        pageLayout = layout
    }

    override fun getScrollableView(): View = vRecycler

    /** Asks for the first page (refresh) or the next one. */
    fun requestQueryWXDemandList(type: String, refresh: Boolean) {
        // A call made while another request runs is ignored, even a refresh for another type, and
        // type keeps its old value.
        if (fetching) return
        this.type = type
        fetching = true
        // For example, with 20 rows shown, the next page starts at 20.
        val start = if (refresh) 0 else adapter.itemCount
        requester().demandGetWxDemandList(start, Const.FETCH_SIZE, null, type, null, null, null, null, null, null, null, null, null)
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<DemandInfo.Wrapper, DemandInfo>() {
                override fun onSuccess(o: DemandInfo.Wrapper) {
                    // A refresh replaces the rows; any other call appends them.
                    if (refresh) adapter.set(o.demandList) else adapter.add(o.demandList)
                    // A page with fewer rows than Const.FETCH_SIZE marks the end of the list.
                    fetchOver = o.demandList.size < Const.FETCH_SIZE
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    fetching = false
                }

                override fun onComplete() {
                    super.onComplete()
                    fetching = false
                }
            }.ui(ReqUi()))
    }
}
