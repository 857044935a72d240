/*
 * Shows one subject item as a single RecyclerView: a WebView header with the item's text-image
 * description, then hot and recent comment sections, then a load-more footer, all stacked by a
 * vlayout DelegateAdapter in the order the sub-adapters are added. Pull-to-refresh resets paging
 * and re-requests the content. Scrolling to the bottom requests the next page of recent comments,
 * using the recent list's size as the offset, until a short page sets fetchOver. Posting comments
 * or replies, praising, share callbacks from bus events or QQ, and a one-minute study countdown
 * all change the shared contentInfo and the adapters in place, then notify the adapters instead of
 * refetching. The content view holder creates the WebView, but the activity's onResume, onPause
 * and onDestroy drive its lifecycle.
 */
package com.android.travelorange.business.subject

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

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
import com.android.travelorange.asImageInto
import com.android.travelorange.compatGetDrawable
import com.android.travelorange.convertDpToPx
import com.android.travelorange.fromJson
import com.android.travelorange.postEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.spReadBoolean
import com.android.travelorange.spWrite
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.CommentsInfo
import com.android.travelorange.api.resp.ContentInfo
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.ReplyInfo
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.AlertDialog
import com.android.travelorange.view.recyclerview.ScrollHelper
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.tencent.tauth.Tencent
import com.trello.rxlifecycle2.android.ActivityEvent

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

import java.util.concurrent.TimeUnit

import jp.wasabeef.recyclerview.animators.FadeInAnimator

import kotlinx.android.synthetic.main.subject_text_image_activity.*
import com.android.travelorange.isActivityAlive
import com.android.travelorange.logd
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

/**
 * Holds the paging state, the adapters and the views that other callbacks must reach. The inner
 * adapters read contentInfo directly, so any change to it shows on their next bind.
 */
class SubjectTextImageActivity : BaseActivity() {

    /**
     * Parsed from the "contentInfo" intent extra before anything else in onCreate, because the
     * title, the header binding and every request read it. It is then changed locally (commentNum,
     * shareNum, isStudy) so the header reflects actions taken here.
     */
    lateinit var contentInfo: ContentInfo

    private lateinit var virtualLayoutManager: VirtualLayoutManager
    private lateinit var delegateAdapter: DelegateAdapter
    internal lateinit var subjectTextImageContentAdapter: SubjectTextImageContentAdapter
    private lateinit var subjectCommentsHotTipAdapter: SubjectCommentsTipAdapter
    private lateinit var subjectCommentsHotAdapter: SubjectCommentsAdapter
    private lateinit var subjectCommentsRecentTipAdapter: SubjectCommentsTipAdapter
    private lateinit var subjectCommentsRecentAdapter: SubjectCommentsAdapter
    /**
     * Added last to the DelegateAdapter, so the footer always follows the recent comments.
     */
    private lateinit var loadMoreAdapter: LoadMoreAdapter

    /**
     * Offset sent with the next recent-comments request. Pull-to-refresh resets it to 0, and
     * scrolling to the bottom sets it to the recent adapter's item count, so with 20 comments
     * shown the next page is requested from offset 20.
     */
    private var currentIndex = 0 // 当前索引
    /**
     * Becomes true once a page returns fewer than FETCH_SIZE comments. It then blocks
     * scroll-triggered requests until pull-to-refresh clears it.
     */
    private var fetchOver = false // 获取结束

    /**
     * Container and WebView are set by the content ViewHolder's init and stay null until that
     * holder is created. They live on the activity so its lifecycle callbacks can reach the
     * WebView.
     */
    private var layWebContainer: ViewGroup? = null
    private var vWeb: WebView? = null
    /**
     * Study-state label, kept here so requestStudyContent can restyle it without rebinding the
     * header.
     */
    private var vState: TextView? = null
    private var vShareCount: TextView? = null // 分享数量，分享完成后更新，放在全局变量里面

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subject_text_image_activity)

        // Must run before the adapters and requests below, since all of them dereference
        // contentInfo.
        contentInfo = fromJson(this, intent.getStringExtra("contentInfo"), ContentInfo::class.java)
        layTitle?.title(contentInfo.title ?: "")
        remindTrainingTipFirstTime()

        // RecyclerView布局
        vRecycler.itemAnimator = FadeInAnimator()
        // Each sub-adapter supplies its own LayoutHelper to this manager, and the order of
        // addAdapter calls fixes the vertical order of the sections.
        virtualLayoutManager = VirtualLayoutManager(vRecycler.context)
        vRecycler.layoutManager = virtualLayoutManager

        delegateAdapter = DelegateAdapter(virtualLayoutManager)
        vRecycler.adapter = delegateAdapter

        // 专题内容
        subjectTextImageContentAdapter = SubjectTextImageContentAdapter()
        delegateAdapter.addAdapter(subjectTextImageContentAdapter)
        // 热门评论标题
        subjectCommentsHotTipAdapter = SubjectCommentsTipAdapter()
        // A count of 0 makes the tip adapter report no items, so the heading stays hidden until a
        // load brings a nonzero count.
        subjectCommentsHotTipAdapter.set(0, "hot")
        delegateAdapter.addAdapter(subjectCommentsHotTipAdapter)
        // 热门评论列表
        subjectCommentsHotAdapter = SubjectCommentsAdapter()
        delegateAdapter.addAdapter(subjectCommentsHotAdapter)
        // 最近评论标题
        subjectCommentsRecentTipAdapter = SubjectCommentsTipAdapter()
        subjectCommentsRecentTipAdapter.set(0, "recent")
        delegateAdapter.addAdapter(subjectCommentsRecentTipAdapter)
        // 最近评论列表
        subjectCommentsRecentAdapter = SubjectCommentsAdapter()
        delegateAdapter.addAdapter(subjectCommentsRecentAdapter)
        // 加载更多，放在最后
        loadMoreAdapter = LoadMoreAdapter()
        delegateAdapter.addAdapter(loadMoreAdapter)

        delegateAdapter.notifyDataSetChanged()

        layRefresh.visibility = View.INVISIBLE // 避免数据未加载好时闪现
        layComments.visibility = View.INVISIBLE // 避免数据未加载好时闪现

        // 下拉刷新控件设置
        PtrHeaderHelper.initDefault(layRefresh.context, layRefresh)
        // Refreshing clears both paging fields before reloading. Otherwise a fetchOver left over
        // from the earlier pass would keep blocking load-more.
        layRefresh.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                currentIndex = 0
                fetchOver = false
                requestQueryContentInfo() // 重新加载
            }
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Checks vRecycler rather than the content view passed in, so a pull only starts
                // when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, vRecycler, header)
            }
        })
        // 滑动监听
        ScrollHelper.init(vRecycler, virtualLayoutManager, object : ScrollHelper.OnScrollStateChangedListener {
            override fun onScrollToBottom() {
                if (!fetchOver) {
                    // The offset equals how many recent comments are already shown, so the next
                    // page continues right after them.
                    currentIndex = subjectCommentsRecentAdapter.itemCount
                    requestQueryCommentsRecentlyList()
                }
            }
        })
        // 去评论
        vToComments.setOnClickListener(NewCommentClickListener(this))

        // 开始加载数据
        requestQueryContentInfo()
    }

    // 获取专题内容
    private fun requestQueryContentInfo() {
        // Results go to ContentInfoObserver, and errors are shown through sneakerError.
        requester().querySubjectContentInfo(contentInfo.id)
                .requestSchedulers()
                .attach(this)
                .subscribe(ContentInfoObserver(this).ui(ReqUi().sneakerError()))
    }

    // 评论；targetId不为空时回复该评论
    internal fun requestCreateComments(text: String?, pic: String?, targetId: Long?) {
        if (targetId == null) {
            requester().createComments(contentInfo.id, text ?: "", pic ?: "")
                    .requestSchedulers()
                    .attach(this)
                    .subscribe(object : SimpleObserver<CommentsInfo.Wrapper, CommentsInfo>() {
                        override fun onSuccess(o: CommentsInfo.Wrapper) {
                            val newComments = CommentsInfo()
                            newComments.id = o.commentId
                            newComments.image = pic
                            newComments.content = text
                            // Stores seconds, the same unit the comment rows pass to
                            // secondsDayTimeInfo.
                            newComments.commentTime = System.currentTimeMillis() / 1000
                            newComments.userObj = App.get().currentUser
                            subjectCommentsRecentAdapter.addFirst(newComments)
                            // Raises the recent heading count by the default offset of 1. If the
                            // count was 0, the heading now appears, because getItemCount goes from
                            // 0 to 1.
                            subjectCommentsRecentTipAdapter.add()
                            // The local comment total is incremented, then set() rebinds the
                            // header so it shows the new number.
                            contentInfo.commentNum++
                            subjectTextImageContentAdapter.set()
                        }
                    }.ui(ReqUi().sneaker(this, "正在评论", "已评论")))
        } else {
            requester().createSubComments(1, targetId, text ?: "", pic ?: "")
                    .requestSchedulers()
                    .attach(this)
                    .subscribe(object : SimpleObserver<ReplyInfo.Wrapper, ReplyInfo>() {
                        override fun onSuccess(o: ReplyInfo.Wrapper) {
                            // Passing only the id increments replyNum by one. Both lists are
                            // updated because the same comment can appear in the hot list and the
                            // recent list; a list without that id ignores the call.
                            subjectCommentsHotAdapter.notifyInfo(targetId)
                            subjectCommentsRecentAdapter.notifyInfo(targetId)
                        }
                    }.ui(ReqUi().sneaker(this, "正在回复", "已回复")))
        }
    }

    // 获取评论,只获取第一页，后面的内容，需要加载更多
    internal fun requestQueryCommentsAllList() {
        // Zips the hot list with the first recent page, so the combiner runs only once both
        // responses arrive. All UI updates happen inside the combiner, and the returned "" is
        // ignored by the empty success callback.
        requester().queryCommentsHotList(contentInfo.id)
                .requestSchedulers()
                .attach(this)
                .zipWith(
                        requester().queryCommentsList(0, Const.FETCH_SIZE, contentInfo.id).requestSchedulers().attach(this),
                        BiFunction { commentsHotListObj: CommentsInfo, commentsListObj: CommentsInfo ->
                            if (Const.assertRespCode(this@SubjectTextImageActivity, commentsHotListObj) && Const.assertRespCode(this@SubjectTextImageActivity, commentsListObj)) {
                                val hotWrapper = commentsHotListObj.extraReal() as CommentsInfo.Wrapper
                                subjectCommentsHotTipAdapter.set(hotWrapper.count, "hot")
                                subjectCommentsHotAdapter.set(hotWrapper.commentList)
                                val listWrapper = commentsListObj.extraReal() as CommentsInfo.Wrapper
                                subjectCommentsRecentTipAdapter.set(listWrapper.count, "recent")
                                subjectCommentsRecentAdapter.set(listWrapper.commentList)
                                // 加载更多逻辑重置
                                loadMoreAdapter.contentVisibility(if (subjectCommentsRecentAdapter.itemCount < Const.FETCH_SIZE) View.GONE else View.VISIBLE)
                                // 读完全部
                                if (listWrapper.commentList.size < Const.FETCH_SIZE) {
                                    // A short first page means there are no more pages. fetchOver
                                    // stops scroll loading, and refresh(false) is the counterpart
                                    // of the refresh(true) made before each page request.
                                    fetchOver = true
                                    loadMoreAdapter.refresh(false)
                                }
                                // 下拉刷新逻辑重置
                                if (layRefresh.isRefreshing) {
                                    layRefresh.refreshComplete()
                                }
                            }
                            return@BiFunction ""
                        })
                .subscribe({ }, { e ->
                    logd("requestQueryCommentsAllList onError $e")
                    // On failure of either request, the user gets a toast and any running refresh
                    // indicator is ended.
                    Toast.makeText(this@SubjectTextImageActivity, "评论加载失败", Toast.LENGTH_SHORT).show()
                    if (layRefresh.isRefreshing) {
                        layRefresh.refreshComplete()
                    }
                })
    }

    // 获取最新评论
    private fun requestQueryCommentsRecentlyList() {
        // Starts the footer's loading state and hides its content on the first page (offset 0).
        loadMoreAdapter.refresh(true)
        loadMoreAdapter.contentVisibility(if (currentIndex == 0) View.GONE else View.VISIBLE)
        // Captures the offset at request time, so the success handler decides replace versus
        // append by the page it actually asked for. Offset 0 replaces the list, while offset 20
        // appends after the 20 existing items.
        val requestIndex = currentIndex
        requester().queryCommentsList(currentIndex, Const.FETCH_SIZE, contentInfo.id)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<CommentsInfo.Wrapper, CommentsInfo>() {
                    override fun onSuccess(o: CommentsInfo.Wrapper) {
                        if (requestIndex == 0) {
                            subjectCommentsRecentAdapter.set(o.commentList)
                        } else {
                            subjectCommentsRecentAdapter.add(o.commentList)
                        }
                        // 加载更多逻辑重置
                        loadMoreAdapter.contentVisibility(if (subjectCommentsRecentAdapter.itemCount < Const.FETCH_SIZE) View.GONE else View.VISIBLE)
                        // A page shorter than FETCH_SIZE ends paging until the next
                        // pull-to-refresh.
                        if (o.commentList.size < Const.FETCH_SIZE) {
                            fetchOver = true
                            loadMoreAdapter.refresh(false)
                        }
                    }
                }.ui(ReqUi().pull(layRefresh).sneakerError()))
    }

    /**
     * Reacts to app-wide bus events after the base class has handled them.
     */
    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        when (event.act) {
            Bus.WX_SHARE_CALLBACK -> {
                // 微信分享回调
                if (event.obj == 0) {
                    requestShareContent()
                }
            }
            Bus.COMMENTS_INFO_CHANGED -> {
                // 评论发生变化
                val c = event.obj as CommentsInfo
                subjectCommentsRecentAdapter.notifyInfo(c.id, c.replyNum, c.praiseNum, c.isPraise)
                subjectCommentsHotAdapter.notifyInfo(c.id, c.replyNum, c.praiseNum, c.isPraise)
            }
        }
    }

    // 分享统计协议
    internal fun requestShareContent() {
        requester().shareContent(contentInfo.id)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(o: EmptyEntity) {
                        Const.sneaker(this@SubjectTextImageActivity, "分享完成", R.mipmap.sneaker_success)
                        contentInfo.shareNum++
                        vShareCount?.text = contentInfo.shareNum.toString()
                    }
                })
    }



    /**
     * Seconds the user must stay before the study request is sent.
     */
    private val intervalCountdown = 60 // 停留一分钟
    /**
     * Decremented once per tick and never reset. The request fires on the single tick where it
     * reaches exactly 0, and later ticks only drive it negative.
     */
    private var countdown = intervalCountdown // 停留一分钟

    /**
     * The flag is stored under the "training" preferences with the key "txtImageRemind", and it is
     * written only when the button is tapped. The dialog cannot be cancelled, so the button is the
     * only way to dismiss it.
     */
    private fun remindTrainingTipFirstTime() {
        // 是否已提示过
        val isRemind = spReadBoolean(this, "training", "txtImageRemind", false)
        if (!isRemind) {
            // 弹窗提示
            AlertDialog.Builder(this)
                    .setMessage("观看文章一分钟，表示已经学习了这篇文章。")
                    .setCancelable(false)
                    .setPositiveButton("知道了", { dialog, _ ->
                        dialog.dismiss()
                        spWrite(this, "training", "txtImageRemind", true)
                    })
                    .create().show()
        }
    }

    // 学习倒数
    internal fun intervalCountdown() {
        val study = contentInfo.isStudy
        if (study == null || study != 2) {
            Observable.interval(1, 1, TimeUnit.SECONDS)
                    .compose(this@SubjectTextImageActivity.bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        --countdown
                        if (countdown == 0) {
                            requestStudyContent()
                        }
                    }
        }
    }

    // 学习协议
    private fun requestStudyContent() {
        // Re-checks isStudy, because it may have changed during the minute of waiting.
        val study = contentInfo.isStudy
        if (study == null || study != 2) {
            requester().studyContent(contentInfo.id)
                    .requestSchedulers()
                    .attach(this)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        override fun onSuccess(o: EmptyEntity) {
                            // Marks the item as studied locally, restyles the label the same way
                            // the header's case 2 does, and posts CONTENT_LIST_REFRESH carrying
                            // the updated contentInfo.
                            contentInfo.isStudy = 2
                            vState?.text = "已学习"
                            vState?.setBackgroundResource(R.drawable.b_yellow_ffb100_round_4_shape)
                            postEvent(this, Bus.CONTENT_LIST_REFRESH, contentInfo)
                        }
                    })
        }
    }

    override fun onResume() {
        super.onResume()
        vWeb?.apply {
            onResume()
            // pauseTimers and resumeTimers act on all WebViews in the process, not only this one,
            // so they are paired with this activity's pause and resume.
            resumeTimers()
        }
    }

    override fun onPause() {
        super.onPause()
        vWeb?.apply {
            onPause()
            pauseTimers()
        }
    }

    override fun onDestroy() {
        vWeb?.apply {
            // Blanks the page and history, then detaches the WebView from its container before
            // destroy(). A WebView must be out of the view hierarchy when it is destroyed. All of
            // this runs before super.onDestroy.
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            clearHistory()
            layWebContainer?.removeView(this)
            destroy()
        }
        super.onDestroy()
    }

    /**
     * Receives the QQ SDK's results, which are routed through onActivityResult.
     */
    internal val qqShareListener = QqShareListener(this)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is offered to the Tencent SDK with qqShareListener. Only request code 10100
        // with one of the three listed result codes is also passed to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener)
        if (requestCode == 10100 && (resultCode == 10103 || resultCode == 10104 || resultCode == 11103)) {
            Tencent.handleResultData(data, qqShareListener)
        }
    }

    /**
     * Single-item header section showing the title, counters, study state and the WebView body,
     * all read live from contentInfo.
     */
    inner class SubjectTextImageContentAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        val activity get() = this@SubjectTextImageActivity

        private val layoutHelper = SingleLayoutHelper()

        /**
         * Rebinds the one header item, so refresh picks up the current contentInfo counters.
         */
        fun set() {
            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.subject_text_image_content, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh()
        }

        /**
         * The header always exists, even before the content request returns.
         */
        override fun getItemCount(): Int {
            return 1
        }

        /**
         * init runs once per holder creation. It builds the WebView and publishes it, along with
         * the state and share views, into activity fields used elsewhere.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val adapter get() = this@SubjectTextImageContentAdapter

            private val vTitle1 = itemView.findViewById<TextView>(R.id.vTitle1)
            private val vTime = itemView.findViewById<TextView>(R.id.vTime)
            private val vSeeCount = itemView.findViewById<TextView>(R.id.vSeeCount)
            val vPraiseCount = itemView.findViewById<TextView>(R.id.vPraiseCount)
            private val vCommentsCount = itemView.findViewById<TextView>(R.id.vCommentsCount)

            init {

                // 内容
                layWebContainer = itemView.findViewById(R.id.layWebContainer)
                if (layWebContainer != null) {
                    val lpWeb = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Built with applicationContext, so the WebView's context is the application
                    // rather than this activity.
                    vWeb = WebView(applicationContext).apply {
                        layoutParams = lpWeb
                        overScrollMode = View.OVER_SCROLL_NEVER
                        setFadingEdgeLength(0)
                    }
                    layWebContainer!!.addView(vWeb)
                }

                vState = itemView.findViewById(R.id.vState)
                // 分享
                vShareCount = itemView.findViewById(R.id.vShareCount)
                // Share and praise handling lives in listener classes that receive this holder.
                vShareCount?.setOnClickListener(ContentShareClickListener(this))
                // 点赞
                vPraiseCount.setOnClickListener(ContentPraiseClickListener(this, itemView))
            }

            /**
             * Called on every bind. It rewrites every field from contentInfo and reloads the
             * WebView each time.
             */
            fun refresh() {
                vTitle1.text = contentInfo.title
                vTime.text = "上传时间 ${secondsDayTimeInfo(contentInfo.createTime, "yyyy-MM-dd")}"
                vSeeCount.text = "${contentInfo.seeNum}"
                vPraiseCount.text = "${contentInfo.praiseNum}"
                vCommentsCount.text = "${contentInfo.commentNum}"
                vShareCount?.text = "${contentInfo.shareNum}"

                // The icon is chosen by isPraise: pressed when praised, normal otherwise.
                val d = compatGetDrawable(this, if (contentInfo.isPraise) R.mipmap.subject_praise_pressed else R.mipmap.subject_praise_normal)
                vPraiseCount.setCompoundDrawables(d, null, null, null)

                // 状态：2已学习（黄色），1学习中（绿色），其他隐藏
                when (contentInfo.isStudy) {
                    0 -> {
                        vState?.visibility = View.INVISIBLE
                    }
                    1 -> {
                        vState?.text = "学习中"
                        vState?.setBackgroundResource(R.drawable.b_green_round_4_shape)
                        vState?.visibility = View.VISIBLE
                    }
                    2 -> {
                        vState?.text = "已学习"
                        vState?.setBackgroundResource(R.drawable.b_yellow_ffb100_round_4_shape)
                        vState?.visibility = View.VISIBLE
                    }
                    else -> vState?.visibility = View.INVISIBLE
                }

                // 素材内容，只用第一个
                val text = contentInfo.imageTextInfo?.firstOrNull()?.desc ?: ""
                // Inserts the description unescaped as the page body. The CSS stretches every
                // image to full width and turns off text selection, and the viewport meta disables
                // zoom.
                val html = """<!DOCTYPE html><html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1, user-scalable=no"><title></title><style>img{display: block;width: 100% !important;}html{-webkit-user-select: none}</style></head><body>$text</body><html>"""
                // Loaded with a null base URL and a null history URL.
                vWeb!!.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            }
        }
    }

    /**
     * Heading row for a comment section, laid out with a StickyLayoutHelper. It shows the section
     * type with its count and disappears when the count is zero.
     */
    inner class SubjectCommentsTipAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Count shown in the heading. A value of 0 also removes the row.
         */
        private var t: Long = 0
        /**
         * Either "hot" or "recent"; any other value binds an empty heading.
         */
        private var type: String? = null
        val layoutHelper = StickyLayoutHelper()

        fun set(count: Long, typeValue: String) {
            this.type = typeValue
            this.t = count
            notifyDataSetChanged()
        }

        /**
         * Bumps the count locally after a comment is posted, without asking the server.
         */
        fun add(offset: Long = 1) {
            t += offset
            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.subject_text_image_comments_tip, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh()
        }

        override fun getItemCount(): Int {
            // A count of 0 gives 0 items, so a section with no comments shows no heading. Any
            // count, such as 5, gives exactly one row.
            return if (t == 0L) 0 else 1
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val vCommentsTip = itemView.findViewById<TextView>(R.id.vCommentsTip)

            fun refresh() {
                when (type) {
                    "hot" -> vCommentsTip.text = "热门评论($t)"
                    "recent" -> vCommentsTip.text = "最新评论($t)"
                    else -> vCommentsTip.text = ""
                }
            }
        }
    }

    /**
     * List section for one kind of comment. It keeps its own copy of the items and updates single
     * rows in place where it can.
     */
    inner class SubjectCommentsAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        val activity get() = this@SubjectTextImageActivity

        val layoutHelper = LinearLayoutHelper()

        /**
         * Owned copy of the data; set, addFirst and add change only this list.
         */
        private val dataList = ArrayList<CommentsInfo>()

        /**
         * Replaces the whole list, as on the first page or a refresh. Copying means later changes
         * to sourceList do not reach the adapter.
         */
        fun set(sourceList: List<CommentsInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        fun addFirst(source: CommentsInfo) {
            dataList.add(0, source)
            notifyItemInserted(0)
        }

        fun add(sourceList: List<CommentsInfo>) {
            dataList.addAll(sourceList)
            // The range start is computed after addAll. With 20 items plus 10 new, size is 30, so
            // it inserts from 20 with a count of 10.
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
        }

        /**
         * Patches the first comment with a matching id and refreshes only its row. A null replyNum
         * means one reply was just posted here, so 3 becomes 4; a given replyNum is copied as is.
         * Praise fields change only when passed.
         */
        fun notifyInfo(sourceId: Long, replyNum: Int? = null, praiseNum: Int? = null, isPraise: Boolean? = null) {
            val item = dataList.firstOrNull { it.id == sourceId }
            if (item != null) {
                val idx = dataList.indexOf(item)
                if (idx >= 0) {
                    if (replyNum == null) {
                        item.replyNum++
                    } else {
                        item.replyNum = replyNum
                    }
                    if (praiseNum != null) {
                        item.praiseNum = praiseNum
                    }
                    if (isPraise != null) {
                        item.isPraise = isPraise
                    }
                    notifyItemChanged(idx)
                }
            }
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.subject_text_image_comments, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(dataList[position], position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * c and pos are replaced on every bind. CommentPraiseClickListener reads holder.c when
         * clicked, so it acts on whichever comment is bound at that moment.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val adapter get() = this@SubjectCommentsAdapter

            lateinit var c: CommentsInfo
            var pos = -1
            private val vAvatar = itemView.findViewById<ImageView>(R.id.vAvatar)
            private val vCommentsImage = itemView.findViewById<ImageView>(R.id.vCommentsImage)
            private val vDisplayName = itemView.findViewById<TextView>(R.id.vDisplayName)
            private val vTime = itemView.findViewById<TextView>(R.id.vTime)
            private val vCommentsText = itemView.findViewById<TextView>(R.id.vCommentsText)
            private val vCommentsCount = itemView.findViewById<TextView>(R.id.vCommentsCount)
            val vPraiseCount = itemView.findViewById<TextView>(R.id.vPraiseCount)

            /**
             * Listeners are attached once per holder, not per bind, and each receives the holder
             * rather than a fixed comment.
             */
            init {
                // 头像
                vAvatar.setOnClickListener(GuideClickListener(vAvatar, this))
                // 回复
                vCommentsCount.setOnClickListener(CommentDetailClickListener(vCommentsCount, this))
                itemView.setOnClickListener(CommentReplyClickListener(this))
                // 点赞
                vPraiseCount.setOnClickListener(CommentPraiseClickListener(this, itemView))
            }

            fun refresh(commentsInfo: CommentsInfo, position: Int) {
                c = commentsInfo
                pos = position

                // 头像
                c.userObj?.apply {
                    asImageInto(icon, vAvatar, GlideOptions.Circle, R.drawable.b_gray_e3e3d3_oval)
                    vDisplayName.text = displayName()
                }
                // Takes commentTime in the same seconds unit that requestCreateComments stores.
                vTime.text = secondsDayTimeInfo(c.commentTime, "comments")
                // 内容
                vCommentsText.text = c.content
                // The text row is hidden when the content is null or empty.
                vCommentsText.visibility = if (c.content == null || c.content?.length == 0) View.GONE else View.VISIBLE
                // 图片
                val resId = EmoticonConverter.obtainResIdByName(c.image)
                if (resId == EmoticonConverter.EMOT_EMPTY) {
                    vCommentsImage.visibility = View.GONE
                } else {
                    vCommentsImage.visibility = View.VISIBLE
                    vCommentsImage.setImageResource(resId)
                }
                // 点赞
                vPraiseCount.text = "${c.praiseNum}"
                val d = compatGetDrawable(this, if (c.isPraise) R.mipmap.subject_praise_pressed else R.mipmap.subject_praise_normal)
                vPraiseCount.setCompoundDrawables(d, null, null, null)
                // 回复
                vCommentsCount.text = "共${c.replyNum}条回复>>"
                // The reply link is hidden when there are no replies.
                vCommentsCount.visibility = if (c.replyNum == 0) View.GONE else View.VISIBLE
            }
        }

    }


    /**
     * Only onComplete counts the share. It checks that the activity is still alive, since the SDK
     * callback can arrive after the screen has finished.
     */
    class QqShareListener(private val activity: SubjectTextImageActivity) : IUiListener {

        override fun onComplete(any: Any?) {
            logd("qqShareListener onComplete")
            if (activity.isActivityAlive()) {
                activity.requestShareContent()
            }
        }

        override fun onError(error: UiError?) {
            logd("qqShareListener onError $error")
        }

        override fun onCancel() {
            logd("qqShareListener onCancel")
        }
    }

    /**
     * Toggles praise on the bound comment, sending praiseComments with 2 when it is already
     * praised and 1 otherwise. On success it changes the model and this row's views directly by
     * plus or minus one, without notifying the adapter. The request is tied to itemView through
     * attach.
     */
    class CommentPraiseClickListener(private val holder: SubjectTextImageActivity.SubjectCommentsAdapter.ViewHolder,
                                     private val itemView: View) : View.OnClickListener {

        override fun onClick(view: View?) {
            // The branch is chosen by the comment's isPraise at click time, so a second tap after
            // success reverses the first.
            if (holder.c.isPraise) {
                holder.requester()
                        .praiseComments(holder.c.id, 2)
                        .requestSchedulers()
                        .attach(itemView)
                        .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {

                            override fun onSuccess(o: EmptyEntity) {
                                holder.c.isPraise = false
                                val d = compatGetDrawable(R.mipmap.subject_praise_normal)
                                holder.vPraiseCount.setCompoundDrawables(d, null, null, null)
                                holder.c.praiseNum -= 1
                                holder.vPraiseCount.text = holder.c.praiseNum.toString()
                            }
                        }.ui(ReqUi().sneaker(holder.adapter.activity, "正在取消点赞", "已取消")))
            } else {
                holder.requester()
                        .praiseComments(holder.c.id, 1)
                        .requestSchedulers()
                        .attach(itemView)
                        .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {

                            override fun onSuccess(o: EmptyEntity) {
                                holder.c.isPraise = true
                                val d = compatGetDrawable(R.mipmap.subject_praise_pressed)
                                holder.vPraiseCount.setCompoundDrawables(d, null, null, null)
                                holder.c.praiseNum += 1
                                holder.vPraiseCount.text = holder.c.praiseNum.toString()
                            }
                        }.ui(ReqUi().sneaker(holder.adapter.activity, "正在点赞", "已点赞")))
            }
        }
    }
}
