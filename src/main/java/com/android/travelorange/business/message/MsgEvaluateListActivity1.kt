/*
 * Shows a paged list of trip-evaluation messages in a RecyclerView built from two chained delegate
 * adapters: the message rows, then a load-more footer. onCreate wires scroll-to-bottom and
 * pull-to-refresh to the single request method and starts the first load. Each response either
 * replaces or extends the row list, depending on the start index it was sent with. currentIndex
 * and fetchOver are the paging state shared by those triggers and the response callback. Each row
 * binds a MsgEvaInfo, choosing a two-score or one-score layout by message type and rebuilding a
 * tag flow from its labels.
 */
package com.android.travelorange.business.message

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
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.circleCrop
import com.android.travelorange.convertDpToPx
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.load
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.MsgEvaInfo
import com.android.travelorange.business.live.ScoreView4
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.guide_evaluation_group_list_content.view.*
import kotlinx.android.synthetic.main.msg_evaluate_list_activity.*

/**
 * 消息 - 行程评价列表
 */
@Suppress("CascadeIf")
class MsgEvaluateListActivity1 : BaseActivity() {
    // Holds the loaded rows; it is listed first in initialAdapter, so the load-more footer is
    // placed after them.
    private val msgEvaluateAdapter = MsgEvaAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()

    // Start offset for the next request; 0 means a fresh load whose result replaces the list.
    private var currentIndex: Int = 0
    // Set from the footer after each page; while true, reaching the bottom sends no request, and
    // only pull-to-refresh clears it.
    private var fetchOver: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setAnalyticsPageName("消息(行程评价)")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.msg_evaluate_list_activity)

        vRecycler.initialAdapter(listOf(msgEvaluateAdapter, loadMoreAdapter))
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                // The next page starts after the rows already shown: with 20 rows bound, the
                // request asks from index 20.
                currentIndex = msgEvaluateAdapter.itemCount
                requestQueryMsgEvaluationList()
            }
        })

        // Pull-to-refresh restarts paging from the first item and re-enables loading more.
        layRefresh.initialPullEvent(Runnable {
            currentIndex = 0
            fetchOver = false

            requestQueryMsgEvaluationList()
        }, vRecycler)

        // Initial load with currentIndex 0, so its result goes through set and replaces the empty
        // list.
        requestQueryMsgEvaluationList()
    }

    private fun requestQueryMsgEvaluationList() {
        // Each request fetches one page of Const.FETCH_SIZE items starting at currentIndex.
        val requestIndex = currentIndex
        requester().queryMsgEvaluationListNew(currentIndex, Const.FETCH_SIZE)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<List<MsgEvaInfo>, MsgEvaInfo>() {
                    override fun onSuccess(o: List<MsgEvaInfo>) {
                        // Uses the index captured when the request was sent rather than
                        // currentIndex, which a refresh or scroll may have changed meanwhile; a
                        // page requested from index 0 replaces the list, and any other page
                        // appends.
                        if (requestIndex == 0) {
                            msgEvaluateAdapter.set(o)
                        } else {
                            msgEvaluateAdapter.add(o)
                        }

                        // The empty view shows only when no rows remain after this page, for
                        // example when a refresh returns an empty list.
                        layEmpty.visibility = if (msgEvaluateAdapter.itemCount < 1) View.VISIBLE else View.GONE

                        // The footer receives the total row count and this page's size; its result
                        // decides whether later scroll-to-bottom events still load.
                        fetchOver = loadMoreAdapter.hideRefreshing(msgEvaluateAdapter.itemCount, o.size)
                    }
                }.ui(ReqUi().pull(layRefresh)))
    }

    // Row adapter for the delegate layout; it owns dataList and changes it only through set and
    // add, so the change notifications match the data.
    class MsgEvaAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val layoutHelper = LinearLayoutHelper()
        val dataList = ArrayList<MsgEvaInfo>()

        /**
         * Replaces every row and redraws the whole section; used for pages requested from index 0.
         */
        fun set(orangeList: List<MsgEvaInfo>) {
            dataList.clear()
            dataList.addAll(orangeList)

            notifyDataSetChanged()
        }

        fun add(sourceList: List<MsgEvaInfo>) {
            dataList.addAll(sourceList)

            // The inserted range begins at the old size: with 20 rows and 10 new ones, size
            // becomes 30 and items 20 to 29 are announced; an empty page announces zero items.
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
        }

        override fun onCreateLayoutHelper() = layoutHelper

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
                = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.guide_evaluation_group_list_content, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder creates only this ViewHolder type.
            @Suppress("NAME_SHADOWING")
            val holder = holder as ViewHolder

            val data = dataList[position]
            holder.refresh(data, position)
        }

        override fun getItemCount() = dataList.size

        /**
         * Looks up the row's child views once and rebinds them for whichever message the recycler
         * assigns to this holder.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vAvatar: ImageView = itemView.vAvatar
            private val vDisplayName: TextView = itemView.vDisplayName
            private val vTime: TextView = itemView.vTime
            private val vGroupName: TextView = itemView.vGroupName
            private val layScore: ScoreView4 = itemView.layScore
            private val vScoreTip: TextView = itemView.vScoreTip
            private val layScore2: ScoreView4 = itemView.layScore2
            private val vScoreTip2: TextView = itemView.vScoreTip2
            private val vFeature: TagFlowLayout = itemView.layTag
            private val vInfo: TextView = itemView.vInfo

            /**
             * Reused across binds; refresh clears it before refilling, so labels from a recycled
             * row do not carry over.
             */
            private val evaluationTags = ArrayList<String>()

            /**
             * Adapter position of the last bound item, or -1 before the first bind.
             */
            var pos = -1
            private lateinit var mei: MsgEvaInfo

            fun refresh(msgEvaInfo: MsgEvaInfo, position: Int) {
                mei = msgEvaInfo
                pos = position

                vAvatar.load(mei.evaInfo.userObj?.icon, circleCrop())
                vDisplayName.text = mei.evaInfo.userObj?.displayName() ?: "未知用户"
                vTime.text = "" + secondsDayTimeInfo(mei.evaInfo.evaTime)

                // 6：团行程评价（综合能力 + 服务）；7：景点讲解评价
                if (mei.messageType == 6) {
                    vGroupName.text = "" + mei.evaInfo.groupObj?.groupName
                    vScoreTip.text = "综合能力"
                    // Missing ability and service scores are shown as 0.
                    layScore.set(mei.evaInfo.abilityScore ?: 0.0f)

                    layScore2.set(mei.evaInfo.serverScore ?: 0.0f)
                    vScoreTip2.visibility = View.VISIBLE
                    layScore2.visibility = View.VISIBLE
                } else if (mei.messageType == 7) {
                    vGroupName.text = "[" + mei.evaInfo.sightObj?.cityName + "] " + mei.evaInfo.sightObj?.sightName
                    layScore.set(mei.evaInfo.evaScore)
                    vScoreTip.text = "讲解评价"
                    // The one-score layout hides the second score row, which an earlier type-6
                    // bind on this recycled holder may have made visible.
                    vScoreTip2.visibility = View.GONE
                    layScore2.visibility = View.GONE
                }

                evaluationTags.clear()
                mei.evaInfo.evaLabel?.forEach {
                    // Null or empty labels are skipped, so no blank tag is drawn.
                    if (!it.label.isNullOrEmpty()) {
                        evaluationTags.add(it.label!!)
                    }
                }
                // A new TagAdapter is set on every bind so that the flow layout redraws from the
                // refilled list.
                resetFeature()

                vInfo.text = mei.evaInfo.evaContent
            }

            private fun resetFeature() {
                vFeature.adapter = object : TagAdapter<String>(evaluationTags) {
                    // Sizes are converted from dp once per adapter instead of once per tag view.
                    val padding = convertDpToPx(3f)
                    val minWidth = convertDpToPx(50f)
                    val minHeight = convertDpToPx(15f)

                    override fun getView(parent: FlowLayout, position: Int, s: String): View? {
                        val view = LayoutInflater.from(parent.context).inflate(R.layout.flow_layout_tag_content, null)
                        // The view is inflated without a parent, so its layout params are set here
                        // to wrap the text.
                        view.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)

                        val text = view.findViewById<TextView>(R.id.vText)
                        text.textSize = 12f
                        text.text = s
                        text.setPadding(padding, 0, padding, 0)
                        text.minWidth = minWidth
                        text.minHeight = minHeight
                        text.gravity = Gravity.CENTER
                        text.setTextColor(0xFF09AABC.toInt())
                        text.setBackgroundResource(R.drawable.b_blue_09aabc_stroke_2_round_shape)

                        return view
                    }
                }
            }
        }
    }
}
