/*
 * Shows one community's themes as a paged list with pull-to-refresh, and opens a detail screen
 * when a row is tapped. The activity reads the title and community id from its intent, puts the
 * theme adapter and a load-more footer into one vlayout DelegateAdapter, and asks for the first
 * page. currentIndex and fetchOver are shared by the refresh handler, the scroll listener and
 * requestQueryThemeList. A response for offset zero replaces the list and later responses append
 * to it. A page shorter than FETCH_SIZE sets fetchOver, which stops further scroll-triggered loads
 * until the next refresh.
 */
package com.android.travelorange.business.subject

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
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.ApiServiceImpl
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.ThemeInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.startActivity
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.android.travelorange.view.recyclerview.ScrollHelper

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import jp.wasabeef.recyclerview.animators.FadeInAnimator

class ThemeListActivity : BaseActivity() {
    private lateinit var delegateAdapter: DelegateAdapter
    private lateinit var virtualLayoutManager: VirtualLayoutManager
    private lateinit var trainingListAdapter: TrainingListAdapter
    private lateinit var loadMoreAdapter: LoadMoreAdapter
    private var communityId: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.theme_list_activity)

        // A missing or empty title extra becomes an empty string before it reaches the title bar.
        var title = intent.getStringExtra("title")
        title = if (title.isNullOrEmpty()) {

            ""
        } else {
            intent.getStringExtra("title")

        }
        layTitle?.title(title)

        val communityIdStr = intent.getStringExtra("communityId")
        // The communityId extra must be present and hold a decimal number, since toLong has no
        // fallback here.
        this.communityId = communityIdStr.toLong()

        val recycler = findViewById<RecyclerView>(R.id.vRecycler)
        virtualLayoutManager = VirtualLayoutManager(recycler.context)
        delegateAdapter = DelegateAdapter(virtualLayoutManager)
        recycler.itemAnimator = FadeInAnimator()
        recycler.layoutManager = virtualLayoutManager
        recycler.adapter = delegateAdapter

        trainingListAdapter = TrainingListAdapter()

        // The adapters are added in this order so the footer is laid out after the theme rows.
        delegateAdapter.addAdapter(trainingListAdapter)

        loadMoreAdapter = LoadMoreAdapter()

        delegateAdapter.addAdapter(loadMoreAdapter)
        delegateAdapter.notifyDataSetChanged()
        val layRefresh = findViewById<PtrFrameLayout>(R.id.layRefresh)
        PtrHeaderHelper.initDefault(layRefresh.context, layRefresh)

        layRefresh.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Resetting the offset to zero makes the response replace the list rather than
                // append to it. Clearing fetchOver lets paging start again.
                this@ThemeListActivity.currentIndex = 0
                this@ThemeListActivity.fetchOver = false

                requestQueryThemeList()
            }

            override fun checkCanDoRefresh(
                frame: PtrFrameLayout?,
                content: View?,
                header: View?
            ): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(
                    frame,
                    this@ThemeListActivity.findViewById<RecyclerView>(R.id.vRecycler),
                    header
                )
            }

        })

        val vRecycler = findViewById<RecyclerView>(R.id.vRecycler)
        ScrollHelper.init(vRecycler, virtualLayoutManager, object : ScrollHelper
        .OnScrollStateChangedListener {

            override fun onScrollToBottom() {
                //加载更多
                if (!this@ThemeListActivity.fetchOver) {
                    // The next page starts after the loaded rows. For example, with 20 themes
                    // loaded the request asks for offset 20.
                    currentIndex = this@ThemeListActivity.trainingListAdapter.itemCount
                    requestQueryThemeList()
                }
            }
        })

        // First load, made with currentIndex still at zero.
        requestQueryThemeList()
    }

    private fun requestQueryThemeList() {
        this@ThemeListActivity.loadMoreAdapter.refresh(true)
        // On the first page the footer is hidden so only the pull header shows progress. Later
        // pages show it below the rows.
        loadMoreAdapter.contentVisibility(if (currentIndex == 0) View.GONE else View.VISIBLE)
        // The offset is captured so that each response is checked against the offset it was
        // requested for, even if currentIndex changes while the call is in flight.
        val requestIndex = currentIndex
        ApiServiceImpl.get().queryThemeList(this, currentIndex, Const.FETCH_SIZE, this
            .communityId, object : SimpleObserver<ThemeInfo.Wrapper, ThemeInfo>() {
            override fun onSuccess(data: ThemeInfo.Wrapper) {
                // A later page whose offset no longer matches the loaded items has already been
                // appended by an earlier response for the same offset.
                if (requestIndex != 0 && requestIndex != this@ThemeListActivity.trainingListAdapter.itemCount) {
                    return
                }
                // Offset zero replaces the data. Any other offset that passed the check above
                // equals the current row count. For example, requestIndex 20 with 20 rows loaded
                // appends the new page after row 19.
                if (requestIndex == 0) {
                    this@ThemeListActivity.trainingListAdapter.set(data.themeList)
                } else {
                    this@ThemeListActivity.trainingListAdapter.add(data.themeList)
                }
                // The empty view appears only when the list has no rows after this response.
                findViewById<LinearLayout>(R.id.layEmpty).visibility = if
                (this@ThemeListActivity.trainingListAdapter.itemCount < 1) View.VISIBLE else View
                    .GONE
                //如果播放的内容过小于 FETCH_SIZE,则判断已经拉取完成
                loadMoreAdapter.contentVisibility(if (this@ThemeListActivity.trainingListAdapter
                        .itemCount < Const.FETCH_SIZE
                ) View.GONE else View.VISIBLE)

                // A short page means the server has no more themes. For example, with FETCH_SIZE
                // 20 a page of 7 sets fetchOver, so onScrollToBottom stops requesting. The footer
                // then gets refresh(false), the opposite of the refresh(true) sent when each
                // request starts.
                if (data.themeList.size < Const.FETCH_SIZE) {
                    this@ThemeListActivity.fetchOver = true
                    this@ThemeListActivity.loadMoreAdapter.refresh(false)
                }
            }
        }.pull(findViewById<PtrFrameLayout>(R.id.layRefresh)).errorSneaker()
        )
    }

    /**
     * Holds the theme rows for the DelegateAdapter and lays them out in a single column through
     * one LinearLayoutHelper.
     */
    class TrainingListAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val layoutHelper: LinearLayoutHelper = LinearLayoutHelper()
        val dataList = ArrayList<ThemeInfo>()

        /**
         * Replaces all rows and redraws the whole section. Used for offset-zero responses.
         */
        fun set(sourceList: List<ThemeInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        fun add(sourceList: List<ThemeInfo>) {
            dataList.addAll(sourceList)
            // The inserted range begins at the old size. For example, 20 existing rows plus 10 new
            // ones gives a range starting at 20 with 10 items.
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)

        }

        /**
         * The same helper instance is returned every time, so the section keeps one layout.
         */
        override fun onCreateLayoutHelper(): LayoutHelper = layoutHelper

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.theme_list_content, parent,
                    false)
        )

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever builds this ViewHolder type.
            val itemHolder = holder as ViewHolder
            val item = dataList[position]
            itemHolder.refresh(item, position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        class ViewHolder : RecyclerView.ViewHolder {
            /**
             * Set in refresh and read by the click listener, so a row can be tapped only after it
             * has been bound.
             */
            private lateinit var ti: ThemeInfo
            private val vCover: ImageView = itemView.findViewById<ImageView>(R.id.vCover)
            private val vTitle: TextView = itemView.findViewById<TextView>(R.id.vTitle)
            private val vSeeCount: TextView =
                itemView.findViewById<TextView>(R.id.vSeeCount)
            var pos = -1

            constructor(itemView: View) : super(itemView) {
                itemView.setOnClickListener {
                    // Type 2 opens the theme detail with the whole theme as JSON. Type 1 picks a
                    // screen from the content type. Any other theme type does nothing on tap.
                    if (ti.type == 2) {
                        itemView.startActivity(ThemeDetailActivity::class.java, false, arrayOf("themeInfo"),
                            carryValues = *arrayOf(App.get().gson().toJson(ti)))
                    } else if (ti.type == 1) {
                        // 1: video, 2: text and images, 3: VR web page, otherwise the theme detail
                        when (ti.content?.type) {
                            // Besides the content JSON, the video screen receives the theme id, a
                            // cIdx of 0 and "true" for simple, all passed as strings.
                            1 -> itemView.startActivity(SubjectVideoActivity::class.java, false,
                                arrayOf("contentInfo", "themeId", "cIdx", "simple"),
                                carryValues = *arrayOf(App.get().gson().toJson(ti.content),
                                    ti.id.toString(), 0.toString(), true.toString()))
                            2 -> itemView.startActivity(SubjectTextImageActivity::class.java, false,
                                arrayOf("contentInfo"),
                                carryValues = *arrayOf(App.get().gson().toJson(ti.content)))
                            3 -> itemView.startActivity(SubjectVRWebActivity::class.java, false,
                                arrayOf("contentInfo"),
                                carryValues = *arrayOf(App.get().gson().toJson(ti.content)))
                            else -> itemView.startActivity(ThemeDetailActivity::class.java, false,
                                arrayOf("themeInfo"),
                                carryValues = *arrayOf(App.get().gson().toJson(ti)))
                        }
                    }
                }
            }

            /**
             * Stores the theme for the click listener, then fills the cover image, the title and
             * the view count.
             */
            fun refresh(themeInfo: ThemeInfo, position: Int) {
                this.ti = themeInfo
                this.pos = position
                ti.image.asImageInto(vCover)
                vTitle.text = ti.title
                vSeeCount.text = ti.seeNum.toString()
            }
        }
    }

    /**
     * currentIndex is the offset of the next request, and fetchOver records that the last page was
     * short.
     */
    private var currentIndex = 0
    private var fetchOver = false
}
