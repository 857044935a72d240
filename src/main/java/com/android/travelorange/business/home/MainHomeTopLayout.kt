/*
 * Builds the top section of the home screen: a looping auto-sliding banner pager, shortcut entries
 * that route the user by login and guide-certification status, and a card for the user's current
 * live group. Construction inflates the layout, wires the click handlers and starts the banner
 * request. When the banner request succeeds it fills the adapter, restarts auto-sliding and then
 * fetches the live group. That order means the live-group card refreshes only after a successful
 * banner load, or on a bus event. EventBus registration follows window attachment, and bus events
 * pause, resume or refresh this state.
 */
package com.android.travelorange.business.home

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.travelorange.AMapLocationManager
import com.android.travelorange.App
import com.android.travelorange.Banner
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.activity
import com.android.travelorange.analyticsOnEvent
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.resp.BannerInfo
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.LiveScenicSpotLiveInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.asyncInterval
import com.android.travelorange.business.explain.ProductionListActivity
import com.android.travelorange.business.live.LiveGroupActivity
import com.android.travelorange.business.live.LiveGroupCreateActivity
import com.android.travelorange.business.profile.AuditActivity
import com.android.travelorange.business.profile.AuditResultActivity
import com.android.travelorange.business.profile.activity.explain.ExplainActivity
import com.android.travelorange.business.question.QuestionHomeActivity
import com.android.travelorange.business.question.QaPrizeAuditDialog
import com.android.travelorange.business.ta.TaLocationListActivity
import com.android.travelorange.currUser
import com.android.travelorange.isLogined
import com.android.travelorange.load
import com.android.travelorange.loge
import com.android.travelorange.rx
import com.android.travelorange.spReadString
import com.android.travelorange.startActivity
import com.android.travelorange.toast2
import com.android.travelorange.view.AlertDialog2
import com.android.travelorange.view.AlertDialog3
import com.android.travelorange.view.IndicatorView

import `in`.srain.cube.views.ptr.PtrFrameLayout

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Extends LinearLayout, so it is inflated from XML with the two-argument constructor; the layout
 * is merged into this view, and later findViewById calls look up its children.
 */
class MainHomeTopLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * One adapter instance lives as long as the view, and set() replaces its contents in place on
     * every successful banner request.
     */
    private val bannerAdapter = BannerAdapter()
    /**
     * Handle of the repeating slide task; notifyBannerAutoSliding disposes and nulls it before
     * starting another, so at most one task runs at a time.
     */
    private var bannerAutoSlidingTask: Disposable? = null

    /**
     * Null means no current group; the live entry uses it to choose between opening the create
     * screen and showing a blocking dialog.
     */
    var currLiveGroupInfo: LiveGroupInfo? = null

    lateinit var vNestedScroll: NestedScrollView
    lateinit var layContent: LinearLayout
    /**
     * Must be set by the owner before a live-group response arrives, because the success handler
     * casts its layout params to reach a MainHomeBehavior.
     */
    var layPage: MainHomePageLayout? = null

    init {
        val v = LayoutInflater.from(context).inflate(R.layout.main_home_top_layout, this)
        vNestedScroll = v.findViewById(R.id.vNestedScroll)
        layContent = v.findViewById(R.id.layContent)

        v.findViewById<ViewPager>(R.id.vBanner).let {
            it.adapter = bannerAdapter
            // A finger down or moving stops auto-sliding, and lifting or cancelling restarts it.
            // The timer therefore never fights a manual swipe.
            it.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> notifyBannerAutoSliding(false)
                    MotionEvent.ACTION_UP -> notifyBannerAutoSliding(true)
                    MotionEvent.ACTION_CANCEL -> notifyBannerAutoSliding(true)
                    MotionEvent.ACTION_MOVE -> notifyBannerAutoSliding(false)
                }
                // Returning false leaves the event unconsumed, so the ViewPager still performs the
                // swipe itself.
                false
            }
            it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Moves the highlighted dot to the selected page, using the same drawables as
                // reset() and notifyBannerSliding.
                override fun onPageSelected(position: Int) {
                    v.findViewById<IndicatorView>(R.id.vBannerIndicator)?.let {
                        val layId = R.drawable.home_banner_dot_normal_shape
                        val layIdSelected = R.drawable.home_banner_dot_selected_shape
                        it.select(position, layId, layIdSelected)
                    }
                }
            })
        }

        v.findViewById<TextView>(R.id.layTipMore).setOnClickListener {
            HomeNewcomerTipDialog.Builder(context).create().show()
        }
        // Branches on currUser().status. A status outside NORMAL, FAILURE and AUDIT_ING returns
        // after acting only if it equals AUDITED. AUDIT_ING shows a waiting toast. NORMAL or
        // FAILURE falls through to the certification dialog. A user who is not logged in gets no
        // response.
        v.findViewById<LinearLayout>(R.id.layLive).setOnClickListener {
            if (isLogined()) {
                if ((GuideInfo.STATUS_NORMAL != currUser().status)
                        && (GuideInfo.STATUS_FAILURE != currUser().status)
                        && (GuideInfo.STATUS_AUDIT_ING != currUser().status)
                ) {
                    if (GuideInfo.STATUS_AUDITED == currUser().status) {
                        // With no current group the create screen opens; otherwise the dialog
                        // explains that the existing group must be dissolved first.
                        if (currLiveGroupInfo == null)
                            startActivity(LiveGroupCreateActivity::class.java)
                        else {
                            AlertDialog3.Builder(context)
                                    .setTitle("你已有其它讲解团")
                                    .setMessage("在结束当前讲解团前，你无法创建新的讲解团。若你确定当前讲解团已完成所有讲解行程，可在当前团的团主页中设置解散当前讲解团。")
                                    .setPositiveButton("确定", ConfirmDismissListener)
                                    .create()
                                    .show()
                        }
                    }
                    return@setOnClickListener
                } else if ((GuideInfo.STATUS_AUDIT_ING == currUser().status)) {
                    toast2(this, "你的导游认证资料已提交，正在等待审核..")
                    return@setOnClickListener
                }

                // Reached only for NORMAL or FAILURE status; the button opens AuditActivity when
                // isUnAuditState is true and AuditResultActivity otherwise.
                QaPrizeAuditDialog.Builder(activity(this))
                        .setMessage("对不起，\n你目前还不是认证导游，\n需要通过导游认证才可进行讲解~")
                        .setListener(object : QaPrizeAuditDialog.Callback {
                            override fun onClick(d: Dialog) {
                                d.dismiss()
                                this@MainHomeTopLayout.startActivity(if (currUser().isUnAuditState) AuditActivity::class.java else AuditResultActivity::class.java)
                            }
                        }).create().show()
            }
        }
        // Picks the city passed to TaLocationListActivity from the stored last location first,
        // then from AMapLocationManager.lastCity(), and finally from an empty string. The extra is
        // therefore never null.
        v.findViewById<LinearLayout>(R.id.layTa).setOnClickListener {
            var locationCity: String? = ""

            // locationCity starts empty, so this check always passes and the stored value is
            // always read first.
            if (locationCity.isNullOrEmpty())
                locationCity = spReadString(this, "location", "lastLocationCity")

            if (locationCity.isNullOrEmpty()) {
                locationCity = AMapLocationManager.lastCity()
            }

            if (locationCity.isNullOrEmpty()) {
                locationCity = ""
            }

            startActivity(TaLocationListActivity::class.java, mapOf("locationCity" to locationCity))
        }
        // Uses the same status gate as the live entry. For an AUDITED user, comissionerStatus
        // chooses the screen: CERT_CERTED opens the production list, CERTING shows an
        // informational dialog, and any other value opens ExplainActivity.
        v.findViewById<LinearLayout>(R.id.layExplain).setOnClickListener {
            if (isLogined()) {
                if ((GuideInfo.STATUS_NORMAL != currUser().status)
                        && (GuideInfo.STATUS_FAILURE != currUser().status)
                        && (GuideInfo.STATUS_AUDIT_ING != currUser().status)) {
                    if (GuideInfo.STATUS_AUDITED == currUser().status) {
                        if (GuideInfo.EXPLAIN_STATUS_CERT_CERTED == currUser().comissionerStatus)
                            startActivity(ProductionListActivity::class.java)
                        else if (GuideInfo.EXPLAIN_STATUS_CERTING == currUser().comissionerStatus) {
                            AlertDialog2.Builder(context)
                                    .setTitle("讲解专员申请中")
                                    .setMessage("你的讲解专员申请正在审核，请保持手机畅通以便工作人员和你联系！如有疑问请拨打客服电话：000-00000000")
                                    .setPositiveButton("知道了", KnownDismissListener)
                                    .create()
                                    .show()
                            return@setOnClickListener
                        } else
                            startActivity(ExplainActivity::class.java)
                    }
                    return@setOnClickListener
                } else if ((GuideInfo.STATUS_AUDIT_ING == currUser().status)) {
                    toast2(this, "你的导游认证资料已提交，正在等待审核..")
                    return@setOnClickListener
                }

                QaPrizeAuditDialog.Builder(activity(this))
                        .setMessage("对不起，\n你目前还不是认证导游，\n需要通过导游认证才可进行讲解~")
                        .setListener(object : QaPrizeAuditDialog.Callback {
                            override fun onClick(d: Dialog) {
                                d.dismiss()
                                this@MainHomeTopLayout.startActivity(if (currUser().isUnAuditState) AuditActivity::class.java else AuditResultActivity::class.java)
                            }
                        }).create().show()
            }
        }
        // This entry checks only the login state; no certification status is consulted.
        v.findViewById<LinearLayout>(R.id.layDemand).setOnClickListener {
            if (isLogined()) {
                startActivity(QuestionHomeActivity::class.java)
            }
        }

        // Hidden until requestLiveGroupInfo reports a current group.
        v.findViewById<LinearLayout>(R.id.layLiveGroup).visibility = View.GONE

        requestQueryBanner()
    }

    /**
     * Both listeners below only dismiss their dialog; as stateless objects they are shared across
     * every dialog that uses them.
     */
    private object ConfirmDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object KnownDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * queryBanner(2) is subscribed through attach(this). When a PtrFrameLayout is passed,
     * ReqUi().pull hands the request's pull-to-refresh display to it; the constructor passes none.
     */
    fun requestQueryBanner(layRefresh: PtrFrameLayout? = null) {
        requester().queryBanner(2)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<List<BannerInfo>, BannerInfo>() {
                    override fun onSuccess(t: List<BannerInfo>) {
                        // The indicator is rebuilt with one dot per banner and dot 0 selected
                        // before the adapter changes, so dots and pages agree from the start.
                        findViewById<IndicatorView>(R.id.vBannerIndicator).reset(t.size, 0, R.drawable.home_banner_dot_normal_shape, R.drawable.home_banner_dot_selected_shape)
                        bannerAdapter.set(t)
                        // Starts a fresh slide task after each load; the previous one is disposed
                        // first, so repeated refreshes do not stack timers.
                        notifyBannerAutoSliding(true)

                        // The live-group request is chained here, so it runs only when the banner
                        // request succeeds.
                        requestLiveGroupInfo()
                    }
                }.ui(ReqUi().pull(layRefresh)))
    }

    /**
     * With no current user it clears the cached group and hides the card without making any
     * network call.
     */
    fun requestLiveGroupInfo() {
        if (App.get().currentUser == null) {
            currLiveGroupInfo = null
            findViewById<LinearLayout>(R.id.layLiveGroup).visibility = View.GONE
            return
        }

        requester().liveGroupCurrInfo()
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<LiveGroupInfo, LiveGroupInfo>() {
                    override fun onSuccess(t: LiveGroupInfo) {
                        // The card state comes from groupObj on the response, not from the
                        // response object itself.
                        currLiveGroupInfo = t.groupObj
                        if (currLiveGroupInfo == null) {
                            findViewById<LinearLayout>(R.id.layLiveGroup).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.layLiveGroup).visibility = View.VISIBLE

                            // The non-null assertion holds because this branch runs only after the
                            // null check above.
                            val liveGroup = currLiveGroupInfo!!

                            if (liveGroup.image.isNullOrEmpty())
                                findViewById<ImageView>(R.id.vLiveGroupCover).setImageResource(R.mipmap.live_scenic_cover_blur)
                            else
                                findViewById<ImageView>(R.id.vLiveGroupCover).load(liveGroup.image)

                            findViewById<TextView>(R.id.vLiveGroupName).text = liveGroup.groupName

                            // Takes the first live entry whose status is 2 or 3; if none matches,
                            // or the list is null, the live-info line is hidden.
                            var liveObj: LiveScenicSpotLiveInfo? = liveGroup.liveInfoList?.firstOrNull { it.status == 2 || it.status == 3 }
                            if (liveObj == null) {
                                findViewById<TextView>(R.id.vLiveInfo).visibility = View.GONE
                            } else {
                                findViewById<TextView>(R.id.vLiveInfo).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.vLiveInfo).text = "${liveObj!!.sightObj?.sightName} 讲解直播中 ${liveObj.homeLiveTimeInfo()}"
                            }

                            // The click reads currLiveGroupInfo when it happens, so it opens
                            // whichever group was loaded most recently.
                            findViewById<LinearLayout>(R.id.layLiveGroup).setOnClickListener {
                                this@MainHomeTopLayout.startActivity(LiveGroupActivity::class.java, mapOf("liveGroupId" to currLiveGroupInfo!!.groupId))
                            }
                        }

                        // the page below has to be laid out again once the top area changed its height
                        val behavior = (layPage?.layoutParams as CoordinatorLayout.LayoutParams).behavior as MainHomeBehavior
                        // Flags the behavior to lay out again after the card's visibility or
                        // contents may have changed its height.
                        behavior.setReLayout(true)
                    }
                }.ui(ReqUi().disable(findViewById<LinearLayout>(R.id.layLiveGroup))))
    }

    /**
     * Holds the banner data each page was built with, so a click redirects to that page's own
     * entry.
     */
    private inner class BannerItemClickListener(private val v: ImageView
                                                , private val bannerInfo: BannerInfo)
        : View.OnClickListener {

        override fun onClick(v: View?) {
            // The analytics event and redirect run only after the login check on this view passes.
            if (isLogined(this@MainHomeTopLayout)) {
                analyticsOnEvent("main_banner_id", arrayOf("title", "userType"), arrayOf(bannerInfo.title ?: "", "导游"))
                Banner.redirect(bannerInfo, activity(this@MainHomeTopLayout).rx())
            }
        }
    }

    /**
     * Inner class so its pages can create click listeners bound to the enclosing layout.
     */
    inner class BannerAdapter : PagerAdapter() {
        private val bannerDataList = mutableListOf<BannerInfo>()
        fun set(dataList: List<BannerInfo>) {
            bannerDataList.clear()
            bannerDataList.addAll(dataList)

            notifyDataSetChanged()
        }

        override fun isViewFromObject(view: View, anyObject: Any): Boolean {
            // Pages are keyed by the view itself, because instantiateItem returns the ImageView it
            // adds.
            return view == anyObject
        }

        // a very large count lets the banner loop endlessly
        override fun getCount(): Int {
            // Zero or one banner gives a count equal to the size, so a single banner does not
            // loop. Two or more give Int.MAX_VALUE pages, which are mapped back onto the list by
            // modulo.
            return if (bannerDataList.size <= 1) bannerDataList.size else Int.MAX_VALUE
        }

        /**
         * Each call builds a new ImageView, and nothing is reused. An empty list gives a count of
         * 0, so the modulo below never divides by zero.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val v = ImageView(container.context)
            v.scaleType = ImageView.ScaleType.CENTER_CROP

            // Wraps the large pager position onto the list: with 3 banners, position 7 gives 7 % 3
            // = 1, the second banner.
            val data = bannerDataList[position % bannerDataList.size]

            data.bannerIcon.asImageInto(v)

            container.addView(v)

            v.setOnClickListener(BannerItemClickListener(v, data))
            return v
        }

        override fun destroyItem(container: ViewGroup, position: Int, objView: Any) {
            // Removes exactly the view that instantiateItem returned for this position.
            container.removeView(objView as View)
        }
    }

    override fun onVisibilityChanged(changedView: View?, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        loge("main home top layout on Visibility changed " + changedView + "    ## " + visibility + " ")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loge("main home top layout on onAttachedToWindow")
        // Registers on attach and unregisters on detach, so the bus only delivers to this view
        // while it sits in a window.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
        loge("main home top layout on onDetachedFromWindow")

        // Stops the slide task when the view leaves the window, so the timer no longer drives a
        // detached pager.
        notifyBannerAutoSliding(false)
    }

    /**
     * ThreadMode.MAIN delivers these events on the main thread, where touching the pager and views
     * is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        when (event.act) {
            // Pauses the banner timer while the main activity is paused; the resume event below
            // restarts it.
            Bus.MAIN_ACTIVITY_PAUSE -> {
                notifyBannerAutoSliding(false)
            }
            Bus.MAIN_ACTIVITY_RESUME -> {
                notifyBannerAutoSliding(true)
            }
            // Lets other screens request a reload of the live-group card after the group changes.
            Bus.LIVE_GROUP_REFRESH -> {
                requestLiveGroupInfo()
            }
        }
    }

    /**
     * Calling with false only stops the task, while true replaces any running task with a new one.
     */
    private fun notifyBannerAutoSliding(run: Boolean) {
        bannerAutoSlidingTask?.dispose()
        bannerAutoSlidingTask = null

        if (run) {
            // asyncInterval is given this view and the numbers 0 and 4; each tick advances the
            // pager one page past its current item.
            bannerAutoSlidingTask = asyncInterval(this, 0, 4L, Runnable {
                notifyBannerSliding(findViewById<ViewPager>(R.id.vBanner).currentItem + 1)
            })
        }
    }

    private fun notifyBannerSliding(pos: Int) {
        loge("main home top layout notifyBannerSliding pos [" + pos + "]")
        // Setting currentItem scrolls the pager, which also fires onPageSelected for the new page.
        findViewById<ViewPager>(R.id.vBanner).currentItem = pos

        findViewById<IndicatorView>(R.id.vBannerIndicator).let {
            val layId = R.drawable.home_banner_dot_normal_shape
            val layIdSelected = R.drawable.home_banner_dot_selected_shape
            it.select(pos, layId, layIdSelected)
        }
    }
}
