/*
 * Shows a paged list of themes for one community, using a vlayout DelegateAdapter that stacks the
 * theme rows above a load-more footer. Pull-to-refresh resets currentIndex to 0 and reloads.
 * Scrolling to the bottom sets currentIndex to the number of rows shown and fetches the next page,
 * until fetchOver is set. A response for offset 0 replaces the list, any other response appends to
 * it, and a page shorter than Const.FETCH_SIZE ends paging. Tapping a row opens another activity
 * chosen by the item's type and its content's type.
 */
package com.android.travelorange.business.subject

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.ThemeInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.db.CommunityInfo
import com.android.travelorange.fromJson
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.recyclerview.ScrollHelper
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import jp.wasabeef.recyclerview.animators.FadeInAnimator

import kotlinx.android.synthetic.main.subject_theme_list_activity.*

class SubjectThemeListActivity : BaseActivity() {

    private lateinit var delegateAdapter: DelegateAdapter
    private lateinit var virtualLayoutManager: VirtualLayoutManager
    private lateinit var trainingListAdapter: TrainingListAdapter
    private lateinit var loadMoreAdapter: LoadMoreAdapter
    // Offset sent with the next request: 0 for a first or refreshed page, otherwise the number of
    // themes already shown.
    private var currentIndex = 0
    // Set once a page comes back shorter than Const.FETCH_SIZE. It blocks further bottom-scroll
    // fetches until a pull-to-refresh clears it.
    private var fetchOver = false
    // Community whose id scopes every theme query. It is parsed in onCreate before the first
    // request is sent.
    private lateinit var ci: CommunityInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subject_theme_list_activity)

        // The intent must carry a communityInfo JSON extra. Its title labels the screen, or an
        // empty string is used when the title is null.
        ci = fromJson(intent.getStringExtra("communityInfo"), CommunityInfo::class.java)
        layTitle?.title(ci.title ?: "")

        vRecycler.apply {
            virtualLayoutManager = VirtualLayoutManager(context)
            delegateAdapter = DelegateAdapter(virtualLayoutManager!!)
            itemAnimator = FadeInAnimator()
            layoutManager = virtualLayoutManager
            adapter = delegateAdapter
        }

        trainingListAdapter = TrainingListAdapter()
        delegateAdapter.addAdapter(trainingListAdapter)

        loadMoreAdapter = LoadMoreAdapter()
        // Adapters are laid out in the order they are added, so the load-more footer stays below
        // the theme rows.
        delegateAdapter.addAdapter(loadMoreAdapter)

        delegateAdapter.notifyDataSetChanged()
        PtrHeaderHelper.initDefault(layRefresh.context, layRefresh)
        layRefresh.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Refresh restarts paging from offset 0 and clears fetchOver so that bottom
                // scrolling can fetch again.
                currentIndex = 0
                fetchOver = false
                requestQueryThemeList()
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Pull-down is allowed only when vRecycler cannot scroll further up; the check
                // uses vRecycler rather than the passed content view.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, vRecycler, header)
            }
        })

        ScrollHelper.init(vRecycler, virtualLayoutManager as LinearLayoutManager?,
                object : ScrollHelper.OnScrollStateChangedListener {
                    override fun onScrollToBottom() {
                        if (!fetchOver) {
                            // The next-page offset is the number of rows already shown. For
                            // example, with 20 rows loaded the request asks from index 20.
                            currentIndex = trainingListAdapter.itemCount
                            requestQueryThemeList()
                        }
                    }
                })

        requestQueryThemeList()
    }

    /**
     * 请求获取视频专题列表
     */
    private fun requestQueryThemeList() {
        // The footer enters its loading state, but it is hidden on the first page so that a
        // refresh does not show a loading row under an empty list.
        loadMoreAdapter.refresh(true)
        loadMoreAdapter.contentVisibility(
                if (currentIndex == 0) View.GONE else View.VISIBLE)

        // Captures the offset at send time, so the response handler can compare it with the list
        // as it stands when the result arrives.
        val requestIndex = currentIndex
        requester(this).queryThemeList(requestIndex, Const.FETCH_SIZE, ci.id!!)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<ThemeInfo.Wrapper, ThemeInfo>() {

                    override fun onSuccess(o: ThemeInfo.Wrapper) {
                        // Drops stale appends: a non-zero page is applied only if the list still
                        // holds exactly requestIndex rows. For example, a page requested at 20 is
                        // ignored if a refresh has since left 10 rows. Responses for offset 0 are
                        // always applied.
                        if (requestIndex != 0 && requestIndex != trainingListAdapter.itemCount) return
                        if (requestIndex == 0) {
                            trainingListAdapter.set(o.themeList)
                        } else {
                            trainingListAdapter.add(o.themeList)
                        }

                        // The empty view appears only when no themes remain after this page is
                        // applied.
                        layEmpty.visibility = if (trainingListAdapter.itemCount < 1) View.VISIBLE else View.GONE
                        // The footer stays hidden while the whole list holds fewer than
                        // Const.FETCH_SIZE rows, that is, while everything fits in one page.
                        loadMoreAdapter.contentVisibility(if (trainingListAdapter.itemCount < Const.FETCH_SIZE)
                            View.GONE else View.VISIBLE)
                        // A page with fewer items than Const.FETCH_SIZE marks the end of the data.
                        // It sets fetchOver and takes the footer out of its loading state.
                        if (o.themeList.size < Const.FETCH_SIZE) {
                            fetchOver = true
                            loadMoreAdapter.refresh(false)
                        }
                    }
                }.ui(ReqUi().pull(layRefresh).sneakerError()))
    }

    /**
     * 专题列表
     */
    class TrainingListAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Themes in display order. set replaces the list, add appends to it, and both notify the
         * adapter.
         */
        val dataList = arrayListOf<ThemeInfo>()
        private val layoutHelper: LinearLayoutHelper

        init {
            layoutHelper = LinearLayoutHelper()
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vCover = itemView.findViewById<ImageView>(R.id.vCover)
            private val vTitle = itemView.findViewById<TextView>(R.id.vTitle)
            private val vSeeCount = itemView.findViewById<TextView>(R.id.vSeeCount)

            private lateinit var ti: ThemeInfo
            /**
             * Adapter position of the bound item, overwritten on every bind.
             */
            var pos = -1

            init {
                // The listener is attached once per holder and reads ti when clicked, so refresh
                // must have bound an item before any click, because ti is lateinit.
                itemView.setOnClickListener {
                    // Theme type 2 opens the theme detail, type 1 routes by the content's own
                    // type, and any other theme type does nothing.
                    if (ti.type == 2) {///主题
                        itemView.startActivity(ThemeDetailActivity::class.java,
                                mapOf("themeInfo" to itemView.toJson(ti)))
                    } else if (ti.type == 1) {///内容
                        // Content type 1 plays video starting at content index 0 in simple mode, 2
                        // opens SubjectTextImageActivity and 3 opens SubjectVRWebActivity. Any
                        // other or null content type falls back to the theme detail.
                        when (ti.content?.type) {
                            //视频播放
                            1 -> itemView.startActivity(SubjectVideoActivity::class.java,
                                    mapOf("contentInfo" to itemView.toJson(ti.content),
                                            "themeId" to ti.id.toString(), "cIdx" to 0.toString(),
                                            "simple" to true.toString()))
                            2 -> itemView.startActivity(SubjectTextImageActivity::class.java,
                                    mapOf("contentInfo" to itemView.toJson(ti.content)))
                            3 -> itemView.startActivity(SubjectVRWebActivity::class.java,
                                    mapOf("contentInfo" to itemView.toJson(ti.content)))
                            else -> itemView.startActivity(ThemeDetailActivity::class.java,
                                    mapOf("themeInfo" to itemView.toJson(ti)))
                        }
                    }
                }
            }

            /**
             * 刷新视频内容
             */
            fun refresh(themeInfo: ThemeInfo, position: Int) {
                // Keeps the item so that the click listener acts on whichever theme this holder
                // shows now.
                ti = themeInfo
                this.pos = position
                ti.image.asImageInto(vCover)
                vTitle.text = ti.title
                vSeeCount.text = ti.seeNum.toString()
            }
        }

        fun set(sourceList: List<ThemeInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        fun add(sourceList: List<ThemeInfo>) {
            dataList.addAll(sourceList)
            // The inserted range starts at the old size. For example, 20 rows plus 10 new ones
            // notifies positions 20 to 29.
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.subject_theme_list_content, parent, false))
        }

        /**
         * The cast holds because onCreateViewHolder creates only this ViewHolder type.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(dataList[position], position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }
    }
}
