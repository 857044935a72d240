/*
 * Loads one guide by id, and once the reply arrives fills a vlayout RecyclerView with four
 * sections that all read the fetched GuideInfo from the activity's oi field. The sections reach
 * the DelegateAdapter only inside onSuccess, so none binds before oi is set. A scroll listener
 * clears isNeedInterceptScrollingCallback whenever the list comes to rest. The follow bar is
 * hidden when the id belongs to the signed-in user.
 */
package com.android.travelorange.business.guide

import android.os.Bundle
import android.support.v7.widget.LinearSmoothScroller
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
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.utils.GlideOptions
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * The older guide page (opened from the community with the extra guideId as a String): header,
 * section tabs, profile tags, car info, trips, and a follow bar for another guide's page.
 */
class GuideDetailActivity : BaseActivity() {

    /**
     * Set only in onSuccess. Every section reads it in onBindViewHolder, which works only because
     * the sections are added in that same callback.
     */
    lateinit var oi: GuideInfo
    var headerHeight = 0
    var instructionHeight = 0
    /**
     * In the code here it is only lowered, when the list goes idle.
     */
    var isNeedInterceptScrollingCallback = false
    lateinit var virtualLayoutManager: VirtualLayoutManager
    lateinit var smoothScroller: RecyclerView.SmoothScroller
    /**
     * Lazy because it needs virtualLayoutManager, which is assigned only in onCreate; touching it
     * earlier would throw for the uninitialized lateinit.
     */
    private val delegateAdapter by lazy { DelegateAdapter(virtualLayoutManager) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide_detail_activity)

        // A missing or non-numeric id becomes 0, and that id is still queried.
        val guideId = intent.getStringExtra("guideId")?.toLongOrNull() ?: 0L
        val vRecycler = findViewById<RecyclerView>(R.id.vRecycler)
        // SNAP_TO_START makes a target row finish at the top of the list rather than just anywhere
        // in view.
        smoothScroller = object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference() = SNAP_TO_START
        }
        // Assigned before the adapter is set, since delegateAdapter's lazy init reads it.
        virtualLayoutManager = SmoothScrollLayoutManager(vRecycler, this, this)
        vRecycler.layoutManager = virtualLayoutManager
        vRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Only the idle state is acted on; dragging and settling leave the flag as it is.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // a tab's scroll has ended: the user's own scrolls move the tabs again
                if (newState == RecyclerView.SCROLL_STATE_IDLE) isNeedInterceptScrollingCallback = false
            }
        })
        vRecycler.adapter = delegateAdapter
        // With no one signed in, the null user id never equals guideId, so the bar shows.
        findViewById<LinearLayout>(R.id.layConcern).visibility =
                if (App.get().currentUser?.userId == guideId) View.GONE else View.VISIBLE

        requester(this).queryGuideInfo(guideId).requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<GuideInfo, GuideInfo>() {
                    override fun onSuccess(o: GuideInfo) {
                        oi = o
                        layTitle?.vTitle?.text = o.displayName(12)
                        findViewById<TextView>(R.id.vConcernText).text = if (o.isFocus()) "已关注" else "关注"
                        findViewById<ImageView>(R.id.vConcernImage).setImageResource(
                                if (o.isFocus()) R.mipmap.guide_detail_concern_selected else R.mipmap.guide_detail_concern_normal)
                        findViewById<LinearLayout>(R.id.layConcern).setOnClickListener(ConcernClickListener(this@GuideDetailActivity))
                        // The page is these four sections in this order: header, tabs, profile
                        // plus car row, trips.
                        delegateAdapter.setAdapters(listOf(GuideHeaderAdapter(this@GuideDetailActivity),
                                GuideInstructionAdapter(this@GuideDetailActivity), GuideProfileAdapter(this@GuideDetailActivity),
                                GuideTripAdapter(this@GuideDetailActivity)))
                    }
                }.ui(ReqUi().toast2()))
    }

    /** A section of one or more rows of the page, each inflated from its layout. */
    abstract class Section<VH : RecyclerView.ViewHolder>(val activity: GuideDetailActivity, private val layouts: List<Int>)
        : DelegateAdapter.Adapter<VH>() {

        /**
         * Each section lays out its rows as a plain vertical list.
         */
        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        /**
         * One row per layout id: the profile section has two, and the others have one each.
         */
        override fun getItemCount() = layouts.size

        /**
         * The view type is the row index, so onCreateViewHolder can inflate layouts[viewType]
         * directly.
         */
        override fun getItemViewType(position: Int) = position

        /**
         * row indexes layouts, so it must be below getItemCount.
         */
        fun inflate(parent: ViewGroup, row: Int): View = LayoutInflater.from(parent.context).inflate(layouts[row], parent, false)
    }

    /** Avatar (a tap shows it large), name, level and motto. */
    class GuideHeaderAdapter(activity: GuideDetailActivity) : Section<GuideHeaderAdapter.ViewHolder>(activity, listOf(R.layout.guide_detail_header_item)) {

        /**
         * viewType is always 0 here, the only row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(inflate(parent, viewType), this)

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val oi = activity.oi
            oi.icon.asImageInto(holder.vAvatar, GlideOptions.Circle)
            holder.vAvatar.setOnClickListener(GuideHeaderIconClickListener(holder))
            holder.itemView.findViewById<TextView>(R.id.vDisplayName).text = oi.displayName(12)
            holder.itemView.findViewById<ImageView>(R.id.vLevel).setImageResource(oi.lvRes())
            // A null or empty motto shows a fixed placeholder text instead.
            holder.itemView.findViewById<TextView>(R.id.vMotto).text =
                    if (oi.lifeMotto.isNullOrEmpty()) "这位同学很懒，什么也没有写~" else oi.lifeMotto
            // Posted, so it runs after the current pass instead of during binding.
            holder.itemView.post(HeaderHeightUpdater(holder))
        }

        class ViewHolder(itemView: View, val adapter: GuideHeaderAdapter) : RecyclerView.ViewHolder(itemView) {
            val vAvatar: ImageView = itemView.findViewById(R.id.vAvatar)
        }
    }

    /** The tabs: profile (top), car info, trips. */
    class GuideInstructionAdapter(activity: GuideDetailActivity) : Section<GuideInstructionAdapter.ViewHolder>(activity, listOf(R.layout.guide_detail_instruction_item)) {

        /**
         * viewType is always 0 here, the only row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(inflate(parent, viewType), this)

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The three titles are set again on every bind.
            holder.vIndicator.setTabs(listOf("资料", "车辆", "行程"))
            holder.vIndicator.onTabClickListener = InstructionIndicatorTabListener(holder)
            holder.itemView.post(InstructionHeightUpdater(holder))
        }

        class ViewHolder(itemView: View, val adapter: GuideInstructionAdapter) : RecyclerView.ViewHolder(itemView) {
            val vIndicator: InstructionIndicatorView = itemView.findViewById(R.id.vIndicator)
        }
    }

    /** Familiar places, languages and keywords as tags; then the car info row. */
    class GuideProfileAdapter(activity: GuideDetailActivity)
        : Section<GuideProfileAdapter.ViewHolder>(activity, listOf(R.layout.guide_detail_profile_item, R.layout.guide_detail_car_item)) {

        /**
         * viewType is 0 or 1 and picks the tag layout or the car layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(inflate(parent, viewType), this)

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val oi = activity.oi
            // Row 0 is the tags and row 1 the car row, following the order of the layouts list.
            if (position == 0) {
                holder.itemView.findViewById<TagFlowLayout>(R.id.layFamiliarArea).adapter = FamiliarAreaTagAdapter(holder, tags(oi.familiarPlace))
                holder.itemView.findViewById<TagFlowLayout>(R.id.layLanguage).adapter = LanguageTagAdapter(holder, tags(oi.legallyLanguages))
                holder.itemView.findViewById<TagFlowLayout>(R.id.layTagContent).adapter = TagContentAdapter(holder, tags(oi.guideKeyword))
            } else {
                // Shows the car type name when there is one. Otherwise it shows one fixed text
                // when carInfo is null, and another when only the type name is missing.
                holder.itemView.findViewById<TextView>(R.id.vCarInfo).text =
                        oi.carInfo?.carTypeInfo?.name ?: if (oi.carInfo == null) "暂无车辆信息" else "查看车辆信息"
                // The listener is cleared when there is no car, so a recycled row can't keep an
                // old one.
                holder.itemView.setOnClickListener(if (oi.carInfo == null) null else ProfileCarInfoClickListener(holder.itemView, holder))
            }
        }

        /**
         * Splits on Const.DOT_SEPARATOR and drops empty pieces, so null or empty input and doubled
         * separators add no blank tags.
         */
        private fun tags(s: String?) = s.orEmpty().split(Const.DOT_SEPARATOR).filter { it.isNotEmpty() }

        class ViewHolder(itemView: View, val adapter: GuideProfileAdapter) : RecyclerView.ViewHolder(itemView)
    }

    /** The guide's trips: a tap opens the group list. */
    class GuideTripAdapter(activity: GuideDetailActivity) : Section<GuideTripAdapter.ViewHolder>(activity, listOf(R.layout.guide_detail_trip_item)) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(inflate(parent, viewType), this)

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Binds only the click; the row's content comes from its layout.
            holder.itemView.setOnClickListener(TripOrangeClickListener(holder.itemView, holder))
        }

        class ViewHolder(itemView: View, val adapter: GuideTripAdapter) : RecyclerView.ViewHolder(itemView)
    }
}
