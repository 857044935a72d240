/*
 * Plays one content item's video above a scrolling page built from DelegateAdapter sections: a
 * header, an episode strip and content list unless the simple extra is set, sticky tips, hot and
 * recent comments, and a load-more row. On startup the page shows the passed ContentInfo without
 * playing. requestQueryContentInfo then fetches fresh data, starts the video and chains into the
 * content list request and a zipped hot and recent comments request; pull-to-refresh replays that
 * chain. The playback position is stored per video id through spWrite: saved on pause, restored
 * once on prepare, and zeroed on completion, which also marks the item studied.
 */
package com.android.travelorange.business.subject

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.alibaba.android.vlayout.layout.StickyLayoutHelper
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.anim
import com.android.travelorange.asImageInto
import com.android.travelorange.asyncTask
import com.android.travelorange.compatGetDrawable
import com.android.travelorange.convertDpToPx
import com.android.travelorange.fromJson
import com.android.travelorange.loge
import com.android.travelorange.logd
import com.android.travelorange.postEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.spReadInt
import com.android.travelorange.spWrite
import com.android.travelorange.toast
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.CommentsInfo
import com.android.travelorange.api.resp.ContentInfo
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.ReplyInfo
import com.android.travelorange.baiduvideoplayer.FullScreenUtils
import com.android.travelorange.baiduvideoplayer.widget.BDCloudVideoView
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.recyclerview.ScrollHelper
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.baidu.cloud.media.player.IMediaPlayer
import com.tencent.tauth.Tencent

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import jp.wasabeef.recyclerview.animators.FadeInAnimator

import kotlinx.android.synthetic.main.subject_video_activity.*
import com.android.travelorange.isActivityAlive
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.android.travelorange.startActivity
import com.android.travelorange.toJson

/**
 * The activity implements the player callbacks itself, and onCreate registers it on mVV, so every
 * prepare, completion, error, info, buffering and state change arrives in the overrides below. mVV
 * exists only after onCreate has run, and every lifecycle override that touches it depends on
 * that.
 */
class SubjectVideoActivity : BaseActivity(), IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener, BDCloudVideoView.OnPlayerStateListener {

    private lateinit var mVV: BDCloudVideoView
    private lateinit var virtualLayoutManager: VirtualLayoutManager
    private lateinit var delegateAdapter: DelegateAdapter
    private lateinit var contentDetailAdapter: ContentDetailAdapter
    /**
     * horizontalNumAdapter and contentDetailAdapter are assigned only when simple is false.
     */
    internal lateinit var horizontalNumAdapter: HorizontalNumAdapter
    private lateinit var subjectCommentsHotAdapter: SubjectCommentsAdapter
    private lateinit var subjectCommentsRecentAdapter: SubjectCommentsAdapter
    private lateinit var subjectCommentsHotTipAdapter: SubjectTipAdapter
    private lateinit var subjectCommentsRecentTipAdapter: SubjectTipAdapter
    lateinit var contentHeaderAdapter: ContentHeaderAdapter
    private lateinit var loadMoreAdapter: LoadMoreAdapter

    /**
     * Paging state for recent comments. Both values are reset whenever the content list reloads,
     * and fetchOver becomes true once a recent-comments page comes back shorter than FETCH_SIZE.
     */
    private var fetchOver = false
    private var currentIndex = 0

    /**
     * Each successful info request replaces contentInfo as a whole. Adapters read this field at
     * bind time, so rebinding after a change is enough to show the new values.
     */
    lateinit var contentInfo: ContentInfo
    /**
     * Parsed from the cIdx intent extra and handed to HorizontalNumLayout on every bind of the
     * strip.
     */
    var cIdx = 0
    /**
     * When simple is true, horizontalNumAdapter and contentDetailAdapter are never assigned, so
     * every use of them is guarded by !simple. Reading them without that guard would throw
     * UninitializedPropertyAccessException.
     */
    private var simple = false

    /**
     * animSwitchMediaController flips this after each toggle, so taps alternate between hiding and
     * showing. The delayed auto-hide reads it as well.
     */
    private var isControllerDisplaying = true
    private var isPausedByOnPause = false
    /**
     * Gates the position save in onPause. After onCompletion zeroes the stored position, this
     * stays true, so a later pause does not write the end position back. onPrepared and a pause
     * while playing set it back to false.
     */
    private var isCompleted = false
    @Volatile
    private var isFullScreen = false
    /**
     * Created with the activity, so the same listener instance is passed to both Tencent result
     * calls in onActivityResult.
     */
    val qqShareListener = QqShareListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        setStatusBackgroundColor(Color.TRANSPARENT)
        super.onCreate(savedInstanceState)

        // The intent must carry cIdx as a numeric string, because toInt throws otherwise. simple
        // falls back to false when the extra is absent or empty; otherwise only a case-insensitive
        // "true" yields true.
        cIdx = intent.getStringExtra("cIdx").toInt()
        simple = if (intent.getStringExtra("simple").isNullOrEmpty()) {
            false
        } else {
            intent.getStringExtra("simple").toBoolean()
        }
        // The passed ContentInfo lets the title, cover and header appear before the request in
        // requestQueryContentInfo returns.
        contentInfo = fromJson(intent.getStringExtra("contentInfo"), ContentInfo::class.java)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFormat(PixelFormat.TRANSLUCENT)
        setContentView(R.layout.subject_video_activity)
        val vFitTitle = findViewById<View>(R.id.vFitTitle)
        // The spacer takes the status bar height only when the status bar is translucent on KitKat
        // or later. Otherwise it collapses to 0 so the title is not pushed down.
        if (isTranslucentStatus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            vFitTitle.layoutParams.height = Const.statusBarHeight
        } else {
            vFitTitle.layoutParams.height = 0
        }

        // Tapping the video area toggles the controller and the title bar.
        vPlayerHolder.setOnClickListener {
            animSwitchMediaController()
        }

        // In full screen, back returns to portrait with the same steps as onBackPressed instead of
        // leaving the screen.
        vBack.setOnClickListener {
            if (isFullScreen) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                layPortrait.visibility = View.VISIBLE
                layMedia.setUseRatio(true)
                isFullScreen = false
                vMediaController.fullScreenMode(false)

                FullScreenUtils.showHideBar(this)
            } else {
                onBackPressed()
            }
        }

        vDescClose.setOnClickListener {
            layDesc.anim(R.anim.slide_out_bottom, View.INVISIBLE)
        }

        // Adapters are added below in display order: header; then, unless simple, a tip, the
        // episode strip, a tip and the content list; then hot tip, hot comments, recent tip,
        // recent comments and load-more.
        vRecycler.apply {
            virtualLayoutManager = VirtualLayoutManager(context)
            delegateAdapter = DelegateAdapter(virtualLayoutManager)
            itemAnimator = FadeInAnimator()
            layoutManager = virtualLayoutManager
            adapter = delegateAdapter
        }
        contentHeaderAdapter = ContentHeaderAdapter()
        delegateAdapter.addAdapter(contentHeaderAdapter)
        if (!simple) {
            // The count of 1 exists only so getItemCount returns 1. These two tips show fixed
            // labels, not a number.
            delegateAdapter.addAdapter(SubjectTipAdapter().apply { set(1, "listTip1") })
            horizontalNumAdapter = HorizontalNumAdapter()
            delegateAdapter.addAdapter(horizontalNumAdapter)
            delegateAdapter.addAdapter(SubjectTipAdapter().apply { set(1, "listTip2") })
            contentDetailAdapter = ContentDetailAdapter()
            delegateAdapter.addAdapter(contentDetailAdapter)
        }
        // Comment tips start at a count of 0 and stay hidden until requestQueryCommentsAllList
        // sets the real totals.
        subjectCommentsHotTipAdapter = SubjectTipAdapter()
        subjectCommentsHotTipAdapter.set(0, "hot")
        delegateAdapter.addAdapter(subjectCommentsHotTipAdapter)
        subjectCommentsHotAdapter = SubjectCommentsAdapter()
        delegateAdapter.addAdapter(subjectCommentsHotAdapter)
        subjectCommentsRecentTipAdapter = SubjectTipAdapter()
        subjectCommentsRecentTipAdapter.set(0, "recent")
        delegateAdapter.addAdapter(subjectCommentsRecentTipAdapter)
        subjectCommentsRecentAdapter = SubjectCommentsAdapter()
        delegateAdapter.addAdapter(subjectCommentsRecentAdapter)
        loadMoreAdapter = LoadMoreAdapter()
        delegateAdapter.addAdapter(loadMoreAdapter)
        delegateAdapter.notifyDataSetChanged()

        layRefresh.apply {
            // Horizontal drags are ignored for pull-to-refresh. A refresh re-runs the whole info,
            // list and comments chain starting from requestQueryContentInfo.
            disableWhenHorizontalMove(true)
            PtrHeaderHelper.initDefault(context, this)
            setPtrHandler(object : PtrHandler {
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    requestQueryContentInfo(contentInfo.id)
                }

                override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                    // Pulling is allowed only when vRecycler itself is scrolled to the top,
                    // whatever content view the frame passes in.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, vRecycler, header)
                }
            })
        }

        ScrollHelper.init(vRecycler, virtualLayoutManager, ScrollToBottomListener())

        // Entering full screen forces landscape, hides the portrait layout, turns off layMedia's
        // ratio and schedules the controller auto-hide. Pressing again while already in full
        // screen does nothing.
        vMediaController.setOnFullScreenClickListener {
            if (!isFullScreen) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                layPortrait.visibility = View.GONE
                layMedia.setUseRatio(false)
                isFullScreen = true
                vMediaController.fullScreenMode(true)

                tryToDelayHideMediaController()
            }
        }

        // The player key is read from the manifest meta-data entry BAIDU_CLOUD_APPKEY and set
        // before the player view is created.
        val applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val bundle = applicationInfo.metaData
        val ak = bundle.getString("BAIDU_CLOUD_APPKEY")
        logd("BDCloudVideoView ak loaded")

        BDCloudVideoView.setAK(ak)
        // The player is built in code, added to vPlayerHolder, then given to vMediaController as
        // its control target.
        mVV = BDCloudVideoView(this)
        mVV.setVideoScalingMode(1)
        vPlayerHolder.addView(mVV)
        vMediaController.setMediaPlayerControl(mVV)

        mVV.setLogEnabled(false)
        mVV.setOnPreparedListener(this)
        mVV.setOnCompletionListener(this)
        mVV.setOnErrorListener(this)
        mVV.setOnInfoListener(this)
        mVV.setOnBufferingUpdateListener(this)
        mVV.setOnPlayerStateListener(this)

        // Passing false fills in the text and cover without setting a video path. Playback starts
        // only after the fresh info arrives.
        initUIByVideoContentInfo(false)

        vToComments.setOnClickListener(CreateCommentsClickListener(this))

        requestQueryContentInfo(contentInfo.id)

    }

    /**
     * One-row adapter for the horizontal episode strip. set copies the given list, so later
     * changes to the caller's list do not reach it.
     */
    inner class HorizontalNumAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        val activity get() = this@SubjectVideoActivity

        val layoutHelper = SingleLayoutHelper()
        private val dataList = ArrayList<ContentInfo>()
        /**
         * Holds the layout from the most recent bind; it is null until the row is first bound.
         */
        var layHorizontalNum: HorizontalNumLayout? = null

        fun set(sourceList: List<ContentInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)

            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.theme_detail_horizontal_num, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).apply {
                refresh()
            }
        }

        /**
         * The strip always has one row, even before the list arrives, so it is first bound with an
         * empty list.
         */
        override fun getItemCount(): Int {
            return 1
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val adapter get() = this@HorizontalNumAdapter

            val layNum = itemView.findViewById<HorizontalNumLayout>(R.id.layNum).apply {
                setCb(HorizontalNumClickListener(this@ViewHolder))
            }

            /**
             * Gives the layout the full list and cIdx on each bind, then publishes it through
             * layHorizontalNum.
             */
            fun refresh() {
                layNum.set(dataList, cIdx)
                layHorizontalNum = layNum
            }

        }

    }

    /**
     * Sticky header row whose text depends on type. For the comment tips, t is a count; for the
     * list tips, it only switches visibility.
     */
    inner class SubjectTipAdapter: DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        private var t = 0L
        private var type: String? = null
        /**
         * StickyLayoutHelper keeps the tip pinned at the top while its section scrolls past.
         */
        val layoutHelper = StickyLayoutHelper()

        fun set(t: Long, type: String) {
            this.type = type
            this.t = t

            notifyDataSetChanged()
        }

        /**
         * Called after a new top-level comment. For example, a recent tip at 4 becomes 5, and a
         * tip at 0 becomes visible showing 1.
         */
        fun add(t: Long = 1) {
            this.t += t

            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.subject_video_tip, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).apply {
                refresh()
            }
        }

        // The tip row is hidden while its count is zero
        override fun getItemCount(): Int {
            return if (t == 0L) {
                0
            } else {
                1
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val vTip = itemView.findViewById<TextView>(R.id.vTip)

            fun refresh() {
                // Hot and recent tips embed t in parentheses, the list tips show fixed labels, and
                // an unknown type shows empty text.
                when (type) {
                    "hot" -> {
                        vTip.text = "热门评论($t)"
                    }
                    "recent" -> {
                        vTip.text = "最新评论($t)"
                    }
                    "listTip1" -> {
                        vTip.text = "选集"
                    }
                    "listTip2" -> {
                        vTip.text = "课程列表"
                    }
                    else -> {
                        vTip.text = ""
                    }
                }
            }

        }

    }

    /**
     * Fills the title, description and cover from contentInfo. With resetVideo, it also loads the
     * first video URL into mVV and starts it, or shows an error when that URL is missing or empty.
     * It ends by rebinding the header so the counts match the new contentInfo.
     */
    fun initUIByVideoContentInfo(resetVideo: Boolean = true) {
        contentInfo.image.asImageInto(vMediaCover)
        vTitleText.text = contentInfo.title
        vDescTitle.text = contentInfo.title
        vDescText.text = if (contentInfo.desc.isNullOrEmpty()) {
            "暂无简介"
        } else {
            contentInfo.desc
        }

        val playVideoCover = contentInfo.image
        // The cover is loaded again with center crop and a transparent placeholder.
        // onBufferingUpdate hides it once the stream starts buffering.
        playVideoCover.asImageInto(vMediaCover, GlideOptions.CenterCrop, android.R.color.transparent)

        if (resetVideo) {
            // Only the first videoInfo entry is played, and the saved-position key in onPause,
            // onPrepared and onCompletion also uses this entry's id.
            val videoInfo = contentInfo.videoInfo?.firstOrNull()
            if (videoInfo?.url.isNullOrEmpty()) {
                Const.sneakerError(this, "尚未设置视频播放链接地址")
            } else {
                val playVideoUrl = videoInfo?.url
                mVV.setVideoPath(playVideoUrl)
                mVV.start()
            }
        }

        contentHeaderAdapter.set()
    }

    /**
     * Single header row showing the title, description, counts, praise state and study state of
     * contentInfo. set() only rebinds it after contentInfo changes.
     */
    inner class ContentHeaderAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        val activity get() = this@SubjectVideoActivity

        /**
         * These views are captured from the holder in init, so they point at the most recently
         * created header row and stay null until one exists.
         */
        private var vCommentsCount: TextView? = null
        var vPraiseCount: TextView? = null
        var vShareCount: TextView? = null
        val layoutHelper = SingleLayoutHelper()

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        fun set() {
            notifyDataSetChanged()
        }

        /**
         * Reports a share of contentInfo.id. QqShareListener calls this after a successful share,
         * and ShareContentObserver receives the reply.
         */
        fun requestShareContent() {
            requester().shareContent(contentInfo.id).requestSchedulers().attach(this@SubjectVideoActivity).subscribe(ShareContentObserver(this))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.subject_video_list_header, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).apply {
                refresh()
            }
        }

        /**
         * Always one row, so the header binds from the initial ContentInfo before any request
         * returns.
         */
        override fun getItemCount(): Int {
            return 1
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val adapter get() = this@ContentHeaderAdapter

            private val vSeeCount = itemView.findViewById<TextView>(R.id.vSeeCount)
            private val vSubtitle = itemView.findViewById<TextView>(R.id.vSubtitle)
            private val vDesc = itemView.findViewById<TextView>(R.id.vDesc)
            private val vState = itemView.findViewById<TextView>(R.id.vState)
            private val vDescDisplay = itemView.findViewById<TextView>(R.id.vDescDisplay)

            init {
                vCommentsCount = itemView.findViewById(R.id.vCommentsCount)
                vPraiseCount = itemView.findViewById(R.id.vPraiseCount)
                vShareCount = itemView.findViewById(R.id.vShareCount)

                vDescDisplay.setOnClickListener(ContentHeaderDescClickListener(this))

                vPraiseCount?.setOnClickListener(ContentHeaderPraiseClickListener(this, itemView))

                vShareCount?.setOnClickListener(ContentHeaderShareClickListener(this))
            }

            fun refresh() {
                vSubtitle.text = contentInfo.title
                vDesc.text = if (contentInfo.desc.isNullOrEmpty()) {
                    "暂无简介"
                } else {
                    contentInfo.desc
                }
                vCommentsCount?.text = contentInfo.commentNum.toString()
                vSeeCount.text = contentInfo.seeNum.toString()
                vPraiseCount?.text = contentInfo.praiseNum.toString()
                vShareCount?.text = contentInfo.shareNum.toString()

                // The praise icon follows isPraise: pressed when true, normal otherwise.
                val drawable = compatGetDrawable(if (contentInfo.isPraise) {
                    R.mipmap.subject_praise_pressed
                } else {
                    R.mipmap.subject_praise_normal
                })
                vPraiseCount?.setCompoundDrawables(drawable, null, null, null)

                // isStudy values 0, 1 and 2 map to three labelled states on gray, green and yellow
                // backgrounds. Any other value makes the label invisible while keeping its space.
                // onCompletion sets 2 once the study request succeeds.
                when (contentInfo.isStudy) {
                    0 -> {
                        vState.text = "未学习"
                        vState.setBackgroundResource(R.drawable.b_gray_dcdcdc_round_4_shape)
                        vState.visibility = View.VISIBLE
                    }
                    1 -> {
                        vState.text = "学习中"
                        vState.setBackgroundResource(R.drawable.b_green_round_4_shape)
                        vState.visibility = View.VISIBLE
                    }
                    2 -> {
                        vState.text = "已学习"
                        vState.setBackgroundResource(R.drawable.b_yellow_ffb100_round_4_shape)
                        vState.visibility = View.VISIBLE
                    }
                    else -> {
                        vState.visibility = View.INVISIBLE
                    }
                }
            }

        }

    }

    /**
     * List of the theme's contents. set replaces it on each reload, add appends, and refresh swaps
     * in one matching item.
     */
    inner class ContentDetailAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        val activity get() = this@SubjectVideoActivity

        val layoutHelper = LinearLayoutHelper()
        private val dataList = ArrayList<ContentInfo>()

        fun set(sourceList: List<ContentInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)

            notifyDataSetChanged()
        }

        fun add(sourceList: List<ContentInfo>) {
            dataList.addAll(sourceList)

            // The inserted range starts at the old size. With 5 items and 3 added, the size
            // becomes 8 and positions 5 to 7 are announced.
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
        }

        fun refresh(contentInfo: ContentInfo) {
            // Matching relies on ContentInfo equality through indexOf. When nothing matches, the
            // list and views are left unchanged.
            val idx = dataList.indexOf(contentInfo)
            if (idx >= 0) {
                dataList[idx] = contentInfo

                notifyItemChanged(idx)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.subject_detail_list_content, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).apply {
                refresh(dataList[position], position)
            }
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val adapter get() = this@ContentDetailAdapter

            private val vContentAvatar = itemView.findViewById<ImageView>(R.id.vContentAvatar)
            private val vCoverType = itemView.findViewById<ImageView>(R.id.vCoverType)
            private val vTitle = itemView.findViewById<TextView>(R.id.vTitle)
            private val vState = itemView.findViewById<TextView>(R.id.vState)
            private val vTime = itemView.findViewById<TextView>(R.id.vTime)
            private val vSeeCount = itemView.findViewById<TextView>(R.id.vSeeCount)

            /**
             * ci and pos record the item last bound, because the holder handed to
             * ContentDetailClickListener in init is reused across rows.
             */
            lateinit var ci: ContentInfo

            var pos = -1

            init {
                itemView.setOnClickListener(ContentDetailClickListener(itemView, this))
            }

            fun refresh(contentInfo: ContentInfo, position: Int) {
                ci = contentInfo
                pos = position

                // Only the last item gets a bottom margin
                (itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = convertDpToPx(if (pos == dataList.size - 1) 10F else 0F)

                ci.image.asImageInto(vContentAvatar, R.drawable.b_gray_e3e3d3_round_5_shape)
                // Types 1, 2 and 3 pick the video, text-image and VR badges; any other type hides
                // the badge.
                when (ci.type) {
                    1 -> {
                        vCoverType.setImageResource(R.mipmap.subject_detail_cover_video)
                        vCoverType.visibility = View.VISIBLE
                    }
                    2 -> {
                        vCoverType.setImageResource(R.mipmap.subject_detail_cover_txt_image)
                        vCoverType.visibility = View.VISIBLE
                    }
                    3 -> {
                        vCoverType.setImageResource(R.mipmap.subject_detail_cover_vr)
                        vCoverType.visibility = View.VISIBLE
                    }
                    else -> vCoverType.visibility = View.GONE
                }
                vTitle.text = ci.title
                vTime.text = "上传时间 ${ci.createTime.secondsDayTimeInfo("yyyy-MM-dd")}"
                vSeeCount.text = "预览次数 ${ci.seeNum}"
                when (ci.isStudy) {
                    0 -> {
                        vState.text = "未学习"
                        vState.setBackgroundResource(R.drawable.b_gray_dcdcdc_round_4_shape)
                        vState.visibility = View.VISIBLE
                    }
                    1 -> {
                        vState.text = "学习中"
                        vState.setBackgroundResource(R.drawable.b_green_round_4_shape)
                        vState.visibility = View.VISIBLE
                    }
                    2 -> {
                        vState.text = "已学习"
                        vState.setBackgroundResource(R.drawable.b_yellow_ffb100_round_4_shape)
                        vState.visibility = View.VISIBLE
                    }
                    else -> {
                        vState.visibility = View.INVISIBLE
                    }
                }
            }

        }

    }

    /**
     * Comment list used twice, once for hot and once for recent comments. Its items are mutable
     * CommentsInfo objects that notifyInfo updates in place.
     */
    inner class SubjectCommentsAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        val activity get() = this@SubjectVideoActivity

        val layoutHelper = LinearLayoutHelper()
        private val dataList = ArrayList<CommentsInfo>()

        fun set(sourceList: List<CommentsInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)

            notifyDataSetChanged()
        }

        /**
         * Puts a freshly posted comment at the top and animates only that one insert.
         */
        fun addFirst(source: CommentsInfo) {
            dataList.add(0, source)

            notifyItemInserted(0)
        }

        fun add(sourceList: List<CommentsInfo>) {
            dataList.addAll(sourceList)

            // Same start arithmetic as ContentDetailAdapter.add: 10 items plus 5 new ones announce
            // positions 10 to 14.
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
        }

        // A null replyNum counts one more reply
        fun notifyInfo(sourceId: Long, replyNum: Int? = null, praiseNum: Int? = null, isPraise: Boolean? = null) {
            // Finds the first comment with this id and ignores ids that are absent, so callers can
            // notify both lists without checking which one holds the comment. praiseNum and
            // isPraise change only when given.
            val item = dataList.firstOrNull { it.id == sourceId }
            if (item != null) {
                val idx = dataList.indexOf(item)
                if (idx >= 0) {
                    item.apply {
                        if (replyNum == null) {
                            this.replyNum += 1
                        } else {
                            this.replyNum = replyNum
                        }
                        if (praiseNum != null) {
                            this.praiseNum = praiseNum
                        }
                        if (isPraise != null) {
                            this.isPraise = isPraise
                        }
                        notifyItemChanged(idx)
                    }
                }
            }
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.subject_text_image_comments, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).apply {
                refresh(dataList[position], position)
            }
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val adapter get() = this@SubjectCommentsAdapter

            private val vAvatar = itemView.findViewById<ImageView>(R.id.vAvatar)
            private val vCommentsImage = itemView.findViewById<ImageView>(R.id.vCommentsImage)
            private val vDisplayName = itemView.findViewById<TextView>(R.id.vDisplayName)
            private val vTime = itemView.findViewById<TextView>(R.id.vTime)
            private val vCommentsText = itemView.findViewById<TextView>(R.id.vCommentsText)
            private val vCommentsCount = itemView.findViewById<TextView>(R.id.vCommentsCount)
            val vPraiseCount = itemView.findViewById<TextView>(R.id.vPraiseCount)

            /**
             * c and pos hold the comment last bound. The click listeners built once in init are
             * given this holder, which is reused for whatever row it currently shows.
             */
            lateinit var c: CommentsInfo

            var pos = -1

            init {
                vAvatar.setOnClickListener(CommentUserClickListener(vAvatar, this))

                vCommentsCount.setOnClickListener(CommentReplyClickListener(vCommentsCount, this))

                itemView.setOnClickListener(CommentInputClickListener(this))

                vPraiseCount.setOnClickListener(PraiseClickListener(this, itemView))
            }

            fun refresh(commentsInfo: CommentsInfo, position: Int) {
                c = commentsInfo
                pos = position

                // The avatar and name are set only when userObj is present.
                c.userObj?.apply {
                    icon.asImageInto(vAvatar, GlideOptions.Circle, R.drawable.b_gray_e3e3d3_oval)
                    vDisplayName.text = displayName()
                }
                vTime.text = c.commentTime.secondsDayTimeInfo("comments")
                vCommentsText.text = c.content
                vCommentsText.visibility = if (c.content.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                // The image field is looked up as an emoticon name; a result of EMOT_EMPTY hides
                // the image view.
                val iconId = EmoticonConverter.obtainResIdByName(c.image)
                if (iconId == EmoticonConverter.EMOT_EMPTY) {
                    vCommentsImage.visibility = View.GONE
                } else {
                    vCommentsImage.visibility = View.VISIBLE
                    vCommentsImage.setImageResource(iconId)
                }
                vPraiseCount.text = c.praiseNum.toString()

                val drawable = compatGetDrawable(if (c.isPraise) {
                    R.mipmap.subject_praise_pressed
                } else {
                    R.mipmap.subject_praise_normal
                })
                vPraiseCount.setCompoundDrawables(drawable, null, null, null)

                // The reply link shows the reply count and is removed from layout when the count
                // is 0.
                vCommentsCount.text = "共${c.replyNum}条回复>>"
                vCommentsCount.visibility = if (c.replyNum != 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

        }

    }

    /**
     * Starts the refresh chain. On success it replaces contentInfo, broadcasts it, restarts the
     * video with the new URL, then loads the content list, which in turn loads the comments. On
     * failure it shows an error and the later requests are not made.
     */
    internal fun requestQueryContentInfo(contentInfoId: Long) {
        requester().querySubjectContentInfo(contentInfoId)
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<ContentInfo.Wrapper, ContentInfo>() {
                override fun onSuccess(o: ContentInfo.Wrapper) {
                    contentInfo = o.contentInfo
                    postEvent(Bus.CONTENT_LIST_REFRESH, contentInfo)
                    initUIByVideoContentInfo()
                    requestQueryContentList()
                }
            }
            .ui(ReqUi().sneakerError()))
    }

    private fun requestQueryContentList() {
        // The intent must carry themeId as a numeric string. The list result feeds both the strip
        // and the detail list; paging state is reset before the comment requests start.
        val themeId = intent.getStringExtra("themeId").toLong()
        requester().querySubjectContentList(0, 0, themeId)
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<ContentInfo.Wrapper, ContentInfo>() {
                override fun onSuccess(o: ContentInfo.Wrapper) {
                    if (!simple) {
                        contentDetailAdapter.set(o.contentList)
                        horizontalNumAdapter.set(o.contentList)
                    }
                    fetchOver = false
                    currentIndex = 0
                    requestQueryCommentsAllList()
                }
            }
            .ui(ReqUi().pull(layRefresh).sneakerError()))
        // The fade-in is queued right after the request is issued, regardless of the request's
        // outcome.
        asyncTask(Runnable {
            layRefresh.anim(R.anim.fade_in, 0)
            layComments.anim(R.anim.fade_in, 0)
        })
    }

    /**
     * Requests hot comments and the first FETCH_SIZE recent comments in parallel.
     */
    private fun requestQueryCommentsAllList() {
        val source1 = requester().queryCommentsHotList(contentInfo.id)
            .requestSchedulers()
            .attach(this)
        val source2 = requester().queryCommentsList(0, Const.FETCH_SIZE, contentInfo.id)
            .requestSchedulers()
            .attach(this)

        // Hot and recent comments are shown together once both requests have returned
        Observable.zip(source1, source2, BiFunction<CommentsInfo, CommentsInfo, String>{
                commentsHotListObj: CommentsInfo, commentsListObj: CommentsInfo ->
            if (Const.assertRespCode(this@SubjectVideoActivity, commentsHotListObj) && Const.assertRespCode(this@SubjectVideoActivity, commentsListObj)) {
                // Reached only when both responses pass assertRespCode; otherwise no list changes.
                val hotWrapper = commentsHotListObj.extraReal() as CommentsInfo.Wrapper
                subjectCommentsHotTipAdapter.set(hotWrapper.count, "hot")
                subjectCommentsHotAdapter.set(hotWrapper.commentList)
                val listWrapper = commentsListObj.extraReal() as CommentsInfo.Wrapper
                subjectCommentsRecentTipAdapter.set(listWrapper.count, "recent")
                subjectCommentsRecentAdapter.set(listWrapper.commentList)
                // Load-more is hidden when the first page holds fewer than FETCH_SIZE recent
                // comments. A short page also sets fetchOver and calls
                // loadMoreAdapter.refresh(false).
                loadMoreAdapter.contentVisibility(if (subjectCommentsRecentAdapter.itemCount < Const.FETCH_SIZE) { View.GONE } else { View.VISIBLE })
                if (listWrapper.commentList.size < Const.FETCH_SIZE) {
                    fetchOver = true
                    loadMoreAdapter.refresh(false)
                }
            }
            // The refresh indicator is cleared whether or not the response codes passed. The error
            // branch below clears it when either request fails.
            if (layRefresh.isRefreshing) {
                layRefresh.refreshComplete()
            }
            ""
        }).subscribe({ }, {
            // A failure of either zipped request lands here, and neither comment list changes.
            loge("requestQueryCommentsAllList error $it")
            if (layRefresh.isRefreshing) {
                layRefresh.refreshComplete()
            }
        })
    }

    /**
     * A null targetId posts a top-level comment on contentInfo; otherwise the call posts a reply
     * to the comment with that id. Null text or pic is sent as an empty string.
     */
    fun requestCreateComments(text: String?, pic: String?, targetId: Long?) {
        if (targetId == null) {
            requester().createComments(contentInfo.id, text ?: "", pic ?: "")
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<CommentsInfo.Wrapper, CommentsInfo>() {
                    override fun onSuccess(o: CommentsInfo.Wrapper) {
                        // The new comment is built locally from the response id, the sent text and
                        // image, the current time in seconds and the current user, so the list
                        // needs no reload.
                        val commentsInfo = CommentsInfo().apply {
                            id = o.commentId
                            image = pic
                            content = text
                            commentTime = System.currentTimeMillis() / 1000
                            userObj = App.get().currentUser
                        }
                        // Keeps three counts in step: the recent list, its tip count and the
                        // header's comment total.
                        subjectCommentsRecentAdapter.addFirst(commentsInfo)
                        subjectCommentsRecentTipAdapter.add()
                        contentInfo.commentNum += 1
                        contentHeaderAdapter.set()
                    }
                }
                .ui(ReqUi().sneaker(this@SubjectVideoActivity, "正在评论", "已评论")))
        } else {
            requester().createSubComments(1, targetId, text ?: "", pic ?: "")
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<ReplyInfo.Wrapper, ReplyInfo>() {
                    override fun onSuccess(o: ReplyInfo.Wrapper) {
                        // Adds one to the target's reply count, in the recent and the hot list.
                        subjectCommentsRecentAdapter.notifyInfo(targetId)
                        subjectCommentsHotAdapter.notifyInfo(targetId)
                    }
                }
                .ui(ReqUi().sneaker(this@SubjectVideoActivity, "正在回复", "已回复")))
        }
    }

    /**
     * CONTENT_LIST_REFRESH, which this class also posts after loading info and after completion,
     * updates the matching row of the detail list. COMMENTS_INFO_CHANGED passes a replyNum, so
     * notifyInfo sets the count instead of adding one.
     */
    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        when (event.act) {
            Bus.CONTENT_LIST_REFRESH -> {
                val contentInfo: ContentInfo = event.obj as ContentInfo
                if (!simple) {
                    this.contentDetailAdapter.refresh(contentInfo)
                }
            }
            // a comment's replies or praise changed on its reply screen
            Bus.COMMENTS_INFO_CHANGED -> {
                val c = event.obj as CommentsInfo
                subjectCommentsRecentAdapter.notifyInfo(c.id, c.replyNum, c.praiseNum, c.isPraise)
                subjectCommentsHotAdapter.notifyInfo(c.id, c.replyNum, c.praiseNum, c.isPraise)
            }
        }
    }

    /**
     * Pauses a playing video, then stores mVV.currentPosition under lastPosition# plus the first
     * video id unless playback completed, so onPrepared can resume from it later.
     */
    override fun onPause() {
        super.onPause()
        if (mVV.isPlaying) {
            isPausedByOnPause = true
            isCompleted = false
            mVV.pause()
        }

        loge("onDestroy save currentPosition ${mVV.currentPosition}")
        if (!isCompleted) {
            spWrite("media", "lastPosition#${contentInfo.videoInfo?.firstOrNull()?.id}", mVV.currentPosition)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * enterForeground and enterBackground pair up across onRestart and onStop around each period
     * when the screen is visible.
     */
    override fun onRestart() {
        super.onRestart()
        mVV.enterForeground()
    }

    override fun onStop() {
        mVV.enterBackground()
        super.onStop()
    }

    /**
     * Playback is stopped and the player released before the base class tears the activity down.
     */
    override fun onDestroy() {
        mVV.stopPlayback()
        mVV.release()
        super.onDestroy()
    }

    // Resume from the saved position once, then clear it
    override fun onPrepared(mediaPlayer: IMediaPlayer?) {
        logd("onPrepared")
        isCompleted = false
        // Requires a non-empty videoInfo, because the !! and first() throw otherwise. A stored 0
        // means starting from the beginning; any other value is sought to.
        val lastPosition = spReadInt("media", "lastPosition#${contentInfo.videoInfo!!.first().id}", 0)
        if (lastPosition != 0) {
            mVV.seekTo(lastPosition)
        }

        spWrite("media", "lastPosition#${contentInfo.videoInfo!!.first().id}", 0)
    }

    /**
     * Zeroes the stored position so the next open starts from the beginning, then reports the item
     * as studied. On success, isStudy becomes 2, the header rebinds and the change is broadcast.
     */
    override fun onCompletion(mediaPlayer: IMediaPlayer?) {
        logd("onCompletion")
        toast("播放完毕")
        isCompleted = true
        spWrite("media", "lastPosition#${contentInfo.videoInfo!!.first().id}", 0)
        requester().studyContent(contentInfo.id)
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                override fun onSuccess(o: EmptyEntity) {
                    contentInfo.isStudy = 2
                    contentHeaderAdapter.set()
                    postEvent(Bus.CONTENT_LIST_REFRESH, contentInfo)
                }
            })
    }

    override fun onError(mediaPlayer: IMediaPlayer?, what: Int, extra: Int): Boolean {
        loge("onError p1 $what   p2 $extra  ")
        toast("视频播放遇到了问题")
        return false
    }

    override fun onInfo(mediaPlayer: IMediaPlayer?, what: Int, extra: Int): Boolean {
        logd("onInfo p1 $what   p2 $extra  ")
        return false
    }

    override fun onBufferingUpdate(mediaPlayer: IMediaPlayer?, percent: Int) {
        // The first buffering report hides the cover image.
        vMediaCover?.visibility = View.GONE
        // The buffered amount is in the units of mVV.duration: a duration of 200000 at 25 percent
        // gives 50000.
        vMediaController?.onTotalCacheUpdate(((mVV.duration * percent) / 100.0F).toLong())
    }

    /**
     * Each player state change makes the controller refresh its own state.
     */
    override fun onPlayerStateChanged(nowState: BDCloudVideoView.PlayerState?) {
        logd("onPlayerStateChanged nowState $nowState")
        vMediaController?.changeState()
    }

    /**
     * Hiding slides the title up by its height plus the status bar height and the spacer up by its
     * own height, fading both. Showing returns both to 0 with full alpha. The flag flips last, so
     * it records the state just animated to.
     */
    private fun animSwitchMediaController() {
        if (isControllerDisplaying) {
            vMediaController.hide()
            layTitleText.animate().translationY(-vTitleText.height.toFloat() - Const.statusBarHeight).alpha(0.0F).setDuration(Const.DURATION_SHORT).start()
            vFitTitle.animate().translationY(-vFitTitle.height.toFloat()).alpha(0.0F).setDuration(Const.DURATION_SHORT).start()
            FullScreenUtils.hideHideBar(this)
        } else {
            vMediaController.show()
            vFitTitle.animate().translationY(0.0F).alpha(1.0F).setDuration(Const.DURATION_SHORT).start()
            layTitleText.animate().translationY(0.0F).alpha(1.0F).setDuration(Const.DURATION_SHORT).start()
            FullScreenUtils.showHideBar(this)
        }
        isControllerDisplaying = !isControllerDisplaying
    }

    /**
     * The runnable re-reads both flags when it runs. Nothing happens if the user has already
     * hidden the controller or left full screen within delayMillis, which defaults to 5000.
     */
    private fun tryToDelayHideMediaController(delayMillis: Long = 5000L) {
        asyncTask(Runnable {
            if (isControllerDisplaying && isFullScreen) {
                animSwitchMediaController()
            }
        }, delayMillis)
    }

    /**
     * Leaving full screen takes priority over closing the screen.
     */
    override fun onBackPressed() {
        if (isFullScreen) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            layPortrait.visibility = View.VISIBLE
            layMedia.setUseRatio(true)
            isFullScreen = false
            vMediaController.fullScreenMode(false)

            FullScreenUtils.showHideBar(this)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Every result is forwarded to the Tencent SDK with qqShareListener. The listed request and
     * result codes also go through handleResultData.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener)
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, qqShareListener)
            }
        }
    }


    /**
     * Routes share outcomes: only a success while the activity is still alive records the share
     * through the header adapter. Errors and cancels are only logged.
     */
    class QqShareListener(
    	private val activity: SubjectVideoActivity
    ) : IUiListener {
    	override fun onComplete(response: Any?) {
    		logd(this, "qqShareListener onComplete")
    		if (activity.isActivityAlive()) {
    			activity.contentHeaderAdapter.requestShareContent()
    		}
    	}

    	override fun onError(error: UiError?) {
    		logd(this, "qqShareListener onError $error")
    	}

    	override fun onCancel() {
    		logd(this, "qqShareListener onCancel")
    	}
    }

    /**
     * Opens the reply list for the comment currently bound to the holder, passing it as JSON under
     * the commentsInfo key.
     */
    class CommentReplyClickListener(private val view: TextView, private val holder: SubjectCommentsAdapter.ViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.startActivity(SubjectReplyListActivity::class.java, mapOf("commentsInfo" to view.toJson(holder.c)))

        }
    }
}
