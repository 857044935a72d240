/*
 * Builds the home "subject" tab as one RecyclerView driven by a vlayout DelegateAdapter: an
 * optional banner pager, then a sticky title and a 3-column grid for each displayed category, then
 * a "my focus" section. Data comes from a chain of requests (banners, then categories with their
 * communities, then the user's focused communities if logged in), and each step writes its result
 * to a cache: shared preferences for banners, the public database for categories and communities,
 * the user database for focused ones. refresh() then reads only from those caches and either
 * updates the existing adapters in place or rebuilds the whole adapter chain. The banner
 * auto-slide timer is started and stopped from touch events, hidden-state changes and refresh(),
 * all through notifyBannerAutoSliding.
 */
package com.android.travelorange.business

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
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.StickyLayoutHelper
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
import com.android.travelorange.convertDpToPx
import com.android.travelorange.compatGetColor
import com.android.travelorange.dbPublic
import com.android.travelorange.dbUser
import com.android.travelorange.fromJson
import com.android.travelorange.isActivityAlive
import com.android.travelorange.isLogined
import com.android.travelorange.logd
import com.android.travelorange.rx
import com.android.travelorange.spReadString
import com.android.travelorange.spWrite
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.HomeFindInfo
import com.android.travelorange.db.BannerInfo
import com.android.travelorange.api.resp.CommunityInfo
import com.android.travelorange.db.CommunityInfoDao
import com.android.travelorange.db.CommunityKindInfo
import com.android.travelorange.db.CommunityKindInfoDao
import com.android.travelorange.business.subject.SubjectCommunityListActivity
import com.android.travelorange.business.subject.SubjectPostListActivity
import com.android.travelorange.business.subject.SubjectThemeListActivity
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.IndicatorView
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.main_subject_fragment.*

class MainSubjectFragment : BaseFragment() {
    // Current auto-slide interval subscription; notifyBannerAutoSliding disposes it before
    // creating another, so that path keeps at most one timer alive.
    private var bannerAutoSlidingTask: Disposable? = null
    //顶部banner
    private var bannerInfoList: List<BannerInfo>? = null
    // Created in onActivityCreated; refresh() builds its DelegateAdapter from it, so refresh()
    // must not run before that assignment.
    private lateinit var virtualLayoutManager: VirtualLayoutManager
    // The touch listener pauses auto-sliding while a finger is down or moving and resumes it on up
    // or cancel, so the timer does not jump pages under the user's finger.
    private val subjectHeaderAdapter = SubjectHeaderAdapter().apply {
        vBannerTouchListener = View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> notifyBannerAutoSliding(false)
                MotionEvent.ACTION_MOVE -> notifyBannerAutoSliding(false)
                MotionEvent.ACTION_UP -> notifyBannerAutoSliding(true)
                MotionEvent.ACTION_CANCEL -> notifyBannerAutoSliding(true)
            }
            // Returning false leaves the event unconsumed, so the ViewPager still receives it and
            // can scroll.
            false
        }
    }
    //我的关注
    private val focusItemAdapter = CommunityItemAdapter()
    //空的我的关注
    private val focusEmptyAdapter = FocusEmptyAdapter()
    //上次的内容
    private val lastCommunityKindInfoList = arrayListOf<CommunityKindInfo>()
    // One grid adapter per displayed category, filled in the same order as
    // lastCommunityKindInfoList; the in-place refresh path finds the adapter to update by matching
    // its kindFlag id.
    private val attachedItemAdapters = arrayListOf<CommunityItemAdapter>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_subject_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // On KitKat and later the spacer view vFit gets the status bar height; on older versions
        // it keeps its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            vFit.layoutParams.height = Const.statusBarHeight
        }
        // Pull-to-refresh is pinned over the content, ignores horizontal drags (so the banner can
        // be swiped), and fires once the pull reaches one full header height; a refresh restarts
        // the whole request chain from the banner step.
        layRefresh.run {
            disableWhenHorizontalMove(true)
            setPinContent(true)
            setRatioOfHeaderHeightToRefresh(1f)
            PtrHeaderHelper.initMaterial(context, 50, 15, this)
            setPtrHandler(object : PtrHandler {
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    requestQuerySubjectBanner()
                }

                override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                    // Checks vRecycler instead of the passed content view, so a pull is only
                    // accepted when the list is scrolled to its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, vRecycler, header)
                }

            })
        }
        vRecycler.run {
            virtualLayoutManager = VirtualLayoutManager(context)
            layoutManager = virtualLayoutManager
        }
        // Shows cached banners and the cached categories right away before any network result; an
        // empty string means nothing has been cached yet and the first refresh waits for the
        // requests.
        val json = spReadString("subject", "banner", "")
        if (json.isNotEmpty()) {
            val type = object : TypeToken<List<BannerInfo>>() {}.type
            bannerInfoList = json.fromJson(json, type)
            refresh()
        }
        // The request chain always runs, whether or not cached data was shown above.
        requestQuerySubjectBanner()
    }

    /**
     * 请求查询banner
     */
    private fun requestQuerySubjectBanner() {
        // First link of the chain: its success stores the banners, then calls
        // requestQueryHomeFindList; refresh() is not called here but at the end of the chain.
        requester()
                .queryBanner(4)
                .requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<List<BannerInfo>, BannerInfo>() {
                    override fun onSuccess(o: List<BannerInfo>) {
                        // The list is cached as JSON under the same keys that onActivityCreated
                        // reads, so the next launch can show it immediately.
                        spWrite("subject", "banner", toJson(o))
                        bannerInfoList = o
                        requestQueryHomeFindList()
                    }
                }.ui(ReqUi().pull(layRefresh)))
    }

    /**
     * 请求查询精选社区列表
     */
    private fun requestQueryHomeFindList() {
        requester()
                .queryHomeFindList()
                .requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<List<HomeFindInfo>, HomeFindInfo>() {
                    // Flattens the response: each HomeFindInfo becomes a CommunityKindInfo, and
                    // each of its homeFind entries with a non-null communityObj is tagged with
                    // that kind's id, content and display flag, so refresh() can select
                    // communities by FindId; entries without communityObj, or a null homeFind, add
                    // nothing.
                    override fun onSuccess(o: List<HomeFindInfo>) {
                        val tList = arrayListOf<CommunityKindInfo>()
                        val cList = arrayListOf<CommunityInfo>()
                        o.forEach {
                            val t = CommunityKindInfo()
                            t.id = it.id
                            t.type = it.type
                            t.content = it.content
                            t.comment = it.comment
                            t.isDisplay = it.isDisplay
                            tList.add(t)
                            it.homeFind?.filter { f ->
                                f.communityObj != null
                            }?.forEach { fr ->
                                fr.communityObj!!.findId = t.id
                                fr.communityObj!!.parentContent = t.content
                                fr.communityObj!!.parentIsDisplay = t.isDisplay
                                cList.add(fr.communityObj!!)
                            }
                        }
                        // Both tables are cleared before inserting, so categories and communities
                        // missing from this response disappear from the cache instead of
                        // lingering.
                        dbPublic().run {
                            communityKindInfoDao.deleteAll()
                            communityKindInfoDao.insertOrReplaceInTx(tList)
                            communityInfoDao.deleteAll()
                            communityInfoDao.insertOrReplaceInTx(cList)
                        }
                        requestQueryHomeFindListMyFocus()
                    }
                }.ui(ReqUi().pull(layRefresh)))
    }

    /**
     * 请求查询首页关注
     */
    private fun requestQueryHomeFindListMyFocus() {
        // Only a logged-in user has a focus list to fetch; otherwise the chain ends here and
        // refresh() runs at once.
        if (App.get().currentUser != null) {
            requester()
                    .queryHomeFindFocusList(0, Integer.MAX_VALUE)
                    .requestSchedulers().attach(this)
                    .subscribe(object : SimpleObserver<CommunityInfo.Wrapper, CommunityInfo>() {
                        override fun onSuccess(o: CommunityInfo.Wrapper) {
                            // Every returned community is marked focused so that refreshFocus,
                            // which queries IsFocus equal to 1, finds all of them.
                            o.communityList.forEach {
                                it.isFocus = true//强制关注
                            }
                            // When dbUser() returns null nothing is stored, but refresh() still
                            // runs and refreshFocus then leaves the focus adapters unchanged.
                            dbUser()?.run {
                                communityInfoDao.deleteAll()
                                communityInfoDao.insertOrReplaceInTx(o.communityList)
                            }
                            refresh()
                        }
                    }.ui(ReqUi().pull(layRefresh)))
        } else {
            refresh()
        }
    }

    /**
     * 刷新本地缓存数据
     */
    private fun refresh() {
        // The null check covers the case where the synthetic view is gone; otherwise this ends the
        // pull-to-refresh spinner before the list is rebuilt.
        if (layRefresh != null && layRefresh.isRefreshing) {
            layRefresh.refreshComplete()
        }
        // Only categories with IsDisplay equal to 1 are shown, ordered by Type from highest to
        // lowest.
        val tList = dbPublic().communityKindInfoDao.queryBuilder()
                .where(CommunityKindInfoDao.Properties.IsDisplay.eq(1))
                .orderDesc(CommunityKindInfoDao.Properties.Type)
                .list()
        // In-place update is chosen only when an adapter is already attached and the category ids
        // match the last build in the same order; for example, last [3, 5] and new [3, 5] updates
        // in place, while new [5, 3] or [3] rebuilds everything.
        val isSameList = vRecycler.adapter != null && isSameList(tList, lastCommunityKindInfoList)
        logd("MainSubjectFragment refresh isSameKindList $isSameList")
        if (isSameList) {
            //顶部banner
            if (!bannerInfoList.isNullOrEmpty()) {
                // Updates the header's banner data; in this path the header is not added to the
                // chain, so it only shows if an earlier rebuild already added it.
                subjectHeaderAdapter.set(bannerInfoList!!)
                notifyBannerAutoSliding(true)
            }
            //分类标题
            tList.forEach {
                val kindId = it.id
                val cList = dbPublic().communityInfoDao.queryBuilder()
                        .where(CommunityInfoDao.Properties.FindId.eq(kindId))
                        .orderDesc(CommunityInfoDao.Properties.Sort)
                        .list()
                // Each category's grid is refreshed with its newly queried communities and the new
                // category object, which also replaces the adapter's kindFlag.
                attachedItemAdapters.find { adapter ->
                    adapter.kindFlag != null && adapter.kindFlag?.id == kindId
                }?.set(cList, it)
            }
            //我的关注
            refreshFocus()
            logd("MainSubjectFragment refresh adapter content")
        } else {//新
            // Rebuild order is: header if there are banners, then for each category a spacing row,
            // a sticky title and its grid, then a spacing row, the "my focus" title, the focus
            // grid and the empty-state row.
            val delegateAdapter = DelegateAdapter(virtualLayoutManager)
            //顶部banner
            if (!bannerInfoList.isNullOrEmpty()) {
                subjectHeaderAdapter.set(bannerInfoList!!)
                delegateAdapter.addAdapter(subjectHeaderAdapter)
                notifyBannerAutoSliding(true)
            }
            //分类标题
            attachedItemAdapters.clear()
            lastCommunityKindInfoList.clear()
            tList.forEach {
                lastCommunityKindInfoList.add(it)
                val titleAdapter = StickyTitleAdapter()
                delegateAdapter.addAdapter(SpacingEmptyAdapter())
                titleAdapter.set(it)
                delegateAdapter.addAdapter(titleAdapter)
                val cList = dbPublic().communityInfoDao.queryBuilder()
                        .where(CommunityInfoDao.Properties.FindId.eq(it.id))
                        .orderDesc(CommunityInfoDao.Properties.Sort)
                        .list()
                val itemAdapter = CommunityItemAdapter()
                itemAdapter.set(cList, it)
                attachedItemAdapters.add(itemAdapter)
                delegateAdapter.addAdapter(itemAdapter)
            }
            //我的关注
            val titleAdapter = StickyTitleAdapter()
            delegateAdapter.addAdapter(SpacingEmptyAdapter())
            titleAdapter.set(CommunityKindInfo().apply {
                // Type -1 is neither null nor 0, so the title row shows its "more" arrow, and
                // tapping it opens the community list with typeId "-1".
                type = -1
                content = "我的关注"
            })
            delegateAdapter.addAdapter(titleAdapter)
            delegateAdapter.addAdapter(focusItemAdapter)
            delegateAdapter.addAdapter(focusEmptyAdapter)
            refreshFocus()
            // A new DelegateAdapter replaces the old one; the shared header, focus and empty
            // adapters are reused, while title and category grid adapters are recreated each time.
            vRecycler.adapter = delegateAdapter
            delegateAdapter.notifyDataSetChanged()
            // If the header's view holder has not been created yet, vPager is still null and this
            // call returns without starting the timer; a later touch or visibility change starts
            // it.
            notifyBannerAutoSliding(true)
            logd("MainSubjectFragment refresh init adapter")
        }
    }

    /**
     * 刷新本地缓存关注
     */
    private fun refreshFocus() {
        // Logged in: reads the focused communities from the user database; if dbUser() returns
        // null, both focus adapters keep their previous content.
        if (App.get().currentUser != null) {//登录后，刷新本地缓存关注
            dbUser()?.let {
                val fList = it.communityInfoDao.queryBuilder().where(CommunityInfoDao.Properties.IsFocus.eq(1)).list()
                focusItemAdapter.set(fList)
                // FocusEmptyAdapter.set only stores the flag, so the empty image changes the next
                // time that row is bound.
                focusEmptyAdapter.set(fList.isEmpty())
                logd("MainSubjectFragment refreshFocus ${fList.size}")
            }
        } else {//未登录则为空
            // Logged out: the focus grid is emptied and the empty-state image is shown, which is
            // how a logout clears "my focus".
            focusItemAdapter.set(arrayListOf())
            focusEmptyAdapter.set(true)
            logd("MainSubjectFragment refreshFocus null")
        }
    }

    /**
     * 是否相同的一份内容
     */
    private fun isSameList(list: List<CommunityKindInfo>, otherList: List<CommunityKindInfo>): Boolean {
        // Compares category ids position by position; lists of different length, or the same ids
        // in another order, count as different.
        if (list.size != otherList.size) {
            return false
        }
        for (i in list.indices) {
            if (list[i].id != otherList[i].id) {
                return false
            }
        }
        return true
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Stops sliding while the fragment is hidden and restarts it when shown again.
        notifyBannerAutoSliding(!hidden)
    }

    /**
     * 通知轮播广告
     */
    private fun notifyBannerAutoSliding(run: Boolean) {
        // Every guard below returns before the old timer is disposed, so with a dead activity, an
        // unbound pager or at most one page, an existing timer is left as it is.
        val adapter = subjectHeaderAdapter
        if (!isActivityAlive()) return
        if (adapter.vPager == null) return
        if (adapter.vPager!!.adapter == null) return
        // The pager reports Int.MAX_VALUE pages when there are two or more banners and the real
        // size otherwise, so zero or one banner never auto-slides.
        if (adapter.vPager!!.adapter!!.count <= 1) return
        bannerAutoSlidingTask?.dispose()
        bannerAutoSlidingTask = null
        if (!run) return
        // Advances one page every 4 seconds on the main thread and stops when the activity is
        // destroyed; the cast requires the host activity to be an RxAppCompatActivity.
        bannerAutoSlidingTask = Observable.interval(4, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose((activity as RxAppCompatActivity).bindUntilEvent<Long>(ActivityEvent.DESTROY))
                .subscribe({
                    // Moves to the next raw pager position; HeaderViewHolder maps it back onto the
                    // banner list with a modulo.
                    adapter.notifyBannerSliding(adapter.vPager!!.currentItem + 1)
                })
    }

    // Logout and focus changes only re-read the local focus cache, while login reruns the full
    // request chain so the focus list is fetched for the new user.
    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        if (event.act == Bus.LOGOUT) {  //如果是退出，把我的关注置空
            refreshFocus()
        } else if (event.act == Bus.LOGIN) {
            requestQuerySubjectBanner()
        } else if (event.act == Bus.COMMUNITY_FOCUS_CHANGED) {
            refreshFocus()
        }
    }

    // Single-row header holding the banner ViewPager and its dot indicator; its view holder
    // publishes the pager and indicator through vPager and vIndicator so the fragment can drive
    // auto-sliding.
    class SubjectHeaderAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val dataList = arrayListOf<BannerInfo>()
        private val layoutHelper = LinearLayoutHelper()

        /**
         * Null until a HeaderViewHolder is created; afterwards it points at the pager of the most
         * recently created holder.
         */
        var vPager: ViewPager? = null

        var vIndicator: IndicatorView? = null

        var vBannerTouchListener: View.OnTouchListener? = null

        fun set(list: List<BannerInfo>) {
            dataList.clear()
            dataList.addAll(list)
            notifyDataSetChanged()
        }

        fun isEmpty(): Boolean {
            return dataList.isEmpty()
        }

        /**
         * Moves the pager to pos and highlights the same raw position in the indicator.
         */
        fun notifyBannerSliding(pos: Int) {
            vPager?.setCurrentItem(pos)
            vIndicator?.select(pos, R.drawable.chat_dot_normal_shape, R.drawable.chat_dot_selected_shape)
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.subject_home_list_header, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as HeaderViewHolder
            viewHolder.refresh(dataList)
        }

        /**
         * Always one row even with no banners; the fragment only adds this adapter to the chain
         * when the banner list is non-empty.
         */
        override fun getItemCount(): Int {
            return 1
        }

        /**
         * Inner so its init block can write the enclosing adapter's vPager and vIndicator.
         */
        inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vBannerIndicator: IndicatorView = itemView.findViewById(R.id.vBannerIndicator)
            private val vBanner: ViewPager = itemView.findViewById(R.id.vBanner)
            val bannerList = arrayListOf<BannerInfo>()

            init {
                // The pager looks endless: with two or more banners getCount is Int.MAX_VALUE and
                // each position maps to bannerList[position % size]; for 3 banners, position 7
                // gives 7 % 3 = 1, the second banner. With no banners the count is 0, so the
                // modulo is never reached.
                vBanner.adapter = object : PagerAdapter() {
                    override fun instantiateItem(container: ViewGroup, position: Int): Any {
                        val iv = ImageView(container.context)
                        iv.scaleType = ImageView.ScaleType.CENTER_CROP
                        val b = bannerList[position % bannerList.size]
                        b.bannerIcon.asImageInto(iv)
                        container.addView(iv)
                        // A tap does nothing unless the login check passes; it then records an
                        // analytics event with the banner title (empty when null) and redirects
                        // according to the banner.
                        iv.setOnClickListener {
                            if (iv.isLogined()) {
                                iv.analyticsOnEvent("community_banner_id", arrayOf("title", "userType"), arrayOf(b.title ?: "", "导游"))
                                Banner.redirect(b, iv.activity().rx())
                            }
                        }
                        return iv
                    }

                    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                        container.removeView(obj as View)
                    }

                    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

                    override fun getCount(): Int {
                        return if (bannerList.size <= 1) bannerList.size else Int.MAX_VALUE
                    }
                }
                // Forwards every touch to the fragment's listener and returns false so the
                // ViewPager still handles the swipe.
                vBanner.setOnTouchListener { v, event ->
                    vBannerTouchListener?.onTouch(v, event)
                    false
                }
                vBanner.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    // Fires for both swipes and programmatic moves, so the indicator follows the
                    // page whichever way it changed.
                    override fun onPageSelected(position: Int) {
                        vIndicator?.select(position, R.drawable.chat_dot_normal_shape, R.drawable.chat_dot_selected_shape)
                    }

                })
                vPager = vBanner
                vIndicator = vBannerIndicator
            }

            /**
             * Replaces the banner copy, resets the indicator to the new count with the first dot
             * selected, and tells the pager its data changed; the pager's current position is not
             * reset.
             */
            fun refresh(bl: List<BannerInfo>) {
                bannerList.clear()
                bannerList.addAll(bl)
                vBannerIndicator.reset(bannerList.size, 0, R.drawable.chat_dot_normal_shape, R.drawable.chat_dot_selected_shape)
                vBanner.adapter?.notifyDataSetChanged()
            }
        }
    }

    // Single sticky row showing one category's title; source must be set before the view holder is
    // created, because the holder reads it in its init block.
    class StickyTitleAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val layoutHelper = StickyLayoutHelper()
        var source: CommunityKindInfo? = null

        fun set(data: CommunityKindInfo) {
            source = data
            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return StickyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.main_subject_sticky_title, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as StickyViewHolder
            viewHolder.refresh()
        }

        override fun getItemCount(): Int {
            return 1
        }

        inner class StickyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vTitle: TextView = itemView.findViewById(R.id.vTitle)
            private val vMore: ImageView = itemView.findViewById(R.id.vMore)

            init {
                // The "more" click listener is attached only if source had a type when this holder
                // was created.
                if (source?.type != null) {
                    vMore.setOnClickListener {
                        if (vMore.isLogined()) {
                            // The type is read again at click time and an exception is thrown if
                            // source has lost its type by then.
                            val type = source?.type ?: throw NullPointerException()
                            // Opens the community list for this category, passing the type as
                            // typeId and the category content as the title.
                            vMore.startActivity(SubjectCommunityListActivity::class.java, mapOf("typeId" to type.toString(), "title" to "${source?.content}"))
                        }
                    }
                }
            }

            fun refresh() {
                vTitle.text = source?.content
                val type = source?.type
                // The "more" arrow is hidden for a null or 0 type and shown for any other value,
                // including the -1 of the "my focus" title.
                vMore.visibility = if (type == null || type == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }
    }

    // Three-column grid of communities; kindFlag records which category it shows so the fragment
    // can find it on in-place refresh, and stays null for the "my focus" grid.
    class CommunityItemAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        var kindFlag: CommunityKindInfo? = null
        private val layoutHelper = GridLayoutHelper(3).apply {
            setAutoExpand(false)
            // Edge padding on the left, right and bottom, none on top, so each grid sits directly
            // under its sticky title.
            setPadding(App.get().resources.getDimensionPixelSize(R.dimen.edge), 0, App.get().resources.getDimensionPixelSize(R.dimen.edge), App.get().resources.getDimensionPixelSize(R.dimen.edge))
            setHGap(convertDpToPx(10f))
            setVGap(convertDpToPx(10f))
            setBgColor(this.compatGetColor(R.color.white))
        }
        private val dataList = arrayListOf<CommunityInfo>()

        /**
         * Replaces the whole list and the category flag, then redraws; omitting kf resets kindFlag
         * to null.
         */
        fun set(sourceList: List<CommunityInfo>, kf: CommunityKindInfo? = null) {
            dataList.clear()
            dataList.addAll(sourceList)
            kindFlag = kf
            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.main_subject_community_item, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            viewHolder.refresh(dataList[position], position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * ci is assigned on every bind, so a tap always acts on the community currently shown in
         * this cell.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vTitle: TextView = itemView.findViewById(R.id.vTitle)
            private val vCover: ImageView = itemView.findViewById(R.id.vCover)
            private var pos = -1
            private lateinit var ci: CommunityInfo

            init {
                itemView.setOnClickListener {
                    if (itemView.isLogined()) {
                        // Type 1 opens the theme list with the community as JSON, type 2 opens the
                        // post list with its id, and any other type does nothing.
                        when (ci.type) {
                            1 ->
                                itemView.startActivity(SubjectThemeListActivity::class.java, mapOf("communityInfo" to itemView.toJson(ci)))
                            2 ->
                                itemView.startActivity(SubjectPostListActivity::class.java, mapOf("communityInfoId" to ci.id.toString()))
                        }
                    }
                }
            }

            fun refresh(communityInfo: CommunityInfo, position: Int) {
                pos = position
                ci = communityInfo
                vTitle.text = ci.title
                // Loads the icon center-cropped, with the gray rounded shape as placeholder.
                ci.icon.asImageInto(vCover, GlideOptions.CenterCrop, R.drawable.b_gray_e3e3d3_round_5_shape)
            }
        }
    }

    // Single row whose image is visible only when display is true, used as the empty state below
    // the "my focus" grid.
    class FocusEmptyAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private var display = false
        private val layoutHelper = LinearLayoutHelper()
        fun set(d: Boolean) {
            display = d
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return EmptyTextViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.main_subject_empty_text, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as EmptyTextViewHolder
            viewHolder.refresh()
        }

        override fun getItemCount(): Int {
            return 1
        }

        inner class EmptyTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vImage: ImageView = itemView.findViewById(R.id.vImage)

            fun refresh() {
                vImage.visibility = if (display) View.VISIBLE else View.GONE
            }
        }
    }

    // Single fixed row from the spacing layout, added before every sticky title to separate the
    // sections; binding it changes nothing.
    class SpacingEmptyAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val layoutHelper = LinearLayoutHelper()

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return EmptySpacingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.main_subject_spacing, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as EmptySpacingViewHolder
            viewHolder.refresh()
        }

        override fun getItemCount(): Int {
            return 1
        }

        inner class EmptySpacingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun refresh() {
            }
        }
    }
}
