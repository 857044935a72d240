package com.android.travelorange.view.recyclerview

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/** Paging for lists: tells when a list has been scrolled to its end, or to its top for history. */
object ScrollHelper {

    /** checkLoad's answers: nothing to do, ... */
    const val CHECK_RESULT_NR = 0
    /** ... a load is already pending (its loading row is showing), ... */
    const val CHECK_RESULT_AP = 1
    /** ... or the loading row was just added at the head: fetch more. */
    const val CHECK_RESULT_AH = 2

    interface OnScrollStateChangedListener {
        fun onScrollToBottom()
    }

    interface OnScrollStateChangedListener2 {
        /** The list rests at its top; position is its first row, state the scroll state. */
        fun checkLoad(position: Int, state: Int): Int

        fun fetchMore()
    }

    /** Calls onScrollToBottom each time the list comes to rest with its last row showing. */
    fun init(recyclerView: RecyclerView, layoutManager: LinearLayoutManager?, listener: OnScrollStateChangedListener) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                val manager = layoutManager ?: rv.layoutManager as? LinearLayoutManager ?: return
                val count = rv.adapter?.itemCount ?: 0
                if (newState == RecyclerView.SCROLL_STATE_IDLE && count > 0 && manager.findLastVisibleItemPosition() >= count - 1) {
                    listener.onScrollToBottom()
                }
            }
        })
    }

    /** For a list that loads its history above: asks checkLoad whenever it is at its top. */
    fun init1(recyclerView: RecyclerView, layoutManager: LinearLayoutManager, listener: OnScrollStateChangedListener2) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                if (rv.canScrollVertically(-1)) return
                if (listener.checkLoad(layoutManager.findFirstVisibleItemPosition(), newState) == CHECK_RESULT_AH) {
                    rv.scrollToPosition(0)
                    listener.fetchMore()
                }
            }
        })
    }
}
