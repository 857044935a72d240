/*
 * Shows a paged list of earnings records for one live group whose data arrives as a JSON extra.
 * The first load, pull-to-refresh and scrolling to the bottom all go through
 * requestLiveGroupEarningList, which uses currentIndex as the request offset. Refresh resets that
 * offset to 0 and clears fetchOver. Scrolling sets it to the number of rows already loaded. Each
 * page goes into LiveGroupProfitAdapter, which is followed by a LoadMoreAdapter footer. The
 * footer's hideRefreshing result sets fetchOver, and that flag stops further page requests until
 * the next refresh.
 */
package com.android.travelorange.business.live

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.LiveProfitInfo
import com.android.travelorange.circleCrop
import com.android.travelorange.fromJson
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.load
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.setDrawableRight
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.android.travelorange.zeroTrim
import kotlinx.android.synthetic.main.live_group_profit_activity.*

class LiveGroupProfitActivity : BaseActivity() {

    // Parsed in onCreate from the "liveGroupInfo" extra; only groupId is read here.
    private lateinit var liveGroupInfo: LiveGroupInfo
    // Offset of the next request; 0 marks a first page that replaces the list.
    private var currentIndex: Int = 0
    // Set after each page from hideRefreshing; while it is true, reaching the bottom sends no
    // request.
    private var fetchOver: Boolean = false
    private val liveGroupProfitAdapter = LiveGroupProfitAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_profit_activity)
        liveGroupInfo = fromJson(intent.getStringExtra("liveGroupInfo"), LiveGroupInfo::class.java)
        // Rows come first and the load-more footer follows them in the same RecyclerView.
        vRecycler.initialAdapter(listOf(liveGroupProfitAdapter, loadMoreAdapter))
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                // The loaded row count is the next offset: after two pages of FETCH_SIZE rows, the
                // third page starts at 2 * FETCH_SIZE.
                currentIndex = liveGroupProfitAdapter.itemCount
                requestLiveGroupEarningList()
            }
        })
        layRefresh.initialPullEvent(Runnable {
            fetchOver = false
            currentIndex = 0
            requestLiveGroupEarningList()
        }, vRecycler)
        requestLiveGroupEarningList()
    }

    private fun requestLiveGroupEarningList() {
        // Copied because a refresh or scroll can change currentIndex before this response comes
        // back.
        val requestIndex = currentIndex
        loadMoreAdapter.displayRefreshing(currentIndex == 0)
        requester().liveGroupProfitList(currentIndex, Const.FETCH_SIZE, liveGroupInfo.groupId)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<LiveProfitInfo, LiveProfitInfo>() {
                    override fun onSuccess(o: LiveProfitInfo) {
                        // The offset captured when the request was sent decides whether
                        // this page replaces or extends the list.
                        liveGroupProfitAdapter.append(o.profitList, requestIndex == 0)
                        // The empty view appears whenever no rows remain after applying the page,
                        // including a refresh that returns nothing.
                        layEmpty.visibility = if (liveGroupProfitAdapter.itemCount < 1) View.VISIBLE else View.GONE
                        // hideRefreshing gets the total row count and this page's size, and its
                        // boolean becomes fetchOver.
                        fetchOver = loadMoreAdapter.hideRefreshing(liveGroupProfitAdapter.itemCount, o.profitList.size)
                    }
                }.ui(ReqUi().pull(layRefresh)))
    }

    class LiveGroupProfitAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        val dataList = mutableListOf<LiveProfitInfo>()

        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        /**
         * reset clears the list and redraws everything; otherwise rows are added at the end, e.g.
         * 20 existing plus 10 new gives 30 rows and an insertion of 10 at position 20.
         */
        fun append(sourceList: List<LiveProfitInfo>, reset: Boolean) {
            if (reset) {
                dataList.clear()
                dataList.addAll(sourceList)
                notifyDataSetChanged()
            } else {
                dataList.addAll(sourceList)
                // the new items start right after the previous last item
                notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.live_group_profit_list_content, parent, false)
            return ViewHolder(itemView)
        }

        /**
         * The cast holds because onCreateViewHolder only creates this ViewHolder type.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(dataList[position])
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val vAvatar = itemView.findViewById<ImageView>(R.id.vAvatar)
            val vTitle = itemView.findViewById<TextView>(R.id.vTitle)
            val vInfo = itemView.findViewById<TextView>(R.id.vInfo)
            val vTime = itemView.findViewById<TextView>(R.id.vTime)
            val vPrice = itemView.findViewById<TextView>(R.id.vPrice)
            /**
             * Set at the start of refresh to the record currently bound to this row.
             */
            lateinit var lpi: LiveProfitInfo

            /**
             * type 1 and type 2 each put a different tip icon right of the name, and any other
             * type clears it. orderType 1 lists the gift name and count, 2 and 3 give the two
             * paid-join messages, and other values leave the line blank.
             */
            fun refresh(liveProfitInfo: LiveProfitInfo) {
                this.lpi = liveProfitInfo
                lpi.let {
                    vAvatar.load(it.visitorObj?.icon, circleCrop(it))
                    vTitle.text = "${it.visitorObj?.nickName}"
                    when (it.type) {
                        2 -> vTitle.setDrawableRight(R.mipmap.live_tourist_tip2)
                        1 -> vTitle.setDrawableRight(R.mipmap.live_group_tip2)
                        else -> vTitle.setDrawableRight(null)
                    }
                    if (it.orderType == 1) {
                        vInfo.text = "收到TA赠送的" + it.giftObj?.giftName + "*" + it.typeNum
                    } else if (it.orderType == 2) {
                        vInfo.text = "TA通过搜索附近付费加入直播间"
                    } else if (it.orderType == 3) {
                        vInfo.text = "TA通过扫码付费加入直播间"
                    } else {
                        vInfo.text = ""
                    }
                    vTime.text = "${it.createTime.secondsDayTimeInfo()}"
                    // The price is shown after "+ ", passed through zeroTrim.
                    vPrice.text = "+ ${it.obtainPrice.zeroTrim()}"
                }
            }
        }
    }
}
