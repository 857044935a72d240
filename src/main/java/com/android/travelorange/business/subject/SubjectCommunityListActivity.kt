/*
 * Lists communities page by page in a pull-to-refresh recycler, followed by a load-more footer.
 * Creation, a pull and the focus-changed bus event all restart at index 0. Reaching the bottom
 * asks for the page that starts at the adapter's current item count. typeId picks one of two
 * endpoints, and each observer receives this activity, which holds the adapter and the paging
 * fields. A tapped row opens one of two screens, depending on the community's type.
 */
package com.android.travelorange.business.subject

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
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.CommunityInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import kotlinx.android.synthetic.main.subject_community_list_activity.*

/**
 * The communities of a kind ("typeId", "title"), paged; typeId -1 lists the followed ones. A tap
 * opens the community: its themes (type 1) or its posts (type 2).
 */
class SubjectCommunityListActivity : BaseActivity() {

    // Offset of the next page; 0 means the list is being read again from its start.
    var currentIndex = 0
    // While true, reaching the bottom loads nothing; every restart sets it back to false.
    var fetchOver = false
    val subjectCommunityListAdapter = SubjectCommunityListAdapter()
    val loadMoreAdapter = LoadMoreAdapter()
    private var typeId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subject_community_list_activity)
        // A missing or non-numeric extra gives 0.
        typeId = intent.getStringExtra("typeId")?.toIntOrNull() ?: 0
        layTitle?.title(intent.getStringExtra("title") ?: "")
        vRecycler.initialAdapter(listOf(subjectCommunityListAdapter, loadMoreAdapter))
        layRefresh.initialPullEvent(Runnable {
            currentIndex = 0
            fetchOver = false
            requestQueryCommunityList()
        }, vRecycler)
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                // The next page starts after the rows already shown: with 20 rows, the request
                // asks from index 20.
                currentIndex = subjectCommunityListAdapter.itemCount
                requestQueryCommunityList()
            }
        })
        requestQueryCommunityList()
    }

    private fun requestQueryCommunityList() {
        // The footer's loading state is switched on for every request, but the footer is kept
        // hidden when the list is read from its start.
        loadMoreAdapter.refresh(true)
        loadMoreAdapter.contentVisibility(if (currentIndex == 0) View.GONE else View.VISIBLE)
        // -1 asks the followed-communities endpoint; any other value is sent as the kind to list,
        // with the same offset and page size.
        if (typeId == -1) {
            requester().queryHomeFindFocusList(currentIndex, Const.FETCH_SIZE).requestSchedulers().attach(this)
                    .subscribe(QueryCommunityListFocusObserver(this).ui(ReqUi().pull(layRefresh)))
        } else {
            requester().queryCommunityList(currentIndex, Const.FETCH_SIZE, typeId).requestSchedulers().attach(this)
                    .subscribe(QueryCommunityListObserver(this).ui(ReqUi().pull(layRefresh)))
        }
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        // a community followed or left elsewhere: the list is read again
        if (event.act == Bus.COMMUNITY_FOCUS_CHANGED) {
            currentIndex = 0
            fetchOver = false
            requestQueryCommunityList()
        }
    }

    class SubjectCommunityListAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val layoutHelper = LinearLayoutHelper(1)
        private val dataList = arrayListOf<CommunityInfo>()

        /**
         * Replaces all rows and redraws the whole list.
         */
        fun set(sourceList: List<CommunityInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        /**
         * Appends a page and notifies only the new range: 20 rows plus 10 new ones give an insert
         * of 10 items at position 20.
         */
        fun add(sourceList: List<CommunityInfo>) {
            dataList.addAll(sourceList)
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
        }

        override fun onCreateLayoutHelper(): LayoutHelper = layoutHelper

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.subject_community_list_content, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder as ViewHolder).refresh(dataList[position])

        override fun getItemCount(): Int = dataList.size

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vCover: ImageView = itemView.findViewById(R.id.vCover)
            private val vTitle: TextView = itemView.findViewById(R.id.vTitle)
            private val vConcern: TextView = itemView.findViewById(R.id.vConcern)
            /**
             * Set on every bind; the click listener made once in init reads it at tap time, so a
             * reused holder acts on the community it currently shows.
             */
            private lateinit var ci: CommunityInfo

            init {
                itemView.setOnClickListener {
                    // Type 1 opens the theme list with the whole community as JSON; type 2 opens
                    // the post list with the id as a string, which SubjectPostListActivity parses
                    // back with toLong. Any other type does nothing.
                    when (ci.type) {
                        1 -> itemView.startActivity(SubjectThemeListActivity::class.java, mapOf("communityInfo" to itemView.toJson(ci)))
                        2 -> itemView.startActivity(SubjectPostListActivity::class.java, mapOf("communityInfoId" to ci.id.toString()))
                    }
                }
            }

            fun refresh(communityInfo: CommunityInfo) {
                ci = communityInfo
                vTitle.text = ci.title
                ci.icon.asImageInto(vCover, GlideOptions.CenterCrop, R.drawable.b_gray_e3e3d3_round_5_shape)
                // Filled only for followed communities and cleared otherwise, so a reused row
                // never keeps an old label.
                vConcern.text = if (ci.isFocus()) "已关注" else ""
            }
        }
    }
}
