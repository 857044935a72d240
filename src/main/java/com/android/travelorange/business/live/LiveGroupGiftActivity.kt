/*
 * Builds one scrolling gift screen for a live group out of five vlayout sections. Top to bottom
 * they are a total-value header, a summary list, a two-button sort menu, the paged gift records
 * and a load-more footer. Every load goes through requestLiveGroupGiftList, which sends
 * currentIndex, Const.FETCH_SIZE, sort and the group id, then hands the single response to the
 * header, summary and record adapters. Callers must set currentIndex first, using 0 to replace the
 * records or the current row count to append. requestSeq drops responses from superseded requests,
 * and fetchOver stops scroll-triggered loads.
 */
package com.android.travelorange.business.live

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.circleCrop
import com.android.travelorange.fromJson
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.load
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.zeroTrim
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.LiveGiftInfo
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.binaryfork.spanny.Spanny
import `in`.srain.cube.views.ptr.PtrFrameLayout

class LiveGroupGiftActivity : BaseActivity() {

    /**
     * Holds the paged record rows. With reset it replaces everything; otherwise it adds at the end
     * and notifies only the new range, e.g. 20 rows plus 20 more gives notifyItemRangeInserted(20,
     * 20).
     */
    class LiveGiftAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        val dataList = arrayListOf<LiveGiftInfo>()
        fun append(sourceList: List<LiveGiftInfo>, reset: Boolean) {
            if (reset) {
                dataList.clear()
                dataList.addAll(sourceList)
                notifyDataSetChanged()
            } else {
                // Captured before addAll so the notified range starts at the old size, not the new
                // one.
                val insertPos = dataList.size
                dataList.addAll(sourceList)
                notifyItemRangeInserted(insertPos, sourceList.size)
            }
        }

        /**
         * Returns the same layoutHelper field on every call. The field is set during construction,
         * so it exists before vlayout asks for it.
         */
        override fun onCreateLayoutHelper(): LayoutHelper = layoutHelper

        val layoutHelper = LinearLayoutHelper()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.live_group_gift_list_content, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(dataList[position])
        }

        override fun getItemCount() = dataList.size

        /**
         * Caches the row's views once per holder; refresh rebinds them for whichever record the
         * row now shows.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vTitle = itemView.findViewById<TextView>(R.id.vTitle)
            private val vPrice = itemView.findViewById<TextView>(R.id.vPrice)
            private val vInfo = itemView.findViewById<TextView>(R.id.vInfo)
            private val vAvatar = itemView.findViewById<ImageView>(R.id.vAvatar)
            private val vJoinType = itemView.findViewById<ImageView>(R.id.vJoinType)
            private lateinit var ligi: LiveGiftInfo
            fun refresh(lveGiftInfo: LiveGiftInfo) {
                ligi = lveGiftInfo
                // Type 1 and type 2 each pick their own badge. Any other value uses INVISIBLE,
                // which keeps the badge's space, so text alignment matches rows that do show one.
                if (ligi.type == 1) {
                    vJoinType.visibility = View.VISIBLE
                    vJoinType.setImageResource(R.mipmap.live_group_tip2)
                } else if (ligi.type == 2) {
                    vJoinType.visibility = View.VISIBLE
                    vJoinType.setImageResource(R.mipmap.live_tourist_tip2)
                } else {
                    vJoinType.visibility = View.INVISIBLE
                }
                // The avatar comes from visitorObj, so a record without a visitor passes a null
                // icon to load.
                vAvatar.load(ligi.visitorObj?.icon, circleCrop(ligi))
                vTitle.text = "${ligi.giftObj?.giftName} * ${ligi.typeNum}"
                vPrice.text = "+ ${ligi.totalPrice.zeroTrim()}"
                val info = Spanny()
                info.append("${ligi.createTime.secondsDayTimeInfo()}")
                info.append("\n${ligi.visitorObj?.nickName}")
                // A sight line is added only for a non-zero sightId, so the info text has two or
                // three lines.
                if (ligi.sightId != 0) {
                    info.append("\n[${ligi.sightObj?.cityName}] ${ligi.sightObj?.sightName}")
                }
                vInfo.text = info
            }
        }
    }

    /**
     * A fixed single-row header. setTotalEarning stores the value and forces a rebind, because the
     * row reads total only when bound.
     */
    class LiveGiftTopAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.live_group_gift_list_top, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount() = 1
        var total: String? = null
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh()
        }

        fun setTotalEarning(t: String?) {
            total = t
            notifyDataSetChanged()
        }

        /**
         * Declared inner so refresh reads the enclosing adapter's current total at bind time.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun refresh() {
                vTotal.text = "总价值 ${total.zeroTrim()} 元"
            }

            /**
             * Although written after refresh, this property is initialised in the constructor,
             * before refresh can ever run.
             */
            private val vTotal = itemView.findViewById<TextView>(R.id.vTotal)
        }
    }

    /**
     * Declared inner to the activity so its buttons can read and change the activity's sort and
     * currentIndex and start a new request.
     */
    inner class LiveGiftMenuAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.live_group_gift_list_menu, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount() = 1
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh()
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vMenu1 = itemView.findViewById<TextView>(R.id.vMenu1)
            private val vMenu2 = itemView.findViewById<TextView>(R.id.vMenu2)
            fun refresh() {
                // Only sort == 1 highlights the first button; any other value highlights the
                // second.
                if (sort == 1) {
                    vMenu1.setBackgroundResource(R.drawable.live_group_gift_head_time_selected)
                    vMenu1.setTextColor(0xffffffff.toInt())
                    vMenu2.setBackgroundResource(R.drawable.live_group_gift_head_price_normal)
                    vMenu2.setTextColor(0xff999999.toInt())
                } else {
                    vMenu1.setBackgroundResource(R.drawable.live_group_gift_head_time_normal)
                    vMenu1.setTextColor(0xff999999.toInt())
                    vMenu2.setBackgroundResource(R.drawable.live_group_gift_head_price_selected)
                    vMenu2.setTextColor(0xffffffff.toInt())
                }
            }

            init {
                // sort 1: by time, sort 2: by price
                vMenu1.setOnClickListener {
                    // Tapping the button that is already active does nothing. Switching sets
                    // currentIndex to 0, so the response replaces the rows instead of appending to
                    // them.
                    if (sort != 1) {
                        sort = 1
                        currentIndex = 0
                        requestLiveGroupGiftList()
                    }
                }
                vMenu2.setOnClickListener {
                    if (sort != 2) {
                        sort = 2
                        currentIndex = 0
                        requestLiveGroupGiftList()
                    }
                }
            }
        }

    }

    /**
     * The summary list is replaced wholesale on every response, never paged; a null list clears
     * it.
     */
    class LiveGiftSummaryAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()
        val dataList = arrayListOf<LiveGiftInfo>()

        fun set(sourceList: List<LiveGiftInfo>?) {
            dataList.clear()
            if (sourceList != null) {
                dataList.addAll(sourceList)
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.live_group_gift_list_summary, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(dataList[position])
        }

        override fun getItemCount() = dataList.size

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            lateinit var llgi: LiveGiftInfo
            private val vCover = itemView.findViewById<ImageView>(R.id.vCover)
            private val vTitle = itemView.findViewById<TextView>(R.id.vTitle)
            private val vInfo = itemView.findViewById<TextView>(R.id.vInfo)
            private val vPrice = itemView.findViewById<TextView>(R.id.vPrice)
            fun refresh(liveGiftInfo: LiveGiftInfo) {
                llgi = liveGiftInfo
                // Unlike the record rows, the summary item carries giftIcon and giftName directly
                // rather than through giftObj.
                vCover.load(llgi.giftIcon, circleCrop(llgi))
                vTitle.text = llgi.giftName
                vInfo.text = "${llgi.typeNum}个"
                vPrice.text = "+ ${llgi.totalPrice.zeroTrim()}"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_gift_activity)
        // The refresh container starts hidden; the request's ReqUi receives this same view through
        // pull and fadeIn.
        findViewById<PtrFrameLayout>(R.id.layRefresh).visibility = View.INVISIBLE
        // liveGroupInfo stays null when the extra is missing or empty, and requests then send ""
        // as the group id.
        if (!intent.getStringExtra("liveGroupInfo").isNullOrEmpty()) {
            liveGroupInfo = fromJson(this, intent.getStringExtra("liveGroupInfo"), LiveGroupInfo::class.java)
        }
        // The order of this list fixes the on-screen order of the sections.
        findViewById<RecyclerView>(R.id.vRecycler).initialAdapter(listOf(
            liveGiftTopAdapter,
            liveGiftSummaryAdapter,
            liveGiftMenuAdapter,
            liveGiftAdapter,
            loadMoreAdapter
        ))
        // The next page's offset is the number of records already loaded, e.g. 40 rows gives
        // currentIndex 40. Nothing is requested once fetchOver is true.
        findViewById<RecyclerView>(R.id.vRecycler).addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                currentIndex = liveGiftAdapter.itemCount
                requestLiveGroupGiftList()
            }
        })
        // A pull clears fetchOver and restarts from offset 0, so the response replaces the
        // records.
        findViewById<PtrFrameLayout>(R.id.layRefresh).initialPullEvent(Runnable {
            fetchOver = false
            currentIndex = 0
            requestLiveGroupGiftList()
        }, findViewById(R.id.vRecycler))
        requestLiveGroupGiftList()
    }

    var liveGroupInfo: LiveGroupInfo? = null
    private var currentIndex: Int = 0
    /**
     * Increased on every request; each response compares it with its own captured value.
     */
    private var requestSeq = 0
    private val liveGiftTopAdapter = LiveGiftTopAdapter()
    /**
     * Set from hideRefreshing after each response; while it is true, scroll-to-bottom loads are
     * skipped.
     */
    private var fetchOver = false
    private val liveGiftSummaryAdapter = LiveGiftSummaryAdapter()
    private val liveGiftAdapter = LiveGiftAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()
    private val liveGiftMenuAdapter = LiveGiftMenuAdapter()
    /**
     * 1 sorts by time and 2 by price, as the menu's click handlers show.
     */
    var sort = 1
    fun requestLiveGroupGiftList() {
        // Tells the footer whether this load starts from the first page.
        loadMoreAdapter.displayRefreshing(currentIndex == 0)
        // Each request captures its own number, so the check in onSuccess can tell whether a newer
        // request has started since.
        val seq = ++requestSeq
        requester(this).liveGroupGiftList(currentIndex, Const.FETCH_SIZE, sort, liveGroupInfo?.groupId ?: "")
            .requestSchedulers().attach(this)
            .subscribe(object : SimpleObserver<LiveGiftInfo, LiveGiftInfo>() {
                override fun onSuccess(o: LiveGiftInfo) {
                    // Only the latest request may change the list.
                    if (seq != requestSeq) return
                    // Header, summary and records are all filled from this single response, so
                    // they always match the same sort.
                    liveGiftTopAdapter.setTotalEarning(o.totalMoney)
                    liveGiftSummaryAdapter.set(o.giftCollectList)
                    // A missing giftList counts as empty. On a reset load that clears the records;
                    // on a later page it adds nothing.
                    liveGiftAdapter.append(o.giftList ?: arrayListOf(), currentIndex == 0)
                    // The empty view depends on the total record count after merging, not on the
                    // size of this page.
                    findViewById<LinearLayout>(R.id.layEmpty).visibility =
                            if (liveGiftAdapter.itemCount < 1) View.VISIBLE else View.GONE
                    // hideRefreshing receives both the total row count and this page's size, and
                    // its result decides whether paging stops.
                    fetchOver = loadMoreAdapter.hideRefreshing(liveGiftAdapter.itemCount, o.giftList?.size ?: 0)
                }
            }.ui(ReqUi().pull(findViewById(R.id.layRefresh)).fadeIn(findViewById(R.id.layRefresh))))
    }

}
