/*
 * Shows a paged list of communities, each of which opens ThemeListActivity with its id and title.
 * A DelegateAdapter stacks the list adapter above a load-more footer. Two fields drive the paging:
 * currentIndex, the offset to request, and fetchOver, which stops further loads. Pull-to-refresh
 * resets both to load from offset 0, and reaching the bottom sets the offset to the rows already
 * shown. Each response is applied only if its offset still fits the list, and a short page marks
 * the end.
 */
package com.android.travelorange.business.subject

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.ApiServiceImpl
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.CommunityInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.loge
import com.android.travelorange.startActivity
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.android.travelorange.view.recyclerview.ScrollHelper
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import jp.wasabeef.recyclerview.animators.FadeInAnimator

class CommunityListActivity : BaseActivity() {

    /**
     * These lateinit fields are assigned in onCreate before the first request, which reads
     * loadMoreAdapter and trainingRootListAdapter.
     */
    private lateinit var virtualLayoutManager: VirtualLayoutManager
    private lateinit var delegateAdapter: DelegateAdapter
    private lateinit var trainingRootListAdapter: TrainingRootListAdapter
    private lateinit var loadMoreAdapter: LoadMoreAdapter

    /**
     * The offset sent with the next request, where 0 means a full reload that replaces the rows.
     */
    private var currentIndex = 0
    /**
     * Set once a page comes back with fewer than FETCH_SIZE rows, and it blocks scroll loads until
     * a refresh clears it.
     */
    private var fetchOver = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.community_list_activity)


        // init title
        val s = if (intent.getStringExtra("title").isNullOrEmpty()) {
            ""
        } else {
            intent.getStringExtra("title")
        }
        // The safe call skips the title when layTitle is null.
        layTitle?.title(s)


        // init recycler view
        val recycler = findViewById<RecyclerView>(R.id.vRecycler)
        virtualLayoutManager = VirtualLayoutManager(recycler.context)
        delegateAdapter = DelegateAdapter(virtualLayoutManager)
        recycler.itemAnimator = FadeInAnimator()
        recycler.layoutManager = virtualLayoutManager
        recycler.adapter = delegateAdapter

        // list items
        trainingRootListAdapter = TrainingRootListAdapter()
        delegateAdapter.addAdapter(trainingRootListAdapter)

        // footer
        loadMoreAdapter = LoadMoreAdapter()
        // The footer is added after the list adapter, so it always sits below the rows.
        delegateAdapter.addAdapter(loadMoreAdapter)

        delegateAdapter.notifyDataSetChanged()


        // refresh
        val refreshLayout = findViewById<PtrFrameLayout>(R.id.layRefresh)
        PtrHeaderHelper.initDefault(refreshLayout.context, refreshLayout)
        refreshLayout.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Resetting both fields makes the response replace the list and lets scroll
                // loading resume.
                currentIndex = 0
                fetchOver = false
                requestQueryCommunityList()
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // The pull is checked against the recycler, so a refresh starts only when the list
                // is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, findViewById<RecyclerView>(R.id.vRecycler), header)
            }

        })

        // scroll
        ScrollHelper.init(findViewById<RecyclerView>(R.id.vRecycler), virtualLayoutManager as LinearLayoutManager, object : ScrollHelper.OnScrollStateChangedListener {
            // The next offset is the count of rows shown, so with 20 rows the request asks for
            // offset 20.
            override fun onScrollToBottom() {
                if (!fetchOver) {
                    currentIndex = trainingRootListAdapter.itemCount
                    requestQueryCommunityList()
                }
            }
        })

        // request logic
        requestQueryCommunityList()
    }

    private fun requestQueryCommunityList() {
        loadMoreAdapter.refresh(true)
        // The footer is hidden for an offset-0 load, so no loading row shows below an empty or
        // replaced list.
        loadMoreAdapter.contentVisibility(if (currentIndex == 0) View.GONE else View.VISIBLE)

        // The offset is captured here because currentIndex can change before the response arrives,
        // and the handler must compare against the offset that was sent.
        val requestIndex = currentIndex
        ApiServiceImpl.get().queryCommunityList(this, requestIndex, Const.FETCH_SIZE, object : SimpleObserver<CommunityInfo.Wrapper, CommunityInfo>() {
            override fun onSuccess(wrapper: CommunityInfo.Wrapper) {

                // A requested offset of 0 means a first load or a refresh, so the rows are replaced.
                // Any other offset appends only while it still matches the rows shown.
                if (requestIndex == 0)
                    trainingRootListAdapter.set(wrapper.communityList)
                else if (requestIndex == trainingRootListAdapter.itemCount)
                    // An append happens only while the row count still equals the sent offset. If
                    // a refresh replaced the rows meanwhile, the counts differ and the stale page
                    // is dropped by the return below.
                    trainingRootListAdapter.add(wrapper.communityList)
                else
                    return
                // The empty view shows only when no rows remain after the page is applied.
                findViewById<LinearLayout>(R.id.layEmpty).visibility = if (trainingRootListAdapter.itemCount < 1) View.VISIBLE else View.GONE

                // check next
                loadMoreAdapter.contentVisibility(if (trainingRootListAdapter.itemCount < Const.FETCH_SIZE) View.GONE else View.VISIBLE)
                // A page of exactly FETCH_SIZE rows leaves fetchOver false, so one more request
                // follows and gets the short or empty page that ends paging.
                if (wrapper.communityList.size < Const.FETCH_SIZE) {
                    fetchOver = true
                    loadMoreAdapter.refresh(false)
                }

            }

        }.pull(findViewById<PtrFrameLayout>(R.id.layRefresh)).errorSneaker())

    }

    /**
     * Holds the rows and hands them to the delegate adapter as one linear section.
     */
    class TrainingRootListAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        /**
         * One helper instance is returned on every onCreateLayoutHelper call.
         */
        private val layoutHelper = LinearLayoutHelper()

        val dataList = ArrayList<CommunityInfo>()

        /**
         * This replaces all rows and redraws the whole section.
         */
        fun set(sourceList: List<CommunityInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        fun add(sourceList: List<CommunityInfo>) {
            val size = dataList.size
            dataList.addAll(sourceList)
            // Only the new range is announced: with 20 rows shown and 20 added, positions 20 to 39
            // are inserted.
            notifyItemRangeInserted(size, sourceList.size)
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.community_list_content, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder in this adapter returns only ViewHolder.
            holder as ViewHolder
            val trainingRootInfo = dataList[position]
            holder.refresh(trainingRootInfo, position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }


        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * The click listener reads this lateinit field, so refresh must have bound the item
             * first.
             */
            private lateinit var c: CommunityInfo
            val vCover: ImageView = itemView.findViewById(R.id.vCover)
            /**
             * It stays -1 until the first bind, and it is used only in log text.
             */
            var pos = -1

            init {
                itemView.apply {
                    setOnClickListener {
                        loge("communityList item[${pos}] click $c  [c.id.toString() ->  ${c.id}]")
                        // The extras communityId and title are passed to the theme list as
                        // strings.
                        startActivity(ThemeListActivity::class.java, false, arrayOf("communityId", "title"), arrayOf(c.id.toString(), c.title.toString()))
                    }
                }
            }

            fun refresh(communityInfo: CommunityInfo, position: Int) {
                loge("communityList item[${position}] $communityInfo")
                c = communityInfo
                pos = position
                // A recycled holder rebinds its cover here, along with the item that a click uses.
                c.image.asImageInto(vCover)
            }
        }
    }
}
