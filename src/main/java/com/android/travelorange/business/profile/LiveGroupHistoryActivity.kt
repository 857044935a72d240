/*
 * Shows the user's past live groups as a paged list that grows as the user scrolls and resets on
 * pull-to-refresh. Each request asks for Const.FETCH_SIZE items starting at currentIndex. That
 * index is 0 for the first load or a refresh, and the adapter's current item count for a scroll
 * load. The result is appended to LiveGroupHistoryAdapter, or replaces its contents when the
 * request began at 0. LoadMoreAdapter's hideRefreshing reports whether fetching is over, and that
 * blocks further scroll loads until a refresh clears the flag. Tapping a row opens
 * LiveGroupActivity for that group.
 */
package com.android.travelorange.business.profile

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.business.live.LiveGroupActivity
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import `in`.srain.cube.views.ptr.PtrFrameLayout

class LiveGroupHistoryActivity : BaseActivity() {
    /**
     * Offset of the next page, taken from the adapter's item count after the rows already loaded.
     */
    private var currentIndex = 0
    private val loadMoreAdapter = LoadMoreAdapter()
    private val liveGroupHistoryAdapter = LiveGroupHistoryAdapter()
    /**
     * Set from hideRefreshing after each response; while true, scroll-to-bottom events do not
     * start new requests.
     */
    private var fetchOver = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_history_activity)
        initialAdapter(findViewById(R.id.vRecycler), listOf(liveGroupHistoryAdapter, loadMoreAdapter))
        addScrollToBottomListener(findViewById(R.id.vRecycler)) {
            if (!fetchOver) {
                // The next page starts right after the rows already shown; for example, 20 loaded
                // rows give an offset of 20.
                currentIndex = liveGroupHistoryAdapter.itemCount
                requestLiveGroupHistoryList()
            }
        }

        findViewById<PtrFrameLayout>(R.id.layRefresh).initialPullEvent({
            // A refresh starts again at offset 0, which makes the response replace the list, and
            // it clears fetchOver so paging can continue.
            currentIndex = 0
            fetchOver = false
            requestLiveGroupHistoryList()
        }, findViewById(R.id.vRecycler))

        requestLiveGroupHistoryList()
    }

    private fun requestLiveGroupHistoryList() {
        // The offset is captured at send time, so the response decides between replace and append
        // by what it asked for, even if currentIndex changes before it returns.
        val requestIndex = currentIndex
        loadMoreAdapter.displayRefreshing(currentIndex == 0)
        requester(this).liveGroupHistoryList(currentIndex, Const.FETCH_SIZE).requestSchedulers().attach(this).subscribe(object : SimpleObserver<LiveGroupInfo, LiveGroupInfo>() {
            override fun onSuccess(o: LiveGroupInfo) {
                // A null groupList counts as an empty page.
                liveGroupHistoryAdapter.append(o.groupList ?: mutableListOf(), requestIndex == 0)
                // The empty-state layout appears only when no rows are loaded at all, not when
                // only the last page is empty.
                findViewById<LinearLayout>(R.id.layEmpty).visibility = if (liveGroupHistoryAdapter.itemCount < 1) View.VISIBLE else View.GONE
                fetchOver = loadMoreAdapter.hideRefreshing(liveGroupHistoryAdapter.itemCount, o.groupList?.size ?: 0)
            }
        }.ui(ReqUi().pull(findViewById(R.id.layRefresh))))
    }

    class LiveGroupHistoryAdapter:DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        private val dataList = mutableListOf<LiveGroupInfo>()

        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        /**
         * With reset, the whole list is replaced and redrawn. Otherwise only the new range is
         * announced; for example, 20 existing rows plus 10 new ones give
         * notifyItemRangeInserted(20, 10).
         */
        fun append(sourceList: List<LiveGroupInfo>, reset: Boolean) {
            if (reset) {
                dataList.clear()
                dataList.addAll(sourceList)
                notifyDataSetChanged()
            } else {
                dataList.addAll(sourceList)
                notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.live_group_history_list_content, parent, false)
            return NoticeViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as NoticeViewHolder).refresh(dataList[position])
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * The click listener is attached once per view holder and reads lgi at click time, so it
         * always opens the group that was bound last.
         */
        inner class NoticeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val vInfo = itemView.findViewById<TextView>(R.id.vInfo)
            val vTitle = itemView.findViewById<TextView>(R.id.vTitle)

            /**
             * Set by refresh during binding, which happens before the row can be shown and
             * clicked.
             */
            lateinit var lgi: LiveGroupInfo

            init {
                itemView.setOnClickListener {
                    itemView.startActivity(LiveGroupActivity::class.java, mapOf("liveGroupId" to lgi.groupId))
                }
            }

            fun refresh(liveGroupInfo: LiveGroupInfo) {
                lgi = liveGroupInfo
                with(lgi) {
                    vTitle.text = "$groupName"
                    // The info text has two lines: the creation time and member count, then the
                    // totals for gifts and earnings.
                    vInfo.text = "${createTime.secondsDayTimeInfo()}建团，${groupUserCount}个团员\n累计礼物${receiveGifts}件，总收益${obtainPrice}元"
                }
            }
        }
    }
}
