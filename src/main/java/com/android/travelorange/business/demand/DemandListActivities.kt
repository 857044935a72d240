/*
 * The base class does all the paging. A subclass only supplies page(startIndex), the request for
 * Const.FETCH_SIZE rows from that offset. onCreate asks for the first page, which replaces the
 * adapter's rows. Each scroll to the bottom asks for the next page from the current row count and
 * appends it. This stops once a reply holds fewer rows than FETCH_SIZE.
 */
package com.android.travelorange.business.demand

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.api.ApiEntity
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.DemandInfo
import io.reactivex.Observable
import kotlinx.android.synthetic.main.demand_list_activity.*

/** A paged list of demands (title set by the subclass); a row opens the WeChat demand. */
abstract class DemandPagedListActivity(private val title: String) : BaseActivity() {

    private val adapter = DemandAdapter(WxDemandDetailActivity::class.java)
    // Set after each reply. It becomes true when a page came back short, and from then on the
    // scroll listener sends nothing.
    private var fetchOver = false

    abstract fun page(startIndex: Int): Observable<out ApiEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.demand_list_activity)
        layTitle?.title(title)
        vRecycler.layoutManager = LinearLayoutManager(this)
        vRecycler.adapter = adapter
        vRecycler.addScrollToBottomListener(Runnable { if (!fetchOver) request(false) })
        request(true)
    }

    private fun request(first: Boolean) {
        // A first request always starts at 0. Later ones start at the number of rows shown, so
        // with 20 rows on screen the next page starts at index 20.
        page(if (first) 0 else adapter.itemCount).requestSchedulers().attach(this)
            .subscribe(object : SimpleObserver<DemandInfo.Wrapper, ApiEntity>() {
                override fun onSuccess(o: DemandInfo.Wrapper) {
                    // A first page replaces the rows, so reopening or refreshing never doubles
                    // them. Later pages append.
                    if (first) adapter.set(o.demandList) else adapter.add(o.demandList)
                    fetchOver = o.demandList.size < Const.FETCH_SIZE
                }
            }.ui(ReqUi().toast2()))
    }
}

/** The demands the guide has looked at. */
class WxDemandHistoryListActivity : DemandPagedListActivity("浏览记录") {
    override fun page(startIndex: Int) = requester().demandGetWxDemandListByHistory(startIndex, Const.FETCH_SIZE)
}

/** The demands the guide has collected. */
class DemandConcernListActivity : DemandPagedListActivity("我的收藏") {
    override fun page(startIndex: Int) = requester().queryDemandConcernList(startIndex, Const.FETCH_SIZE)
}
