/*
 * Drives pull-to-refresh for the group list. The pull frame asks checkCanDoRefresh whether a pull
 * may start, then calls onRefreshBegin, which resets the layout's paging state and reloads by
 * type.
 */
package com.android.travelorange.business.group

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import com.android.travelorange.R

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

class GroupListRefreshHandler(private val ptrFrame: PtrFrameLayout,
                              private val layout: GroupListDataLayout,
                              private val context: Context) : PtrHandler {

    override fun onRefreshBegin(frame: PtrFrameLayout?) {
        // Paging restarts at index 0 and the end-of-data flag is cleared before querying, so the
        // first page is fetched again.
        layout.currentIndex = 0
        layout.fetchOver = false
        layout.requestQueryGroupDataListByType()
    }

    override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
        // Checks the RecyclerView with id vRecycler inside the frame instead of the content view
        // passed in.
        return PtrDefaultHandler.checkContentCanBePulledDown(
                frame, ptrFrame.findViewById<RecyclerView>(R.id.vRecycler), header)
    }
}
