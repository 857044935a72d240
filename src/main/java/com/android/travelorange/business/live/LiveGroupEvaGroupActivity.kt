/*
 * Shows a paged list of evaluations for one live group, taken from a JSON intent extra, in one
 * RecyclerView built from four delegate adapters: a header with a content filter toggle, the
 * evaluation rows, an empty-state view and a load-more footer. Every fetch goes through
 * requestLiveEvaScenicSpotList, which reads the shared fields currentIndex, fetchOver and
 * isContent. Pull-to-refresh and the header toggle set currentIndex to 0 and clear fetchOver
 * before calling it. Scrolling to the bottom sets currentIndex to the number of rows already held.
 * A sequence counter drops responses from superseded requests, so only the latest one writes to
 * the adapters.
 */
package com.android.travelorange.business.live

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.circleCrop
import com.android.travelorange.convertDpToPx
import com.android.travelorange.fromJson
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.load
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.setDrawableLeft
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EvaluationInfo
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.view.recyclerview.adapter.EmptyAdapter
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import kotlinx.android.synthetic.main.live_group_evaluation_activity.*

/**
 * 直播团评价
 */
class LiveGroupEvaGroupActivity : BaseActivity() {
    // Offset sent as the first request argument; 0 means the first page, and it also makes the
    // response replace the rows instead of appending to them.
    var currentIndex = 0
    // Set from hideRefreshing after each successful page; while true, the scroll-to-bottom
    // listener sends no request. Refresh and the header toggle clear it.
    var fetchOver = false

    // Assigned in onCreate before the first request; its groupId is sent with every request.
    lateinit var liveGroupInfo: LiveGroupInfo

    private val liveGroupEvaluationHeadAdapter = LiveGroupEvaluationHeadAdapter()
    private val liveGroupEvaluationAdapter = LiveGroupEvaluationAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()
    private val emptyAdapter = EmptyAdapter()

    // Filter flag sent with each request; the header toggles it between "" and "1", and any other
    // value leaves the toggle without effect.
    var isContent = ""

    // Incremented once per request; each callback compares its captured copy against it.
    private var requestSeq = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_evaluation_activity)

        val json = intent.getStringExtra("liveGroupInfo")
        liveGroupInfo = fromJson(this@LiveGroupEvaGroupActivity, json, LiveGroupInfo::class.java)

        // The list order is the on-screen order: header, rows, empty view, then footer.
        initialAdapter(vRecycler,
            listOf(liveGroupEvaluationHeadAdapter, liveGroupEvaluationAdapter
                , emptyAdapter, loadMoreAdapter))

        // The next page starts after the rows already held, e.g. 20 rows loaded gives a request at
        // offset 20.
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                currentIndex = liveGroupEvaluationAdapter.itemCount
                requestLiveEvaScenicSpotList()
            }
        })
        layRefresh.initialPullEvent(Runnable {
            currentIndex = 0
            fetchOver = false
            requestLiveEvaScenicSpotList()
        }, vRecycler)

        requestLiveEvaScenicSpotList()
    }

    //获取直播团评价列表
    fun requestLiveEvaScenicSpotList() {
        // The footer enters its refreshing state, told whether this is a first-page load.
        loadMoreAdapter.displayRefreshing(currentIndex == 0)
        // seq and reset are captured before the async call, so the callback uses this request's
        // values even if currentIndex changes meanwhile. Example: a scroll request at offset 20
        // gets seq 3, then a pull refresh gets seq 4; when seq 3's response arrives, 3 != 4, so
        // that stale page is not appended to the refreshed list.
        val seq = ++requestSeq
        val reset = currentIndex == 0
        // Arguments are offset, page size, an empty string, the filter flag and the group id.
        requester(this@LiveGroupEvaGroupActivity).liveEvaGroupList(currentIndex, Const.FETCH_SIZE, "", isContent, liveGroupInfo.groupId)
            .requestSchedulers().attach(this@LiveGroupEvaGroupActivity)
            .subscribe(object : SimpleObserver<EvaluationInfo, EvaluationInfo>() {
                override fun onSuccess(o: EvaluationInfo) {
                    // Only the most recent request updates the list.
                    if (seq != requestSeq) return
                    liveGroupEvaluationAdapter.append(o.evaluation, reset)
                    // The empty view is shown only when no rows remain after this page was
                    // applied.
                    emptyAdapter.contentVisibility(if (liveGroupEvaluationAdapter.itemCount == 0) View.VISIBLE else View.GONE, 0, 0xFFF0EFF5.toInt())
                    // hideRefreshing gets the total row count and this page's size, and its result
                    // decides whether later scrolls fetch more.
                    fetchOver = loadMoreAdapter.hideRefreshing(liveGroupEvaluationAdapter.itemCount, o.evaluation.size)
                }
            }
                .ui(ReqUi().pull(layRefresh)))
    }

    // Inner so its holder can read and change the activity's isContent, currentIndex and
    // fetchOver.
    inner class LiveGroupEvaluationHeadAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        var count = 0

        fun set(c: Int) {
            count = c
            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.live_group_evaluation_list_head, parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as ViewHolder
            holder.refresh()
        }

        override fun getItemCount(): Int {
            // The header is always exactly one row.
            return 1
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val vMenu: TextView = itemView.findViewById(R.id.vMenu)

            init {
                // A click flips the filter, redraws the checkbox icon, then restarts paging from
                // the first page with fetchOver cleared.
                vMenu.setOnClickListener {
                    if (isContent == "") {
                        isContent = "1"
                        refresh()
                        currentIndex = 0
                        fetchOver = false
                        requestLiveEvaScenicSpotList()
                    } else if (isContent == "1") {
                        isContent = ""
                        refresh()
                        currentIndex = 0
                        fetchOver = false
                        requestLiveEvaScenicSpotList()
                    }
                }
            }

            /**
             * Sets the checkbox icon to match isContent; for a value other than "" or "1" the icon
             * is left unchanged.
             */
            fun refresh() {
                if (isContent == "") {
                    vMenu.setDrawableLeft(R.mipmap.checkbox_normal2)
                } else if (isContent == "1") {
                    vMenu.setDrawableLeft(R.mipmap.checkbox_selected2)
                }
            }
        }
    }

    // Holds the evaluation rows; it reads no activity state and gets data only through append.
    class LiveGroupEvaluationAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        val dataList = mutableListOf<EvaluationInfo>()

        /**
         * With reset the rows are replaced and the whole adapter is redrawn; otherwise the page is
         * added at the end and only that range is announced. Example: 20 rows plus a page of 10
         * notifies 10 items inserted at position 20. An empty page notifies a range of size 0.
         */
        fun append(sourceList: List<EvaluationInfo>, reset: Boolean) {
            if (reset) {
                dataList.clear()
                dataList.addAll(sourceList)
                notifyDataSetChanged()
            } else {
                dataList.addAll(sourceList)
                notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
            }
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.live_group_eva_group_list_content, parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as ViewHolder
            // position is relative to this adapter, since the delegate adapter offsets past the
            // header.
            holder.refresh(dataList[position])
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vAvatar: ImageView = itemView.findViewById(R.id.vAvatar)
            private val vDisplayName: TextView = itemView.findViewById(R.id.vDisplayName)
            private val vTime: TextView = itemView.findViewById(R.id.vTime)
            private val layScore: ScoreView4 = itemView.findViewById(R.id.layScore)
            private val layScore2: ScoreView4 = itemView.findViewById(R.id.layScore2)
            private val vFeature: TagFlowLayout = itemView.findViewById(R.id.vFeature)
            private val vInfo: TextView = itemView.findViewById(R.id.vInfo)

            /**
             * Keeps the item last bound to this holder.
             */
            private lateinit var ei: EvaluationInfo

            /**
             * Reused for every row this holder shows, and rebuilt on each bind.
             */
            private val evaluationTags = mutableListOf<String>()

            fun refresh(evaluationInfo: EvaluationInfo) {
                ei = evaluationInfo

                with(ei) {
                    // Name and avatar are set when userObj is present, and cleared otherwise.
                    if (userObj == null) {
                        vDisplayName.text = ""
                        vAvatar.load(null, circleCrop())
                    }
                    userObj?.run {
                        vDisplayName.text = displayName()
                        vAvatar.load(icon, circleCrop())
                    }
                    vTime.text = "${evaTime.secondsDayTimeInfo()} 评价"
                    // Missing scores are shown as 0.
                    layScore.set(abilityScore ?: 0f)
                    layScore2.set(serverScore ?: 0f)
                    // Cleared first because holders are recycled, so tags from an earlier row must
                    // not carry over; only non-null, non-empty labels are kept.
                    evaluationTags.clear()
                    evaLabel?.forEach { evaluationTag ->
                        evaluationTag.label?.let {
                            if (it.isNotEmpty()) evaluationTags.add(it)
                        }
                    }
                    // Must run after evaluationTags is filled, because the new tag adapter is
                    // built over that list.
                    resetFeature()
                    // The text view is hidden when the content is null or empty, so an empty block
                    // does not take up space.
                    if (evaContent.isNullOrEmpty()) {
                        vInfo.visibility = View.GONE
                    } else {
                        vInfo.text = evaContent
                        vInfo.visibility = View.VISIBLE
                    }
                }
            }

            private fun resetFeature() {
                // A fresh TagAdapter is set on each bind; the dp sizes are converted once per
                // adapter, not once per tag.
                vFeature.adapter = object : TagAdapter<String>(evaluationTags) {
                    val padding = convertDpToPx(3f)
                    val minWidth = convertDpToPx(50f)
                    val minHeight = convertDpToPx(15f)

                    override fun getView(parent: FlowLayout, position: Int, s: String): View? {
                        // The view is inflated with no parent, so layout params are set on it
                        // explicitly in the next line.
                        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.flow_layout_tag_content, null)
                        itemView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        val vText: TextView = itemView.findViewById(R.id.vText)
                        vText.textSize = 12f
                        vText.text = s
                        vText.setPadding(padding, 0, padding, 0)
                        vText.minWidth = minWidth
                        vText.minHeight = minHeight
                        vText.gravity = Gravity.CENTER
                        vText.setTextColor(0xFF09AABC.toInt())
                        vText.setBackgroundResource(R.drawable.b_blue_09aabc_stroke_2_round_shape)
                        return itemView
                    }
                }
            }
        }
    }
}
