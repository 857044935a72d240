/*
 * Shows a live member's sent gifts as a paged list inside a FrameLayout, with a load-more footer
 * chained after the gift rows in one RecyclerView. requestGiftList stores the group and member,
 * then requests one page of Const.FETCH_SIZE items starting at currentIndex. The response either
 * replaces or extends TouristGiftAdapter, toggles the empty view and updates fetchOver. The
 * scroll-to-bottom listener moves currentIndex to the loaded row count and calls requestGiftList
 * again. A first call to requestGiftList is required, because the listener pages only when lgi and
 * lmi are set.
 */
package com.android.travelorange.business.live

import android.annotation.SuppressLint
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
import com.android.travelorange.circleCrop
import com.android.travelorange.initialAdapter
import com.android.travelorange.load
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.LiveGiftInfo
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.LiveMemberInfo
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import kotlinx.android.synthetic.main.refresh_list_layout.view.*

/**
 *
 * 礼物列表
 */
class LiveMemberGiftListLayout(context: Context)
    : FrameLayout(context)
, LiveMemberInfoPageLayout.ScrollableViewProvider {

    private val touristGiftAdapter = TouristGiftAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()
    // Offset of the next page: 0 for the first page, otherwise the number of rows already loaded.
    private var currentIndex = 0
    // Set from the footer's hideRefreshing result after each response; while true, reaching the
    // bottom requests nothing.
    private var fetchOver = false

    // Last group and member passed to requestGiftList, reused by the scroll listener for later
    // pages.
    var lgi : LiveGroupInfo? = null
    var lmi : LiveMemberInfo? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.refresh_list_layout, this)
        vRecycler.initialAdapter(listOf(touristGiftAdapter, loadMoreAdapter))
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                // The next offset is the row count, so after two pages of 20 the next request
                // starts at 40.
                currentIndex = touristGiftAdapter.itemCount
                // Copied to locals so the null checks smart-cast these mutable properties.
                val tmpLgi = lgi
                val tmpLmi = lmi
                if (tmpLmi != null && tmpLgi != null)
                    requestGiftList(tmpLgi, tmpLmi)
            }
        })
    }

    override fun getScrollableView(): View {
        return vRecycler
    }

    class TouristGiftAdapter: DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        val dataList = mutableListOf<LiveGiftInfo>()

        /**
         * With reset, all rows are replaced and redrawn; otherwise rows go on the end and only the
         * new range is announced, e.g. 20 existing plus 5 new reports an insertion at 20 of 5.
         */
        fun append(sourceList: List<LiveGiftInfo>, reset: Boolean) {
            if (reset) {
                dataList.clear()
                dataList.addAll(sourceList)
                notifyDataSetChanged()
            } else {
                dataList.addAll(sourceList)
                notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
            }
        }

        class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val vInfo: TextView = itemView.findViewById(R.id.vInfo)
            val vPrice: TextView = itemView.findViewById(R.id.vPrice)
            val vTime: TextView = itemView.findViewById(R.id.vTime)
            val vCover: ImageView = itemView.findViewById(R.id.vCover)
            /**
             * Gift last bound to this holder, kept for the run block below.
             */
            lateinit var lgi: LiveGiftInfo

            @SuppressLint("SetTextI18n")
            fun refresh(liveGiftInfo: LiveGiftInfo) {
                lgi = liveGiftInfo
                lgi.run {
                    // Gift name followed by "*" and the count, e.g. a name then "*3".
                    vInfo.text = "$giftName *${typeNum}"
                    vTime.text = "${createTime.secondsDayTimeInfo()}"

                    vCover.load(giftIcon, circleCrop())
                    vPrice.text = "+ ${totalPrice}元"
                }
            }
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.live_member_gift_list_content, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder creates only this ViewHolder type.
            holder as ViewHolder
            holder.refresh(dataList[position])
        }

        override fun getItemCount(): Int = dataList.size
    }

    // Passing reInitial restarts at offset 0, so the response replaces every row instead of
    // appending.
    fun requestGiftList(liveGroupInfo: LiveGroupInfo, liveMemberInfo: LiveMemberInfo, reInitial: Boolean = false) {
        if (reInitial) {
            currentIndex = 0
        }

        this.lmi = liveMemberInfo
        this.lgi = liveGroupInfo

        // Captured now so the response decides reset or append by the offset the request was sent
        // with, even if currentIndex changes before it returns.
        val requestIndex = currentIndex
        loadMoreAdapter.displayRefreshing(currentIndex == 0)
        // Uses the member just stored; userId and type are sent as strings, and Kotlin turns a
        // null there into the text "null".
        requester()
                .liveMemberSentGiftList(liveGroupInfo.groupId, lmi?.userObj?.userId.toString() + "", lmi?.type.toString() + "", currentIndex, Const.FETCH_SIZE)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<LiveGiftInfo, LiveGiftInfo>() {
                    override fun onSuccess(data: LiveGiftInfo) {
                        // The first page replaces the list and later pages append; a null giftList
                        // counts as an empty page.
                        touristGiftAdapter.append(data.giftList ?: mutableListOf(), requestIndex == 0)
                        // The empty layout appears only when no rows at all remain after this
                        // response.
                        layEmpty.visibility = if (touristGiftAdapter.itemCount < 1) View.VISIBLE else View.GONE
                        // The footer gets the total row count and this page's size, and its answer
                        // becomes fetchOver.
                        fetchOver = loadMoreAdapter.hideRefreshing(touristGiftAdapter.itemCount, data.giftList?.size ?: 0)
                    }
                })
    }
}
