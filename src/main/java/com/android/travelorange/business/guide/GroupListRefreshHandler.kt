/*
 * Connects a PtrFrameLayout pull-to-refresh to GuideGroupListActivity. The pull is allowed only
 * when the list is at its top, and each refresh reloads the groups from the first page.
 */
package com.android.travelorange.business.guide

import android.support.v7.widget.RecyclerView
import android.view.View

import com.android.travelorange.R

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

/**
 * 功能描述: 列表下拉刷新控制器
 */
class GroupListRefreshHandler(private val frameLayout: PtrFrameLayout, private val activity: GuideGroupListActivity)
    : PtrHandler {

    /**
     * This checks the RecyclerView found inside frameLayout rather than the content view passed
     * in. The pull starts only when that list cannot scroll further up.
     */
    override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?) =
            PtrDefaultHandler.checkContentCanBePulledDown(frame,
                    frameLayout.findViewById<RecyclerView>(R.id.vRecycler), header)

    /**
     * Paging is reset before the request: index 0 and fetchOver false. This way the request starts
     * at the first page even after loading stopped at the end.
     */
    override fun onRefreshBegin(frame: PtrFrameLayout?) {
        activity.apply {
            currentIndex = 0
            fetchOver = false
            requestQueryGroupDataListByType()
        }
    }
}
