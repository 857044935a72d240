/*
 * Shows one member type of a live group as a paged list with pull to refresh, and opens a member's
 * card on tap. The owner must set liveGroupInfo and then call requestMemberList with the type;
 * scrolling to the end and pulling reuse that type. currentIndex tracks the start of the next
 * request, and fetchOver stops paging once hideRefreshing reports the end. MemberAdapter holds the
 * rows and passes the tapped member and the group to LiveMemberInfoActivity.
 */
package com.android.travelorange.business.live

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.TouristInfo
import com.android.travelorange.circleCrop
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.load
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import kotlinx.android.synthetic.main.refresh_list_layout.view.*

/**
 * One page of the group's members (type 1 团员, 2 散客), paged; a row opens the member's card
 * (LiveMemberInfoActivity).
 */
class LiveGroupMemberLayout(context: Context) : FrameLayout(context) {

    // Must be set before any request or row tap, since both read it.
    lateinit var liveGroupInfo: LiveGroupInfo
    // The last type requested; scrolling and pulling repeat it.
    private var type = 1
    private var currentIndex = 0
    private var fetchOver = false
    private val memberAdapter = MemberAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()

    init {
        LayoutInflater.from(context).inflate(R.layout.refresh_list_layout, this)
        vRecycler.initialAdapter(listOf(memberAdapter, loadMoreAdapter))
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                // The next page starts after the rows already loaded.
                currentIndex = memberAdapter.itemCount
                requestMemberList(type)
            }
        })
        // A pull reloads from 0 with the current type.
        layRefresh.initialPullEvent(Runnable { requestMemberList(type, 0) }, vRecycler)
    }

    // index defaults to currentIndex, so a call without it continues where paging left off. Index
    // 0 resets fetchOver, and its response replaces the rows.
    fun requestMemberList(type: Int, index: Int = currentIndex) {
        this.type = type
        currentIndex = index
        if (index == 0) fetchOver = false
        loadMoreAdapter.displayRefreshing(currentIndex == 0)
        requester().liveGroupUserList(currentIndex, Const.FETCH_SIZE, liveGroupInfo.groupId, type)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<TouristInfo, TouristInfo>() {
                    override fun onSuccess(o: TouristInfo) {
                        // Uses the captured index, not currentIndex, so a later call can't turn
                        // this response from a replace into an append.
                        memberAdapter.append(o.userList, index == 0)
                        // layEmpty shows when the list holds no rows after this response.
                        layEmpty.visibility = if (memberAdapter.itemCount < 1) View.VISIBLE else View.GONE
                        fetchOver = loadMoreAdapter.hideRefreshing(memberAdapter.itemCount, o.userList.size)
                    }
                }.ui(ReqUi().pull(layRefresh)))
    }

    // An inner class, so row taps can read the layout's liveGroupInfo.
    inner class MemberAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val dataList = ArrayList<TouristInfo>()

        /**
         * reset clears the old rows first; the whole list is redrawn either way.
         */
        fun append(sourceList: List<TouristInfo>, reset: Boolean) {
            if (reset) dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        /**
         * vlayout lays these rows out as a plain vertical list.
         */
        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        override fun getItemCount() = dataList.size

        /**
         * A bare holder: views are looked up by id at each bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.live_group_member_list_content, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val tourist = dataList[position]
            holder.itemView.findViewById<ImageView>(R.id.vAvatar).load(tourist.icon, circleCrop())
            holder.itemView.findViewById<TextView>(R.id.vTitle).text = tourist.nickName
            // createTime is formatted by secondsDayTimeInfo, then " 加入" is appended.
            holder.itemView.findViewById<TextView>(R.id.vTime).text = "${tourist.createTime.secondsDayTimeInfo()} 加入"
            holder.itemView.setOnClickListener {
                // The member and the group both go as JSON extras.
                startActivity(LiveMemberInfoActivity::class.java, mapOf("touristInfo" to toJson(tourist), "liveGroupInfo" to toJson(liveGroupInfo)))
            }
        }
    }
}
