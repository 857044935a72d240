/*
 * Searches by a keyword that is fixed when a new search starts. Later pages reuse that keyword, so
 * scrolling continues the same search even if the input has changed since. A new search comes from
 * the keyboard's search action or the search button. It replaces the rows, while scrolling appends
 * them until a short page. The empty view is updated after every reply.
 */
package com.android.travelorange.business.demand

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.DemandInfo
import com.android.travelorange.hideSoftKeyboard
import kotlinx.android.synthetic.main.wx_demand_search_activity.*

/** Searches the WeChat demands by a keyword; a row opens the demand. */
class WxDemandSearchActivity : BaseActivity() {

    private val adapter = DemandAdapter(WxDemandDetailActivity::class.java)
    // Read from the input only when a new search starts. Later pages send this value, not the
    // current text.
    private var keyword = ""
    private var fetchOver = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wx_demand_search_activity)
        vRecycler.layoutManager = LinearLayoutManager(this)
        vRecycler.adapter = adapter
        vRecycler.addScrollToBottomListener(Runnable { if (!fetchOver) search(false) })
        vSearchInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(true)
            // Returning true only for the search action consumes it. Other editor actions fall
            // through to their default handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        vSearch.setOnClickListener { search(true) }
    }

    private fun search(first: Boolean) {
        if (first) {
            // Only trimmed; an empty keyword is still sent.
            keyword = vSearchInput.text.toString().trim()
            hideSoftKeyboard()
        }
        // A new search starts at 0, a further page at the number of rows shown. The nulls are
        // filters this screen leaves out.
        requester().demandGetWxDemandList(if (first) 0 else adapter.itemCount, Const.FETCH_SIZE, keyword, null, null, null, null, null, null, null, null, null, null)
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<DemandInfo.Wrapper, DemandInfo>() {
                override fun onSuccess(o: DemandInfo.Wrapper) {
                    if (first) adapter.set(o.demandList) else adapter.add(o.demandList)
                    fetchOver = o.demandList.size < Const.FETCH_SIZE
                    // The empty view appears only when no rows are shown at all after the reply.
                    vEmpty.visibility = if (adapter.itemCount == 0) android.view.View.VISIBLE else android.view.View.GONE
                }
            }.ui(ReqUi().toast2()))
    }
}
