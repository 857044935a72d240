/*
 * Pages the groups a guide led into GroupAdapter, above a LoadMoreAdapter footer, asking
 * queryGroupList for rows from currentIndex in steps of Const.FETCH_SIZE. currentIndex moves
 * forward by each reply's page size. fetchOver, taken from hideRefreshing, stops further loads
 * when the bottom is reached. The pull frame gets the default header from PtrHeaderHelper and a
 * GroupListRefreshHandler that is given this activity; requestQueryGroupDataListByType and the
 * paging fields are public.
 */
package com.android.travelorange.business.guide

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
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
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.fromJson
import com.android.travelorange.initialAdapter
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import `in`.srain.cube.views.ptr.PtrFrameLayout

/**
 * The groups a guide led (the extra guideInfo, JSON of the guide), a page at a time: pull to
 * reload, scroll to the end for more.
 */
class GuideGroupListActivity : BaseActivity() {

    /**
     * Next offset. It grows only in onSuccess, by the page size received, so a failed request
     * leaves the offset where it was for the next try.
     */
    var currentIndex = 0
    /**
     * While it is true, reaching the bottom loads nothing.
     */
    var fetchOver = false
    private lateinit var gi: GuideInfo
    private val groupAdapter = GroupAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide_group_list_activity)

        gi = fromJson(intent.getStringExtra("guideInfo"), GuideInfo::class.java)
        layTitle?.vTitle?.text = "${gi.displayName(12)}的带团行程"
        val vRecycler = findViewById<RecyclerView>(R.id.vRecycler)
        vRecycler.initialAdapter(listOf(groupAdapter, loadMoreAdapter))
        vRecycler.addScrollToBottomListener(Runnable {
            // Nothing is moved here; the reply advances currentIndex.
            if (!fetchOver) requestQueryGroupDataListByType()
        })
        val layRefresh = findViewById<PtrFrameLayout>(R.id.layRefresh)
        PtrHeaderHelper.initDefault(this, layRefresh)
        layRefresh.setPtrHandler(GroupListRefreshHandler(layRefresh, this))
        requestQueryGroupDataListByType()
    }

    fun requestQueryGroupDataListByType() {
        // True only for the first page.
        loadMoreAdapter.displayRefreshing(currentIndex == 0)
        requester(this).queryGroupList(currentIndex, Const.FETCH_SIZE, gi.userId, 0).requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<GroupInfo, GroupInfo>() {
                    override fun onSuccess(o: GroupInfo) {
                        // A null groupList counts as an empty page.
                        val page = o.groupList.orEmpty()
                        // Example: a first reply of 20 groups clears the list, adds 20 and moves
                        // currentIndex to 20; the next request asks from 20 and appends.
                        if (currentIndex == 0) groupAdapter.dataList.clear()
                        groupAdapter.dataList.addAll(page)
                        groupAdapter.notifyDataSetChanged()
                        currentIndex += page.size
                        // hideRefreshing gets the total held and this page's size, and its result
                        // becomes fetchOver.
                        fetchOver = loadMoreAdapter.hideRefreshing(groupAdapter.itemCount, page.size)
                        // The empty view shows only when no group has been loaded at all.
                        findViewById<View>(R.id.layEmpty).visibility = if (groupAdapter.itemCount == 0) View.VISIBLE else View.GONE
                    }
                }.ui(ReqUi().pull(findViewById(R.id.layRefresh)).toast2()))
    }

    class GroupAdapter : DelegateAdapter.Adapter<GroupAdapter.ViewHolder>() {
        /**
         * Public and changed directly by the activity, which calls notifyDataSetChanged itself
         * after each change.
         */
        val dataList = mutableListOf<GroupInfo>()

        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        override fun getItemCount() = dataList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.guide_group_list_item, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val g = dataList[position]
            holder.itemView.findViewById<TextView>(R.id.vGroupName).text = g.groupName
            // Shows the group's first and last days as yyyy-MM-dd ~ yyyy-MM-dd.
            holder.itemView.findViewById<TextView>(R.id.vTime).text =
                    "${g.startTime.secondsDayTimeInfo("yyyy-MM-dd")} ~ ${g.endTime.secondsDayTimeInfo("yyyy-MM-dd")}"
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
