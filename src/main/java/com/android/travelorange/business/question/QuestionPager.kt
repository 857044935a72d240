/*
 * Drives one paged list. The constructor finds the recycler and the PtrFrameLayout under root and
 * stacks the item adapter above a load-more footer. It then hooks a pull to request(0) and
 * reaching the bottom to request(itemCount). Each successful request maps the answer through rows,
 * replaces or appends items, updates over and toggles the empty view. Nothing loads until a caller
 * invokes request.
 */
package com.android.travelorange.business.question

import android.support.v7.widget.RecyclerView
import android.view.View
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.api.ApiEntity
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import `in`.srain.cube.views.ptr.PtrFrameLayout
import io.reactivex.Observable

/**
 * A paged list of the question screens on a refresh_list_layout under root: fetch(startIndex)
 * asks for a page, rows(answer) takes its items; pulling reloads from the start, scrolling to the
 * end asks for the next page until a short page came.
 */
class QuestionPager<T>(
    private val holder: Any,
    private val root: View,
    val adapter: QuestionTextAdapter<T>,
    private val fetch: (Int) -> Observable<out ApiEntity>,
    private val rows: (Any) -> List<T>
) {
    private val loadMore = LoadMoreAdapter()
    private val ptr = root.findViewById<PtrFrameLayout>(R.id.layRefresh)
    /**
     * Set after each successful page from hideRefreshing's answer. While it is true, reaching the
     * bottom asks for nothing, and it only changes again when some later request succeeds.
     */
    private var over = false

    init {
        val recycler = root.findViewById<RecyclerView>(R.id.vRecycler)
        recycler.initialAdapter(listOf(adapter, loadMore))
        ptr.initialPullEvent(Runnable { request(0) }, recycler)
        // The next page starts at the count already shown; with 20 rows loaded this calls
        // request(20).
        recycler.addScrollToBottomListener(Runnable { if (!over) request(adapter.itemCount) })
    }

    fun request(startIndex: Int) {
        loadMore.displayRefreshing(startIndex == 0)
        // The answer arrives as Any and is cast inside rows, so rows must match what fetch
        // returns.
        fetch(startIndex).requestSchedulers().attach(holder).subscribe(object : SimpleObserver<Any, ApiEntity>() {
            override fun onSuccess(o: Any) {
                val list = rows(o)
                // Index 0 replaces the list, as after a pull, and any other index appends.
                if (startIndex == 0) adapter.set(list) else adapter.add(list)
                // hideRefreshing receives the total row count and this page's size.
                over = loadMore.hideRefreshing(adapter.itemCount, list.size)
                // An empty first page shows layEmpty, and any later row hides it again.
                root.findViewById<View>(R.id.layEmpty).visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        }.ui(ReqUi().pull(ptr).toast2()))
    }
}
