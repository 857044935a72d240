/*
 * Builds the home screen as one RecyclerView driven by a vlayout DelegateAdapter, which stacks
 * these rows top to bottom: a banner header, a four-entry menu grid, a question entry, an
 * empty-list tip, a paged demand list and a load-more footer. onActivityCreated wires the views
 * and starts three requests: the contact-number config, the banners and the first demand page.
 * Each result is handed to one of the nested adapters, which rebinds its rows. Paging state lives
 * in currentIndex, fetchOver and fetching, and is shared by pull-to-refresh, the scroll-to-bottom
 * callback and the demand request. Banner auto-sliding is a single disposable interval that banner
 * touches, fragment visibility and banner loads start or stop.
 */
package com.android.travelorange.business

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.android.travelorange.App
import com.android.travelorange.Banner
import com.android.travelorange.BaseFragment
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.activity
import com.android.travelorange.analyticsOnEvent
import com.android.travelorange.asImageInto
import com.android.travelorange.compatGetColor
import com.android.travelorange.convertDpToPx
import com.android.travelorange.isActivityAlive
import com.android.travelorange.isLogined
import com.android.travelorange.postEvent
import com.android.travelorange.rx
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.ConfigInfo
import com.android.travelorange.api.resp.DemandInfo
import com.android.travelorange.business.demand.DemandDetailActivity
import com.android.travelorange.business.demand.DemandFilterActivity
import com.android.travelorange.business.group.GroupCreateActivity
import com.android.travelorange.business.group.GroupListActivity
import com.android.travelorange.business.group.GroupTemplateListActivity
import com.android.travelorange.business.guide.GuideSearchActivity
import com.android.travelorange.business.question.QuestionHomeActivity
import com.android.travelorange.db.BannerInfo
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.ColorEvaluator
import com.android.travelorange.view.IndicatorView
import com.android.travelorange.view.MPtrClassicFrameLayout
import com.android.travelorange.view.SheetDialog
import com.android.travelorange.view.WrappableGridLayoutManager
import com.android.travelorange.view.recyclerview.ScrollHelper
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.components.support.RxFragment

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import jp.wasabeef.recyclerview.animators.FadeInAnimator

/**
 * The host activity must be an RxAppCompatActivity, because notifyBannerAutoSliding casts activity
 * to that type to bind its timer to the activity's DESTROY event.
 */
class MainHomeFragment : BaseFragment() {

    /**
     * Scroll distance, 300dp converted to pixels, over which the title bar changes colour. At a
     * density of 3 this is 900px.
     */
    private val headerHeight: Int = convertDpToPx(this, 300f)

    private val colorEvaluator: ColorEvaluator = ColorEvaluator()

    /**
     * Offset passed to queryDemandList. A value of 0 requests the first page and makes the
     * response replace the list; any other value appends. Load-more sets it to the number of rows
     * already shown, so with a page size of 20 the third request sends 40.
     */
    private var currentIndex = 0
    /**
     * Set when a page comes back shorter than Const.FETCH_SIZE. Cleared only by pull-to-refresh.
     */
    private var fetchOver = false
    /**
     * True while a demand request is in flight. It is set before subscribing and cleared in
     * doFinally, so a second bottom hit during a load starts no overlapping request.
     */
    private var fetching = false
    /**
     * Handle of the running auto-slide interval. Every restart disposes it first, so at most one
     * timer advances the pager.
     */
    private var bannerAutoSlidingTask: Disposable? = null

    /**
     * Assigned in onActivityCreated; the scroll listener and ScrollHelper read it afterwards.
     */
    private lateinit var virtualLayoutManager: VirtualLayoutManager

    private lateinit var delegateAdapter: DelegateAdapter

    /**
     * The header adapter gets a touch hook so the fragment can pause auto-sliding while a finger
     * is on the banner.
     */
    private val homeHeaderAdapter = HomeHeaderAdapter().apply {
        vBannerTouchListener = object : View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val action = event.action
                // Pauses on press and drag and resumes on lift or cancel, so the timer does not
                // move the page while the user is swiping it.
                when (action) {
                    MotionEvent.ACTION_DOWN ->
                        //没有轮播
                        notifyBannerAutoSliding(false)

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                        //轮播
                        notifyBannerAutoSliding(true)

                    MotionEvent.ACTION_MOVE ->
                        //没有轮播
                        notifyBannerAutoSliding(false)
                }

                // Returning false leaves the event unconsumed, so the ViewPager still receives it
                // and can be swiped.
                return false
            }
        }
    }

    private val homeMenuAdapter = HomeMenuAdapter()

    private val homeDemandTipAdapter = HomeDemandTipAdapter()

    private val homeDemandAdapter = HomeDemandAdapter()

    /**
     * Footer row. Its visibility and state are set by requestQueryDemandList.
     */
    private val loadMoreAdapter: LoadMoreAdapter = LoadMoreAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View
            = inflater.inflate(R.layout.main_home_fragment, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // From KitKat on, the title bar is made taller by the status bar height, and top padding
        // of the same amount keeps its content below the status bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requireView().findViewById<LinearLayout>(R.id.layFit)
                .layoutParams.height = Const.statusBarHeight + resources.getDimensionPixelSize(R.dimen.title_height)

            requireView().findViewById<LinearLayout>(R.id.layFit)
                .setPadding(0, Const.statusBarHeight, 0, 0)
        }

        // The search bar logs an analytics event and opens guide search only when isLogined(this)
        // returns true.
        requireView().findViewById<LinearLayout>(R.id.laySearch).run {
            setOnClickListener {
                if (isLogined(this)) {
                    this.analyticsOnEvent("orange_search_id", arrayOf("pageName"), arrayOf("首页"))

                    this.startActivity(GuideSearchActivity::class.java)
                }
            }
        }

        // The same VirtualLayoutManager is shared by the DelegateAdapter, the scroll listener and
        // ScrollHelper, so it must be created here before either of those is set up.
        requireView().findViewById<RecyclerView>(R.id.vRecycler).run {
            itemAnimator = FadeInAnimator()
            virtualLayoutManager = VirtualLayoutManager(this.context)
            delegateAdapter = DelegateAdapter(virtualLayoutManager)
            layoutManager = virtualLayoutManager
            adapter = delegateAdapter
        }

        // The order of addAdapter calls is the vertical order of the rows: header, menu, question
        // entry, tip, demand list, load-more.
        delegateAdapter.addAdapter(homeHeaderAdapter)
        delegateAdapter.addAdapter(homeMenuAdapter)
        delegateAdapter.addAdapter(GuideLearnAdapter())
        delegateAdapter.addAdapter(homeDemandTipAdapter)
        delegateAdapter.addAdapter(homeDemandAdapter)
        delegateAdapter.addAdapter(loadMoreAdapter)
        delegateAdapter.notifyDataSetChanged()

        requireView().findViewById<RecyclerView>(R.id.vRecycler).run {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                var offsetY = 0

                // Estimates the scroll offset as the first visible position times that row's
                // height, minus the row's top. For example, position 2, a 400px row and top -50
                // give 2*400+50 = 850.
                fun getScrollYDistance(): Int {
                    val position = virtualLayoutManager.findFirstVisibleItemPosition()
                    val firstVisiableChildView = virtualLayoutManager.findViewByPosition(position)

                    val itemHeight = firstVisiableChildView?.height ?: 0

                    return position * itemHeight - (firstVisiableChildView?.top ?: 0)
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {

                }

                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    offsetY = getScrollYDistance()

                    // Skips the update while either height is still 0 (before layout), so the
                    // ratio below never divides by zero.
                    if (headerHeight != 0 && requireView().findViewById<LinearLayout>(R.id.layFit).height != 0) {
                        // The ratio runs from 0 to 1 across the header height minus the title bar
                        // height and is capped at 1 past that point. With a 900px header, a 240px
                        // bar and an offset of 330, it is 330/660 = 0.5.
                        val ratio: Float = if (offsetY < headerHeight
                                                - requireView().findViewById<LinearLayout>(R.id.layFit).height) {
                            offsetY.toFloat() / (headerHeight
                                        - requireView().findViewById<LinearLayout>(R.id.layFit).height)
                        } else {
                            1f
                        }

                        // Fades the title bar from transparent white to orange while the header scrolls away
                        requireView().findViewById<LinearLayout>(R.id.layFit).setBackgroundColor(
                            colorEvaluator.evaluate(ratio, 0xFFFFFF, 0xFFFFD100.toInt()))

                        // The search bar alpha goes from 0.9 at the top to 1.0 once the header has
                        // scrolled away. A ratio of 0.5 gives 0.95.
                        requireView().findViewById<LinearLayout>(R.id.laySearch).alpha = (0.9 + 0.1 * ratio).toFloat()
                    }
                }
            })
        }


        // Horizontal drags, such as banner swipes, don't start a refresh. The content stays pinned
        // while the header is pulled, and a pull of one full header height triggers the refresh.
        requireView().findViewById<MPtrClassicFrameLayout>(R.id.layRefresh).run {
            disableWhenHorizontalMove(true)
            setPinContent(true)
            setRatioOfHeaderHeightToRefresh(1.0f)
            PtrHeaderHelper.initMaterial(context, 80, 15, this)

            setPtrHandler( object : PtrHandler {
                // Pull-to-refresh resets paging to the first page and clears fetchOver, the only
                // place that happens. It then reloads demands and banners.
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    currentIndex = 0
                    fetchOver = false
                    requestQueryDemandList()
                    requestQueryBanner()
                }

                // The pull is allowed only when the RecyclerView itself can't scroll further up,
                // so the refresh gesture and list scrolling don't compete.
                override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean
                        = PtrDefaultHandler.checkContentCanBePulledDown(
                            frame, requireView().findViewById<RecyclerView>(R.id.vRecycler), header
                        )
            })
        }

        ScrollHelper.init(requireView().findViewById<RecyclerView>(R.id.vRecycler),
                virtualLayoutManager, object : ScrollHelper.OnScrollStateChangedListener{
            // Load-more is ignored once a short page has ended the list, or while a request is
            // already running.
            override fun onScrollToBottom() {
                if (!fetchOver && !fetching) {
                    // Uses the number of demands already loaded as the next offset. After two
                    // pages of 20, the next request starts at 40.
                    currentIndex = homeDemandAdapter.itemCount
                    requestQueryDemandList()
                }

            }
        })


        // Initial loads. The demand request starts with currentIndex 0, so it fills the list
        // rather than appending.
        requestQueryTel()
        requestQueryBanner()
        requestQueryDemandList()
    }

    /**
     * Fetches the support phone number and makes the phone icon dial it.
     */
    private fun requestQueryTel() {
        // The icon stays disabled until a number arrives, so a tap before then does nothing.
        requireView().findViewById<ImageView>(R.id.vTel)?.run {
            isEnabled = false
        }

        requester(this).queryConfigData(1)
            .requestSchedulers()
                .attach(this)
                    .subscribe(object : SimpleObserver<List<ConfigInfo>, ConfigInfo>(){
                        override fun onSuccess(o: List<ConfigInfo>) {
                            // Takes the first config entry whose type is 1. If there is no such
                            // entry, or its content is null, the icon stays disabled and has no
                            // click listener.
                            o.find {
                                it.type == 1
                            }?.run {
                                this.content?.let { telephoneNumber ->
                                    requireView().findViewById<ImageView>(R.id.vTel)?.run {
                                        isEnabled = true
                                    }

                                    requireView().findViewById<ImageView>(R.id.vTel)?.run {
                                        setOnClickListener {
                                            // ACTION_DIAL only opens the dialer with the number
                                            // filled in; the user still has to place the call.
                                            val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephoneNumber))
                                            dialIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                            this@MainHomeFragment.startActivity(dialIntent)
                                        }
                                    }
                                }
                            }
                        }
                    })
    }

    private fun requestQueryBanner() {
        // Subscribes with the fragment's lifecycle through attach, unlike the demand request,
        // which binds to the activity.
        requester(this).queryBanner(2)
                .requestSchedulers()
                    .attach(this as RxFragment)
                        .subscribe(object : SimpleObserver<List<BannerInfo>, BannerInfo>(){
                            override fun onSuccess(o: List<BannerInfo>) {
                                // Replaces the banner list and rebinds the single header row,
                                // which pushes the list into its ViewPager.
                                homeHeaderAdapter.set(o)
                                // Auto-sliding starts once the header row has been rebound with the
                                // banners. notifyBannerAutoSliding still refuses if the pager holds
                                // one banner or none.
                                view?.findViewById<RecyclerView>(R.id.vRecycler)?.post {
                                    notifyBannerAutoSliding(true)
                                }
                            }
                        })
    }

    /**
     * Loads one page of demands at currentIndex, either replacing the list (offset 0) or appending
     * to it.
     */
    private fun requestQueryDemandList() {
        // Puts the footer back into its loading state before each request, since a previous short
        // page may have switched it off.
        loadMoreAdapter.refresh(true)

        // The footer is hidden during a first-page load, so an empty screen shows no spinner under
        // the pull-to-refresh header.
        loadMoreAdapter.contentVisibility(if (currentIndex == 0) View.GONE else View.VISIBLE)

        // If no Rx-capable activity is available, no request is sent and fetching stays false.
        activity()?.rx()?.let { rxActivity ->
            fetching = true
            // Sends the offset, the page size and 2, with every other filter set to null.
            requester(rxActivity)
                    .queryDemandList(
                            currentIndex, Const.FETCH_SIZE, 2,
                            null, null, null, null, null)
                    .requestSchedulers()
                    .doFinally { fetching = false }
                    .attach(rxActivity)
                        .subscribe(object : SimpleObserver<DemandInfo.Wrapper, DemandInfo>(){
                                override fun onSuccess(o: DemandInfo.Wrapper) {
                                    // An offset of 0 means a fresh list, so the whole list is
                                    // replaced; otherwise only the new rows are inserted, which
                                    // lets FadeInAnimator animate just those.
                                    if (currentIndex == 0) {
                                        homeDemandAdapter.set(o.demandList)
                                    } else {
                                        homeDemandAdapter.add(o.demandList)
                                    }

                                    // The tip row switches to its empty state when no demands are
                                    // loaded at all.
                                    homeDemandTipAdapter.set(if (homeDemandAdapter.itemCount == 0) true else false)

                                    // The footer is shown only once the list holds at least one
                                    // full page. With a page size of 20, 12 rows hide it and 40
                                    // rows show it.
                                    loadMoreAdapter.contentVisibility(
                                            if (homeDemandAdapter.itemCount < Const.FETCH_SIZE) View.GONE else View.VISIBLE
                                    )

                                    // A page shorter than the page size means the server has no
                                    // more rows, so load-more is turned off until the next
                                    // pull-to-refresh. An empty page counts as short.
                                    if (o.demandList.size < Const.FETCH_SIZE) {
                                        fetchOver = true

                                        loadMoreAdapter.refresh(false)
                                    }
                                }
                            }
                        .ui(ReqUi().pull(rxActivity
                                .findViewById<MPtrClassicFrameLayout>(R.id.layRefresh)).toast()))
        }
    }


    /**
     * Stops banner sliding while the fragment is hidden and restarts it when the fragment is shown
     * again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        notifyBannerAutoSliding(!hidden)
    }

    /**
     * Starts or stops the 4-second banner timer. It returns early, changing nothing, if the
     * activity is gone, the header row has no pager yet, or the pager has no adapter.
     */
    private fun notifyBannerAutoSliding(run: Boolean) {
        val receiver = homeHeaderAdapter
        if (!isActivityAlive) {
            return
        }

        if (receiver.vPager == null) {
            return
        }

        if (receiver.vPager!!.adapter == null) {
            return
        }

        // A count of 0 or 1 means zero or one banner; with two or more the pager count is
        // Int.MAX_VALUE. So sliding runs only when there is something to slide to.
        if (receiver.vPager!!.adapter!!.count <= 1) {
            return
        }

        // The old timer is always disposed first, so calling with true restarts the timer rather
        // than stacking a second one.
        bannerAutoSlidingTask?.dispose()
        bannerAutoSlidingTask = null

        if (run) {
            // Every 4 seconds, on the main thread, moves the pager one page forward. The
            // subscription ends when the activity is destroyed, even if it is never disposed here.
            bannerAutoSlidingTask = Observable.interval(4L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose((activity as RxAppCompatActivity).bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe { receiver.notifyBannerSliding(receiver.vPager!!.currentItem + 1) }
        }
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)

        when (event.act) {
            Bus.GROUP_INFO_CHANGED -> {
            }

            Bus.LOGIN -> {
            }

            Bus.LOGOUT -> {
            }

            else ->
                // Nothing
            {}
        }
    }

    /**
     * Single-row adapter for the banner carousel. Its ViewHolder publishes the pager and indicator
     * through vPager and vIndicator so the fragment's timer can drive them.
     */
    class HomeHeaderAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Set by the ViewHolder's init; it stays null until the header row has been created once,
         * which is why notifyBannerAutoSliding checks it.
         */
        var vPager: ViewPager? = null
        var vIndicator: IndicatorView? = null
        var vBannerTouchListener: View.OnTouchListener? = null

        private val layoutHelper: SingleLayoutHelper = SingleLayoutHelper()

        private val dataList = ArrayList<BannerInfo>()

        /**
         * Copies the list and rebinds the row, where the ViewHolder takes its own copy for the
         * pager.
         */
        fun set(sourceList: List<BannerInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)

            notifyDataSetChanged()
        }

        /**
         * Moves the pager to the given raw page position and passes that same position to the
         * indicator.
         */
        fun notifyBannerSliding(pos: Int) {
            vPager?.currentItem = pos
            vIndicator?.select(
                    pos,
                    R.drawable.home_banner_dot_normal_shape,
                    R.drawable.home_banner_dot_selected_shape
            )
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
                = ViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.main_home_list_header, parent, false)
        )

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as HomeHeaderAdapter.ViewHolder)
                    .refresh(dataList)
        }

        /**
         * Always one row, even with no banners; the pager then simply has no pages.
         */
        override fun getItemCount(): Int
                = 1

        /**
         * An inner class, so its init can write the outer adapter's vPager and vIndicator. The
         * most recently created holder is the one the fragment controls.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val vBannerIndicator: IndicatorView = itemView.findViewById(R.id.vBannerIndicator)
            private val vBanner: ViewPager = itemView.findViewById(R.id.vBanner)
            val bannerList = ArrayList<BannerInfo>()

            init {
                vBanner.run {
                    // instantiateItem returns the ImageView itself as the page key, so
                    // isViewFromObject compares by identity and destroyItem removes that same
                    // view.
                    adapter = object : PagerAdapter(){
                        override fun isViewFromObject(view: View, `object`: Any): Boolean
                                = view == `object`

                        // More than one banner pages endlessly
                        override fun getCount(): Int
                                = if (bannerList.size <= 1) bannerList.size else Int.MAX_VALUE

                        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                            container.removeView(`object` as View)
                        }

                        override fun instantiateItem(container: ViewGroup, position: Int): Any {
                            val imageView = ImageView(container.context)
                            imageView.run {
                                scaleType = ImageView.ScaleType.CENTER_CROP
                                // Maps the endless page position back onto the real list. With 3
                                // banners, position 7 shows index 7 % 3 = 1.
                                val current = bannerList[position%bannerList.size]
                                current.bannerIcon.asImageInto(this)
                                container.addView(this)
                                // A tap logs the banner title, or an empty string when the title
                                // is null, then lets Banner.redirect handle the target. Both
                                // happen only when the user is logged in.
                                setOnClickListener ({
                                    if (isLogined(this)) {
                                        this.analyticsOnEvent(
                                                "main_banner_id",
                                                arrayOf("title", "userType"),
                                                arrayOf(current.title?:"", "导游")
                                        )
                                        Banner.redirect(current, this.activity().rx())
                                    }
                                })
                            }

                            return imageView
                        }

                    }

                    // Forwards every touch to the fragment's hook and returns false, so the pager
                    // still scrolls.
                    setOnTouchListener(object : View.OnTouchListener{
                        override fun onTouch(v: View, event: MotionEvent): Boolean {
                            vBannerTouchListener?.onTouch(v, event)
                            return false
                        }
                    })

                    addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                        override fun onPageScrollStateChanged(state: Int) {

                        }

                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                        }

                        // Keeps the indicator in step with manual swipes as well as timer moves.
                        override fun onPageSelected(position: Int) {
                            vIndicator?.select(
                                    position,
                                    R.drawable.home_banner_dot_normal_shape,
                                    R.drawable.home_banner_dot_selected_shape
                            )
                        }
                    })
                }

                vPager = vBanner
                vIndicator = vBannerIndicator
            }

            /**
             * Resets the indicator to one dot per banner with the first one selected, then
             * refreshes the pager so getCount is read again.
             */
            fun refresh(bl: List<BannerInfo>) {
                bannerList.clear()
                bannerList.addAll(bl)

                vBannerIndicator.reset(
                        bannerList.size,
                        0,
                        R.drawable.home_banner_dot_normal_shape,
                        R.drawable.home_banner_dot_selected_shape
                )

                vBanner.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Single-row adapter whose row is a nested four-column grid of fixed menu entries.
     */
    class HomeMenuAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        private val layoutHelper :SingleLayoutHelper = SingleLayoutHelper()

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
                = ViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.vertical_recycler_view, parent, false)
        )

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh()
        }

        override fun getItemCount(): Int
                = 1

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The inflated layout's root must be a RecyclerView, since it is cast directly.
             */
            private val vRecycler: RecyclerView = itemView as RecyclerView

            init{
                vRecycler.run {
                    layoutManager = WrappableGridLayoutManager(this.context, 4)
                    adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
                        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                            return MenuViewHolder(LayoutInflater.from(parent.context).inflate(
                                    R.layout.main_home_list_menu_content, parent, false))
                        }

                        // The grid always has four cells, matching the four cases in
                        // MenuViewHolder.refresh and its click handler.
                        override fun getItemCount(): Int
                            = 4

                        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
                            (holder as MenuViewHolder)
                                    .refresh(position)
                        }

                    }
                }
            }

            fun refresh() {
            }

        }

        /**
         * Each cell's icon, label and tap action are all chosen by the position stored in pos.
         */
        inner class MenuViewHolder( itemView: View) : RecyclerView.ViewHolder(itemView){
            private val vIcon = itemView.findViewById<ImageView>(R.id.vIcon)
            private val vText = itemView.findViewById<TextView>(R.id.vText)

            /**
             * -1 until the first bind, so a tap before binding matches no case and does nothing.
             */
            var pos: Int = -1
            init {
                itemView.run {
                    setBackgroundColor(Color.WHITE)
                    setOnClickListener {
                        if (isLogined(itemView)) {
                            // Every action requires isLogined to pass. Entry 0 asks how to create
                            // a group, entries 1 and 3 open activities, and entry 2 only posts a
                            // bus event.
                            when (pos) {
                                0 -> {
                                    // The sheet offers two choices; each one dismisses the dialog,
                                    // logs the choice as the event's type and opens its own
                                    // creation screen.
                                    SheetDialog.Builder(this.context)
                                        .addMenu("普通创建", DialogInterface.OnClickListener { dialog, _ ->
                                            dialog.dismiss()

                                            itemView.analyticsOnEvent(
                                                "main_create_group_id", arrayOf("type"), arrayOf("普通创建")
                                            )

                                            itemView.startActivity(GroupCreateActivity::class.java)
                                        })
                                        .addMenu("模板创建", DialogInterface.OnClickListener { dialog, _ ->
                                            dialog.dismiss()

                                            itemView.analyticsOnEvent(
                                                    "main_create_group_id", arrayOf("type"), arrayOf("模板创建")
                                            )

                                            itemView.startActivity(GroupTemplateListActivity::class.java)
                                        }).create().show()
                                }

                                1 -> {
                                    itemView.analyticsOnEvent("main_all_demand_id")

                                    itemView.startActivity(DemandFilterActivity::class.java)
                                }

                                2 -> {
                                    itemView.analyticsOnEvent("main_all_community_id")

                                    // Posts MENU_SWITCH with argument 1 instead of opening an
                                    // activity; whatever handles the bus event reacts to it.
                                    itemView.postEvent(Bus.MENU_SWITCH, 1)
                                }

                                3 -> {
                                    itemView.analyticsOnEvent("main_all_group_id")

                                    itemView.startActivity(GroupListActivity::class.java)
                                }
                            }
                        }
                    }
                }
            }

            /**
             * Stores the position for the click handler, then sets the icon and label for it.
             * Positions outside 0 to 3 leave the cell as inflated.
             */
            fun refresh(position: Int) {
                pos = position

                when (pos) {
                    0 -> {
                        vIcon.setImageResource(R.mipmap.home_group)
                        vText.setText("创建团")
                    }
                    1 -> {
                        vIcon.setImageResource(R.mipmap.home_demand)
                        vText.setText("一键找团")
                    }

                    2 -> {
                        vIcon.setImageResource(R.mipmap.home_subject)
                        vText.setText("导游社区")
                    }

                    3 -> {
                        vIcon.setImageResource(R.mipmap.home_trip)
                        vText.setText("查看日程")
                    }

                }
            }
        }
    }

    /**
     * Single-row adapter that shows either the empty-list notice or the normal tip row, depending
     * on the flag it last received.
     */
    class HomeDemandTipAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        private var emptyData = false

        val layoutHelper = SingleLayoutHelper()

        /**
         * Rebinds the row so the new flag takes effect at once.
         */
        fun set(empty: Boolean) {
            emptyData = empty

            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper
                    = layoutHelper

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
                = ViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.main_home_list_demand_tip, parent, false)
        )

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(emptyData)
        }

        override fun getItemCount(): Int
                = 1

        class ViewHolder(
                itemView: View
        ) : RecyclerView.ViewHolder(itemView) {

            private val layEmpty: View = itemView.findViewById(R.id.layEmpty)
            private val vCenter: View = itemView.findViewById(R.id.vCenter)


            fun refresh(emptyData: Boolean) {
                // INVISIBLE rather than GONE keeps the space of vCenter, so the row's layout does
                // not shift when the empty notice appears.
                layEmpty.visibility = if (emptyData) View.VISIBLE else View.GONE
                vCenter.visibility = if (emptyData) View.INVISIBLE else View.VISIBLE

            }
        }
    }

    /**
     * Adapter for the paged demand rows, laid out one per line by a LinearLayoutHelper.
     */
    class HomeDemandAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        val layoutHelper = LinearLayoutHelper()
        val dataList = ArrayList<DemandInfo>()

        fun set(sourceList: List<DemandInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)

            notifyDataSetChanged()
        }

        /**
         * Captures the old size before adding, so the insert notification covers exactly the new
         * rows. With 20 rows and a page of 20, it reports positions 20 to 39.
         */
        fun add(sourceList: List<DemandInfo>) {
            val originSize = dataList.size
            dataList.addAll(sourceList)

            notifyItemRangeInserted(originSize, sourceList.size)
        }

        override fun onCreateLayoutHelper(): LayoutHelper = layoutHelper

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
                = ViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.main_home_list_demand_content, parent, false)
        )

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder)
                    .refresh(dataList[position], position)
        }

        override fun getItemCount(): Int
                = dataList.size

        /**
         * Binds one demand row; a tap opens the demand detail screen for the bound item.
         */
        class ViewHolder( itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val vTime: TextView = itemView.findViewById(R.id.vTime)
            private val vSeeCount: TextView = itemView.findViewById(R.id.vSeeCount)
            private val vPraiseCount: TextView = itemView.findViewById(R.id.vPraiseCount)
            private val vValue: TextView = itemView.findViewById(R.id.vValue)
            private val vCover: ImageView = itemView.findViewById(R.id.vCover)
            private val vStatus: TextView = itemView.findViewById(R.id.vStatus)

            private var pos: Int = -1
            /**
             * Assigned in refresh. The click listener reads its id, so it is only valid on a
             * holder that has been bound.
             */
            private lateinit var di: DemandInfo

            init {
                itemView.run {
                    setOnClickListener {
                        if (isLogined(itemView)) {
                            itemView.analyticsOnEvent("main_demand_detail_id", arrayOf("pageName"), arrayOf("首页"))

                            itemView.startActivity(
                                    DemandDetailActivity::class.java,
                                    mapOf(Pair("demandInfoId", "${di.id}"), Pair("mode", "首页"))
                            )
                        }
                    }
                }
            }

            /**
             * Fills the row from the demand and remembers which item and position the row shows.
             */
            fun refresh(demandInfo: DemandInfo, position: Int) {
                di = demandInfo
                pos = position

                di.image.asImageInto(vCover)

                vStatus.text = di.appStatus()

                // The badge style is chosen by comparing the displayed status text with a fixed
                // string: a match gets the first background and white text, anything else gets the
                // other background and the normal colour.
                vStatus.setBackgroundResource(
                        if (vStatus.text == "已结束") R.drawable.demand_flag_normal_shape else R.drawable.demand_flag_pressed_shape
                )

                vStatus.setTextColor( if (vStatus.text == "已结束") compatGetColor(R.color.white) else compatGetColor(R.color.normal))

                // Set value
                vValue.text = di.title

                // Set time
                vTime.text = di.createTime.secondsDayTimeInfo("messageList")

                vSeeCount.text = di.seeNum.toString()

                vPraiseCount.text = di.collectionNum.toString()
            }
        }
    }

    /**
     * Single fixed row with an image that opens the question section.
     */
    class GuideLearnAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        private val layoutHelper = SingleLayoutHelper()

        override fun onCreateLayoutHelper(): LayoutHelper
                = layoutHelper

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
                = ViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.main_home_list_question, parent, false)
        )

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh()
        }

        override fun getItemCount(): Int
            = 1

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val vImage = itemView.findViewById<ImageView>(R.id.vImage)

            init {
                vImage.setOnClickListener {
                    if (isLogined(vImage)) {
                        // The analytics event is logged only when a current user exists, but the
                        // question screen opens either way once isLogined passes.
                        App.get().currentUser?.let { currentUser ->
                            vImage.analyticsOnEvent(
                                    "question_entrance",
                                    arrayOf("user_status"),
                                    arrayOf(currentUser.status.toInt().toString())
                            )
                        }

                        vImage.startActivity(QuestionHomeActivity::class.java)
                    }
                }
            }

            fun refresh() {

            }
        }
    }
}
