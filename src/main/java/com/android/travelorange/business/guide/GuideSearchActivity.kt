/*
 * Searches guides by a typed keyword and lists the matches as text rows. The keyboard's search
 * action and the search button both call search. search hides the keyboard, asks the server for
 * the first page of matches and replaces the list with them. vEmpty is shown when nothing came
 * back.
 */
package com.android.travelorange.business.guide

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.inputmethod.EditorInfo
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.hideSoftKeyboard
import com.android.travelorange.view.recyclerview.adapter.TextRowAdapter
import kotlinx.android.synthetic.main.wx_demand_search_activity.*

/** Searches guides by a keyword (name or place). */
class GuideSearchActivity : BaseActivity() {

    // Each row reads as the guide's display name, two spaces, then the location, or nothing after
    // the spaces when the location is null.
    private val adapter = TextRowAdapter<GuideInfo>({ "${it.displayName()}  ${it.location ?: ""}" })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wx_demand_search_activity)
        layTitle?.title("搜索导游")
        vRecycler.layoutManager = LinearLayoutManager(this)
        vRecycler.adapter = adapter
        vSearchInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search()
            // Returns true only for the search action, so other editor actions keep their default
            // handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        vSearch.setOnClickListener { search() }
    }

    private fun search() {
        hideSoftKeyboard()
        // Only the first page is fetched (start 0, Const.FETCH_SIZE items), and nothing asks for
        // more. The keyword is trimmed, so input of only spaces is sent as an empty string.
        requester().queryGuideListBySearch(0, Const.FETCH_SIZE, vSearchInput.text.toString().trim())
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<GuideInfo, GuideInfo>() {
                override fun onSuccess(o: GuideInfo) {
                    // A null guideList clears the list rather than keeping the previous results.
                    adapter.set(o.guideList ?: emptyList())
                    vEmpty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                }
            }.ui(ReqUi().toast2()))
    }
}
