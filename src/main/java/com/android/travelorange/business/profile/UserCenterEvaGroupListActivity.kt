/*
 * Shows a paged list of evaluations for the current user in one RecyclerView, built from four
 * stacked delegate adapters: a one-item header, the evaluation rows, an empty placeholder and a
 * load-more footer. The header's two tabs pick the source (selectFrom 1 or 3), and its tags pick a
 * star filter or a "with comment" filter. Every load goes through requestGuideInfoEvaGroupList,
 * where currentIndex 0 means replace the list and any other value means append a page at that
 * offset. Tab clicks, tag clicks and pull-to-refresh all set currentIndex to 0 and clear fetchOver
 * before calling it, and scroll-to-bottom sets currentIndex to the shown row count. listSeq and
 * listLoadedSeq let the code drop replies that belong to a list that has since been reset.
 */
package com.android.travelorange.business.profile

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
import com.android.travelorange.currUser
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.load
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.toJson
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EvaluationInfo
import com.android.travelorange.api.resp.EvaluationStarInfo
import com.android.travelorange.business.live.ScoreView4
import com.android.travelorange.view.recyclerview.adapter.EmptyAdapter
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import `in`.srain.cube.views.ptr.PtrFrameLayout
import kotlinx.android.synthetic.main.user_center_eva_group_list_activity.*

class UserCenterEvaGroupListActivity : BaseActivity() {

    // 导游评价组列表
    private val liveEvaGroupHeadAdapter = LiveEvaGroupHeadAdapter()
    private val liveEvaGroupAdapter = LiveEvaGroupAdapter()
    private val emptyAdapter = EmptyAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()
    // Incremented only when a reset request starts, and captured by each request, so a reply is
    // applied only if no newer reset began after it was sent.
    private var listSeq = 0                                               // 当前列表请求序号
    // Equals listSeq once the reply for the newest reset has been applied; while the two differ,
    // page loads are refused.
    private var listLoadedSeq = 0                                         // 已显示列表的序号
    // Offset of the next page; 0 marks a reset request that replaces the whole list.
    private var currentIndex = 0                                          // 当前加载位置
    // Set from hideRefreshing after each applied reply; while true, scrolling to the bottom sends
    // no request. Every reset path sets it back to false.
    private var fetchOver = false                                         // 没有更多数据
    // Sent to the server as the star filter; the tag click handler sets it from the tag id (id 2
    // gives "5", down to id 6 giving "1").
    private var type = ""                                                 // 星级筛选, 空为全部
    private var isContent = ""                                            //1 只看带评论
    // refresh() styles the tabs only for the values 1 and 3.
    private var selectFrom = 1                                                 // 1 游客评价 3 TA评价
    // Backs the header's filter tags; the ids 1 to 7 drive the filter mapping in the tag click
    // handler. The selected flags are changed in place by clicks, so the selection survives header
    // rebinds, and each click leaves exactly one tag selected.
    private val item = listOf(
            EvaluationStarInfo("全部", 0, 1, true),
            EvaluationStarInfo("五星", 0, 2, false),
            EvaluationStarInfo("四星", 0, 3, false),
            EvaluationStarInfo("三星", 0, 4, false),
            EvaluationStarInfo("二星", 0, 5, false),
            EvaluationStarInfo("一星", 0, 6, false),
            EvaluationStarInfo("带评论", 0, 7, false)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_center_eva_group_list_activity)

        // The list order sets the vertical order on screen: header, rows, empty view, then footer.
        vRecycler.initialAdapter(listOf(liveEvaGroupHeadAdapter, liveEvaGroupAdapter, emptyAdapter, loadMoreAdapter))

        // Requests the next page at an offset equal to the rows already shown; for example, with
        // 20 rows shown, the request asks for rows from offset 20.
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                currentIndex = liveEvaGroupAdapter.itemCount
                requestGuideInfoEvaGroupList()
            }
        })

        // Pull-to-refresh reloads from the start with the current tab and filter kept.
        layRefresh.initialPullEvent(Runnable {
            currentIndex = 0
            fetchOver = false
            requestGuideInfoEvaGroupList()
        }, vRecycler)

        // The first load runs with currentIndex 0, so it counts as a reset and starts sequence 1.
        requestGuideInfoEvaGroupList()
    }

    // 评价列表
    fun requestGuideInfoEvaGroupList() {
        val reset = currentIndex == 0
        // Blocks appending a page while a reset's reply is still pending, so a stale page can't be
        // added to a list that is about to be replaced.
        if (!reset && listLoadedSeq != listSeq) return
        // Example: listSeq is 2, and the user taps "五星", so listSeq becomes 3. A reply still
        // arriving for sequence 2 then fails the check in onSuccess and is dropped.
        if (reset) listSeq++
        val seq = listSeq
        loadMoreAdapter.displayRefreshing(reset)
        // Sends the offset, the page size, a JSON array of the fixed strings "1", "3" and "4", the
        // current user's id, and the star, content and source filters, all as strings.
        requester().guideInfoEvaGroupList(
                currentIndex,
                Const.FETCH_SIZE,
                toJson(listOf("1", "3", "4")),
                "${currUser().userId}",
                "$type",
                "$isContent",
                "$selectFrom"
        ).requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<EvaluationInfo, EvaluationInfo>() {

                    override fun onSuccess(resp: EvaluationInfo) {
                        // The reset flag is taken when the request was sent, and replies for an
                        // outdated list are ignored. A request with currentIndex 0 replaces the
                        // list, and any other response is appended.
                        if (seq != listSeq) return
                        // Marks the current list as loaded, which allows scroll-to-bottom page
                        // requests again.
                        listLoadedSeq = seq
                        liveEvaGroupAdapter.append(
                                resp.evaluation,
                                reset
                        )
                        // The placeholder shows only when the list is still empty after this reply
                        // is applied, for example after a filter that matches nothing.
                        emptyAdapter.contentVisibility(if (liveEvaGroupAdapter.itemCount == 0) View.VISIBLE else View.GONE, 0, 0xFFF0EFF5.toInt())
                        // The row total and this reply's size go to the footer; its result decides
                        // whether later scrolls to the bottom ask for more.
                        fetchOver = loadMoreAdapter.hideRefreshing(liveEvaGroupAdapter.itemCount, resp.evaluation.size)
                    }

                }.ui(ReqUi().pull(layRefresh)))
    }

    // An inner class, so its clicks can change the activity's filter fields and start a reset load
    // directly. It always has exactly one item.
    inner class LiveEvaGroupHeadAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.guide_evaluation_group_list_head, parent, false)
            return ViewHolder(view)
        }

        /**
         * Each bind restyles the tabs and rebuilds the tags from the shared flags, so a rebind
         * shows the current state.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh()
        }

        override fun getItemCount(): Int {
            return 1
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            private val vMenu1 = view.findViewById<TextView>(R.id.vMenu1)
            private val vMenu2 = view.findViewById<TextView>(R.id.vMenu2)
            private val layStar = view.findViewById<TagFlowLayout>(R.id.layStar)

            init {
                // Switching the tab keeps the current star or comment filter, restyles the header,
                // then reloads from offset 0.
                vMenu1.setOnClickListener {
                    selectFrom = 1
                    refresh()
                    currentIndex = 0
                    fetchOver = false
                    requestGuideInfoEvaGroupList()
                }

                vMenu2.setOnClickListener {
                    selectFrom = 3
                    refresh()
                    currentIndex = 0
                    fetchOver = false
                    requestGuideInfoEvaGroupList()
                }
            }

            /**
             * Colours the chosen tab black and the other grey. Every call also rebuilds the tag
             * row, whatever selectFrom is.
             */
            fun refresh() {
                if (selectFrom == 1) {
                    vMenu1.setTextColor(0xFF000000.toInt())
                    vMenu1.setBackgroundResource(R.drawable.guide_evaluation_group_head_tourist_selected)
                    vMenu2.setTextColor(0xFF999999.toInt())
                    vMenu2.setBackgroundResource(R.drawable.guide_evaluation_group_head_ta_normal)
                } else if (selectFrom == 3) {
                    vMenu1.setTextColor(0xFF999999.toInt())
                    vMenu1.setBackgroundResource(R.drawable.guide_evaluation_group_head_tourist_normal)
                    vMenu2.setTextColor(0xFF000000.toInt())
                    vMenu2.setBackgroundResource(R.drawable.guide_evaluation_group_head_ta_selected)
                }
                resetStar()
            }

            /**
             * Assigns a fresh TagAdapter on every call, so the row redraws from the current
             * selected flags. It is called from refresh and again from each tag click.
             */
            fun resetStar(){
                layStar.adapter = object : TagAdapter<EvaluationStarInfo>(item) {

                    // Converted once per adapter instance and shared by all seven tag views.
                    val padding = convertDpToPx(6f)
                    val minWidth = convertDpToPx(45f)
                    val minHeight = convertDpToPx(18f)
                    override fun getView(parent: FlowLayout, position: Int, s: EvaluationStarInfo): View {
                        val view = LayoutInflater.from(parent.context).inflate(R.layout.flow_layout_tag_content, null);
                        view.layoutParams = FrameLayout.LayoutParams(-2, -2)
                        val vText = view.findViewById<TextView>(R.id.vText)
                        vText.textSize = 12f
                        vText.text = s.name
                        vText.setTextColor(0xFFFFA100.toInt())
                        vText.setPadding(padding, 0, padding, 0)
                        vText.minWidth = minWidth
                        vText.minHeight = minHeight
                        vText.gravity = Gravity.CENTER
                        // Selected tags get the yellow outline and unselected ones the grey
                        // outline.
                        if (s.selected) {
                            vText.setTextColor(0xFFFFA100.toInt())
                            vText.setBackgroundResource(R.drawable.b_yellow_ffd100_stroke_shape)
                        } else {
                            vText.setTextColor(0xFF999999.toInt())
                            vText.setBackgroundResource(R.drawable.b_gray_dcdcdc_stroke_shape)
                        }

                        vText.setOnClickListener {
                            // Tapping the selected tag changes no flags, but it still redraws and
                            // reloads below.
                            if (!s.selected) {
                                for (information in item) {
                                    information.selected = false
                                }
                                s.selected = true
                            }
                            resetStar()
                            // Ids 2 to 6 map to the star value 7 minus id; ids 1 and 7 clear the
                            // star filter, and only id 7 sets isContent to "1". So the star filter
                            // and the comment filter are never both set. Any other id leaves both
                            // fields unchanged.
                            when (s.id) {
                                1-> {
                                    type = ""
                                    isContent = ""
                                }
                                2 -> {
                                    type = "5"
                                    isContent = ""
                                }
                                3 -> {
                                    type = "4"
                                    isContent = ""
                                }
                                4 -> {
                                    type = "3"
                                    isContent = ""
                                }
                                5 -> {
                                    type = "2"
                                    isContent = ""
                                }
                                6 -> {
                                    type = "1"
                                    isContent = ""
                                }
                                7 -> {
                                    type = ""
                                    isContent = "1"
                                }
                            }
                            // Every tag tap restarts the list from offset 0 with the new filter.
                            currentIndex = 0
                            fetchOver = false
                            requestGuideInfoEvaGroupList()
                        }
                        return view
                    }
                }
            }
        }
    }


    // Nested rather than inner, so it reaches no activity state and holds only the rows given to
    // append.
    class LiveEvaGroupAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        val dataList = arrayListOf<EvaluationInfo>()

        /**
         * A reset replaces everything, so an empty first page leaves no rows. Otherwise it
         * announces only the new range within this adapter; for example, 20 rows plus a page of 10
         * inserts positions 20 to 29.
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

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.guide_evaluation_group_list_content, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(dataList[position])
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            private val vAvatar = view.findViewById<ImageView>(R.id.vAvatar)
            private val vDisplayName = view.findViewById<TextView>(R.id.vDisplayName)
            private val vTime = view.findViewById<TextView>(R.id.vTime)
            private val vGroupName = view.findViewById<TextView>(R.id.vGroupName)
            private val layScore = view.findViewById<ScoreView4>(R.id.layScore)
            private val layScore2 = view.findViewById<ScoreView4>(R.id.layScore2)
            private val layTag = view.findViewById<TagFlowLayout>(R.id.layTag)
            private val vInfo = view.findViewById<TextView>(R.id.vInfo)

            /**
             * Assigned at the start of refresh; resetTag reads it, so it must run only after
             * refresh has set it.
             */
            private lateinit var ei: EvaluationInfo

            fun refresh(evaluationInfo: EvaluationInfo) {
                ei = evaluationInfo
                // With no user, the avatar and name are cleared so a recycled holder does not show
                // the previous row's user.
                ei.userObj?.apply {
                    load(vAvatar, icon, circleCrop())
                    vDisplayName.text = nickName
                } ?: run {
                    vAvatar.load(null, circleCrop())
                    vDisplayName.text = ""
                }

                // 评价时间
                vTime.text = "${ei.evaTime.secondsDayTimeInfo()}"
                // 评价团队
                ei.groupObj?.apply {
                    // The group line is hidden when the group or its name is missing or empty.
                    if (!groupName.isNullOrEmpty()) {
                        vGroupName.text = groupName
                        vGroupName.visibility = View.VISIBLE
                    } else {
                        vGroupName.visibility = View.GONE
                    }
                } ?: run {
                    vGroupName.visibility = View.GONE
                }


                // A missing score is shown as 0.
                layScore.set(ei.abilityScore ?: 0f)
                layScore2.set(ei.serverScore ?: 0f)

                resetTag()

                ei.evaContent.apply {
                    // Rows with no text hide the comment view instead of showing an empty line.
                    if (!isNullOrEmpty()) {
                        vInfo.text = ei.evaContent
                        vInfo.visibility = View.VISIBLE
                    } else {
                        vInfo.visibility = View.GONE
                    }
                }
            }

            /**
             * Collects only non-empty labels; a null or empty label list gives an empty tag row.
             * The check just above each add means the non-null assertion there never meets a null.
             */
            private fun resetTag() {
                val tagList = arrayListOf<String>()

                val evaLabel = ei.evaLabel
                if (evaLabel != null && evaLabel.isNotEmpty()) {
                    evaLabel.forEach {
                        it.label.apply {
                            if (!isNullOrEmpty()) {
                                tagList.add(this!!)
                            }
                        }
                    }
                }
                // A new adapter is built on each bind, so the tags always match the evaluation
                // just bound.
                layTag.adapter = object : TagAdapter<String>(tagList) {

                    val padding = convertDpToPx(3f)
                    val minWidth = convertDpToPx(50f)
                    val minHeight = convertDpToPx(15f)

                    override fun getView(parent: FlowLayout, position: Int, s: String): View {
                        val view = LayoutInflater.from(parent.context).inflate(R.layout.flow_layout_tag_content, null)
                        view.layoutParams = FrameLayout.LayoutParams(-2, -2)
                        val vText = view.findViewById<TextView>(R.id.vText)
                        vText.textSize = 12f
                        vText.text = s
                        vText.setPadding(padding, 0, padding, 0)
                        vText.minWidth = minWidth
                        vText.minHeight = minHeight
                        vText.gravity = Gravity.CENTER
                        vText.setTextColor(0xFF09AABC.toInt())
                        vText.setBackgroundResource(R.drawable.b_blue_09aabc_stroke_2_round_shape)
                        return view
                    }
                }
            }

        }
    }
}
