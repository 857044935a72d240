/*
 * Shows a paged list of travel agencies for the city passed in the intent. The first page loads in
 * onCreate, and each scroll to the bottom asks for the next page until a short page marks the end.
 * The loading flag stops scroll events from starting overlapping requests. An empty view appears
 * while the adapter holds no rows.
 */
package com.android.travelorange.business.ta

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.TaInfo
import com.android.travelorange.view.recyclerview.adapter.TextRowAdapter
import kotlinx.android.synthetic.main.demand_list_activity.*

/** The travel agencies of a city: extra "locationCity" ("" for everywhere), paged. */
class TaLocationListActivity : BaseActivity() {

    // Row text is the display name, two spaces, then the location, or nothing after the spaces
    // when the location is null.
    private val adapter = TextRowAdapter<TaInfo>({ "${it.displayName()}  ${it.location ?: ""}" })
    // Set from the last page's size; once true, scroll-to-bottom callbacks stop requesting.
    private var fetchOver = false
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.demand_list_activity)
        val city = intent.getStringExtra("locationCity") ?: ""
        layTitle?.title(if (city.isEmpty()) "旅行社" else "${city}的旅行社")
        vRecycler.layoutManager = LinearLayoutManager(this)
        vRecycler.adapter = adapter
        vRecycler.addScrollToBottomListener(Runnable { if (!fetchOver) request(city) })
        request(city)
    }

    private fun request(city: String) {
        if (loading) return
        loading = true
        // The offset is the number of rows already shown, so after two full pages of FETCH_SIZE
        // rows the next request starts at 2 × FETCH_SIZE. doOnTerminate clears loading on success
        // or error, so a failed page can be asked for again on the next scroll.
        requester().taListByPlace(adapter.itemCount, Const.FETCH_SIZE, city)
            .requestSchedulers()
            .doOnTerminate { loading = false }
            .attach(this)
            .subscribe(object : SimpleObserver<TaInfo, TaInfo>() {
                override fun onSuccess(o: TaInfo) {
                    val page = o.taList ?: emptyList()
                    adapter.add(page)
                    // A page shorter than FETCH_SIZE, including a null or empty list, ends paging.
                    // If the last page is exactly full, one more request is still made, and it
                    // returns nothing.
                    fetchOver = page.size < Const.FETCH_SIZE
                    vEmpty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                }
            }.ui(ReqUi().toast2()))
    }
}
