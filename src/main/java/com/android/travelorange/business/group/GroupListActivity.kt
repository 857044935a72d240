/*
 * Lists the current user's groups page by page, appending each reply to a TextRowAdapter. A
 * loading flag keeps only one request in flight, so the first load and fast scroll events cannot
 * ask for the same offset twice. Paging stops after a short page. The empty view shows only when
 * no groups were returned at all.
 */
package com.android.travelorange.business.group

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
import com.android.travelorange.api.resp.GroupInfo
import com.android.travelorange.currUser
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.view.recyclerview.adapter.TextRowAdapter
import kotlinx.android.synthetic.main.demand_list_activity.*

/** 查看日程: the tour groups the guide leads, by their days, paged. */
class GroupListActivity : BaseActivity() {

    // Each row holds the group name, two spaces, then the start and end days in MM-dd joined by "
    // ~ ".
    private val adapter = TextRowAdapter<GroupInfo>({ "${it.groupName}  ${it.startTime.secondsDayTimeInfo("MM-dd")} ~ ${it.endTime.secondsDayTimeInfo("MM-dd")}" })
    private var fetchOver = false
    // True from the moment a request is sent until doOnTerminate, on success or error. While it is
    // true, request returns at once.
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.demand_list_activity)
        layTitle?.title("我的日程")
        vRecycler.layoutManager = LinearLayoutManager(this)
        vRecycler.adapter = adapter
        vRecycler.addScrollToBottomListener(Runnable { if (!fetchOver) request() })
        request()
    }

    private fun request() {
        if (loading) return
        loading = true
        // The offset is the number of rows already shown, so each page starts right after the last
        // shown group.
        requester().queryGroupList(adapter.itemCount, Const.FETCH_SIZE, currUser().userId, 1)
            .requestSchedulers()
            .doOnTerminate { loading = false }
            .attach(this)
            .subscribe(object : SimpleObserver<GroupInfo, GroupInfo>() {
                override fun onSuccess(o: GroupInfo) {
                    // A null groupList counts as an empty page, which sets fetchOver and ends
                    // paging.
                    val page = o.groupList ?: emptyList()
                    adapter.add(page)
                    fetchOver = page.size < Const.FETCH_SIZE
                    vEmpty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                }
            }.ui(ReqUi().toast2()))
    }
}
