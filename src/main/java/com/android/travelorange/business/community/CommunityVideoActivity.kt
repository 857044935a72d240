/*
 * Plays one video content item in a cloud video player and lists the item's header, an optional
 * episode strip and content list, and its hot and recent comments. All of these sit in one
 * RecyclerView built from vlayout delegate adapters. onCreate reads the intent extras, builds the
 * adapters and the player, and then starts a chain of requests: requestQueryContentInfo, then
 * requestQueryContentList, then requestQueryCommentsAllList. Each step fills its adapters before
 * it starts the next. The contentInfo property is the shared state that adapters, listeners and
 * player callbacks read when they run; openContent replaces it when another video is tapped. The
 * playback position is kept in the "media" preferences under a key built from the video id:
 * onPause writes it, and onPrepared seeks to it.
 */
package com.android.travelorange.business.community

import android.app.Dialog
import com.android.travelorange.Linker
import com.android.travelorange.isActivityAlive
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.business.guide.GuideDetailActivity
import com.android.travelorange.business.subject.CommentsInputDialog
import com.android.travelorange.business.subject.DismissOnClickListener
import com.android.travelorange.business.subject.EmoticonConverter
import com.android.travelorange.business.subject.HorizontalNumLayout
import com.android.travelorange.business.subject.OnInputSubmitClickListener
import com.android.travelorange.business.subject.SubjectReplyListActivity
import com.android.travelorange.business.subject.SubjectTextImageActivity
import com.android.travelorange.business.subject.SubjectVRWebActivity
import com.android.travelorange.db.PersonInfo
import com.android.travelorange.utils.ShareHelper
import com.android.travelorange.view.AlertDialog
import com.android.travelorange.view.ShareDialog
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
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
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.logd
import com.android.travelorange.loge
import com.android.travelorange.postEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.spReadInt
import com.android.travelorange.spWrite
import com.android.travelorange.toast
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.CommentsInfo
import com.android.travelorange.api.resp.ContentInfo
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.ReplyInfo
import com.android.travelorange.baiduvideoplayer.FullScreenUtils
import com.android.travelorange.baiduvideoplayer.widget.BDCloudVideoView
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.baidu.cloud.media.player.IMediaPlayer
import com.tencent.tauth.Tencent
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.community_video_activity.*

class CommunityVideoActivity : BaseActivity(), IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener,
        BDCloudVideoView.OnPlayerStateListener {

    // Built in onCreate once the player key is set, and stopped and released in onDestroy; every
    // player callback and lifecycle hook below reads it.
    private lateinit var mVV: BDCloudVideoView
    // Set true only by the full-screen button and back to false by vBack or onBackPressed. The
    // delayed hide task reads it when it runs.
    @Volatile
    private var isFullScreen = false
    // Set only when onPause pauses a video that was playing.
    private var isPausedByOnPause = false
    // True from onCompletion until the next onPrepared or onPause of a playing video. While it is
    // true, onPause skips saving the position, so a finished video is not resumed near its end.
    private var isCompleted = false


    // Index of the current item in the episode strip. It comes from the "cIdx" extra, openContent
    // replaces it, and HorizontalNumAdapter passes it to the strip to mark the current entry.
    @JvmField
    var cIdx: Int = 0
    // Replaced by every successful requestQueryContentInfo and by openContent; the header, the
    // comment requests and the position keys read it at call time.
    private lateinit var contentInfo: ContentInfo
    // When true, the episode strip, the content list and their two tips are left out of the list,
    // and requestQueryContentList does not fill them.
    private var simple = false

    override fun onCreate(savedInstanceState: Bundle?) {

        setStatusBackgroundColor(0)
        super.onCreate(savedInstanceState)

        // Every extra arrives as a string; "cIdx" must be a numeric string, since toInt throws on
        // a missing or non-numeric value.
        cIdx = intent.getStringExtra("cIdx").toInt()
        // A missing or empty "simple" extra gives false. Otherwise toBoolean is true only for
        // "true" in any letter case, so "yes" gives false.
        simple = if (!intent.getStringExtra("simple").isNullOrEmpty()) intent.getStringExtra("simple").toBoolean() else false
        // The content passed in is shown at once, and its id starts the first request; the server
        // copy replaces it later.
        contentInfo = fromJson(this, intent.getStringExtra("contentInfo"), ContentInfo::class.java)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFormat(PixelFormat.TRANSLUCENT)


        setContentView(R.layout.community_video_activity)

        // The placeholder takes the status bar height only under a translucent status bar on
        // KitKat or later. Otherwise it collapses to 0 so the content is not pushed down.
        vStatusBarPlaceholder.run {
            if (isTranslucentStatus() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
                layoutParams.height = Const.statusBarHeight
            } else {
                layoutParams.height = 0
            }
        }

        // A tap on the video area toggles the controller, the title bar and the system bars
        // together.
        vPlayerHolder.setOnClickListener {
            animSwitchMediaController()
        }

        // In full screen, back first returns to portrait with the same steps as onBackPressed.
        // Only in portrait does it leave the screen.
        vBack.setOnClickListener {
            if (isFullScreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                layPortrait.visibility = View.VISIBLE
                layMedia.setUseRatio(true)
                isFullScreen = false
                vMediaController.fullScreenMode(false)
                FullScreenUtils.showHideBar(this)
            } else {
                onBackPressed()
            }
        }

        // INVISIBLE keeps the description panel's space, and DescDisplayClickListener slides it
        // back in.
        vDescClose.setOnClickListener {
            layDesc.anim(R.anim.slide_out_bottom, View.INVISIBLE)
        }

        // A tip with count 0 has no row, so both comment headers stay hidden until
        // requestQueryCommentsAllList sets the server counts. The type is fixed now so that
        // refresh knows which label to draw.
        commentsHotTipAdapter.set(0, "hot")
        commentsRecentTipAdapter.set(0, "recent")

        // In full mode the sections run in this order: header, "listTip1" label, episode strip,
        // "listTip2" label, content list, hot tip, hot comments, recent tip, recent comments,
        // load-more footer. Simple mode keeps the header and the comment sections.
        if (!simple) {
            val communityListTip1Adapter = CommentsTipAdapter()
            // Count 1 gives these label tips one row whether or not any data has loaded; their
            // text does not use the count.
            communityListTip1Adapter.set(1, "listTip1")
            val communityListTip2Adapter = CommentsTipAdapter()
            communityListTip2Adapter.set(1, "listTip2")
            vRecycler.initialAdapter(listOf(
                    contentHeaderAdapter,
                    communityListTip1Adapter,
                    horizontalNumAdapter,
                    communityListTip2Adapter,
                    contentDetailAdapter,
                    commentsHotTipAdapter,
                    commentsHotAdapter,
                    commentsRecentTipAdapter,
                    commentsRecentAdapter,
                    loadMoreAdapter
            ))
        } else {

            vRecycler.initialAdapter(listOf(
                    contentHeaderAdapter,
                    commentsHotTipAdapter,
                    commentsHotAdapter,
                    commentsRecentTipAdapter,
                    commentsRecentAdapter,
                    loadMoreAdapter
            ))
        }

        // The lambda reads contentInfo.id when the pull happens, so a refresh reloads whichever
        // item is current, including one chosen later through openContent.
        layRefresh.initialPullEvent(Runnable { requestQueryContentInfo(contentInfo.id) }, vRecycler)

        // Entering full screen forces landscape, hides the portrait section, lets the media area
        // drop its fixed ratio, and starts the 5-second auto-hide of the controller. A second
        // press while already in full screen does nothing.
        vMediaController.setOnFullScreenClickListener(View.OnClickListener {
            if (!isFullScreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                layPortrait.visibility = View.GONE
                layMedia.setUseRatio(false)
                isFullScreen = true
                vMediaController.fullScreenMode(true)
                tryToDelayHideMediaController()
            }
        })

        // 从 AndroidManifest.xml 的 meta-data 读取百度云播放器 AK
        val applicationInfo: ApplicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        // The key comes from the application meta-data; the log line records only whether it is
        // empty, never the value.
        val ak = applicationInfo.metaData.getString("BAIDU_CLOUD_APPKEY")
        logd(this, "BDCloudVideoView ak ${if (ak.isNullOrEmpty()) "empty" else "***"}")
        BDCloudVideoView.setAK(ak)
        // setAK is called on the class before the player view is built and added to vPlayerHolder.
        mVV = BDCloudVideoView(this)

        mVV.setVideoScalingMode(3)
        (vPlayerHolder.addView(mVV))
        // The on-screen controller drives this player, and onPlayerStateChanged tells the
        // controller when the player's state changes.
        vMediaController.setMediaPlayerControl(mVV)

        mVV.setLogEnabled(false)
        mVV.setOnPreparedListener(this)
        mVV.setOnCompletionListener(this) //播放结束
        mVV.setOnErrorListener(this) //错误监听
        mVV.setOnInfoListener(this) //信息监听
        mVV.setOnBufferingUpdateListener(this); //缓冲进度监听
        mVV.setOnPlayerStateListener(this) //状态监听

        // With resetVideo false, only the texts, the cover and the header come from the intent's
        // copy. Playback starts when the server copy arrives in requestQueryContentInfo.
        initUIByVideoContentInfo(false)
        vToComments.setOnClickListener(ToCommentsClickListener(this))

        // The chain starts here: content info, then the content list, then both comment lists.
        requestQueryContentInfo(contentInfo.id)

    }

    // Refreshes the title, the description panel and the cover from contentInfo, then rebinds the
    // header. With resetVideo true it plays the first videoInfo entry. A null or empty list, or a
    // null or empty url on that entry, shows an error notice instead and leaves the player
    // untouched. For example, videoInfo = [] makes firstOrNull null, so the elvis branch shows the
    // notice.
    internal fun initUIByVideoContentInfo(resetVideo: Boolean = true) {

        contentInfo.image.asImageInto(vMediaCover)
        vTitleText.text = contentInfo.title
        vDescTitle.text = contentInfo.title
        // A null or empty description shows a fixed placeholder text instead; the header applies
        // the same rule.
        vDescText.text = if (contentInfo.desc.isNullOrEmpty()) "暂无简介" else contentInfo.desc
        contentInfo.image.asImageInto(vMediaCover, GlideOptions.CenterCrop, android.R.color.transparent)
        if (resetVideo) {
            contentInfo.videoInfo?.firstOrNull()?.let { videoInfo ->
                if (!videoInfo.url.isNullOrEmpty()) {
                    // The url is set as the path before start is called.
                    videoInfo.url?.let {
                        mVV.setVideoPath(it)
                    }
                    mVV.start()
                } else {
                    Const.sneakerError(this, "尚未设置视频播放链接地址")
                }
            } ?: let { Const.sneakerError(this, "尚未设置视频播放链接地址") }
        }
        contentHeaderAdapter.set()
    }

    // Fetches the item by id. On success it replaces contentInfo and broadcasts
    // CONTENT_LIST_REFRESH, which handleBusEventImpl uses to update the matching row of the
    // content list. It then restarts playback with the new data (resetVideo defaults to true) and
    // goes on to the content list.
    internal fun requestQueryContentInfo(id: Long) {
        requester(this).querySubjectContentInfo(id).requestSchedulers().attach(this).subscribe(object : SimpleObserver<ContentInfo.Wrapper, ContentInfo>() {
            override fun onSuccess(respContentObj: ContentInfo.Wrapper) {
                this@CommunityVideoActivity.contentInfo = respContentObj.contentInfo
                postEvent(Bus.CONTENT_LIST_REFRESH, contentInfo)
                initUIByVideoContentInfo()
                requestQueryContentList()
            }
        }.ui(ReqUi().toast()))
    }

    // Loads the theme's contents; the "themeId" extra must be a numeric string. Unless simple is
    // set, the same list fills both the content list and the episode strip. The paging state is
    // then reset and the comments reload.
    private fun requestQueryContentList() {
        val themeIdTemp = intent.getStringExtra("themeId").toLong()
        requester(this).querySubjectContentList(0, 0, themeIdTemp).requestSchedulers().attach(this).subscribe(object : SimpleObserver<ContentInfo.Wrapper, ContentInfo>() {
            override fun onSuccess(respContentObj: ContentInfo.Wrapper) {
                if (!simple) {
                    contentDetailAdapter.set(respContentObj.contentList)
                    horizontalNumAdapter.set(respContentObj.contentList)
                }
                // Both values are cleared so that the comment reload starts from the first page.
                fetchOver = false
                currentIndex = 0
                requestQueryCommentsAllList()
            }
        }.ui(ReqUi().pull(layRefresh)))

        // The fade-in is posted when the request is sent, not when it returns, so the list and
        // comment areas show even if the request fails.
        asyncTask(Runnable {
            layRefresh.anim(R.anim.fade_in, View.VISIBLE)
            layComments.anim(R.anim.fade_in, View.VISIBLE)
        })
    }

    // The hot list is queried by content id alone. The recent list asks for its first page, from
    // offset 0 with Const.FETCH_SIZE entries, so pull-to-refresh also drops any further pages that
    // were loaded.
    private fun requestQueryCommentsAllList() {
        // zip emits only after both lists have answered. The adapters change only when both
        // responses pass assertRespCode. The combiner's empty string is discarded, and the error
        // handler only completes the refresh, so the current comments stay on screen.
        Observable.zip(requester(this).queryCommentsHotList(contentInfo.id).requestSchedulers().attach(this),
                requester(this).queryCommentsList(0, Const.FETCH_SIZE, contentInfo.id).requestSchedulers().attach(this),
                object : BiFunction<CommentsInfo, CommentsInfo, String> {
                    override fun apply(t1: CommentsInfo, t2: CommentsInfo): String {

                        // t1 is the hot response and t2 is the recent one, in the order they were
                        // passed to zip; each payload is cast to CommentsInfo.Wrapper.
                        if (Const.assertRespCode(t1) && Const.assertRespCode(t2)) {
                            (t1.extraReal() as CommentsInfo.Wrapper).run {
                                // The tip shows the server's count, not the list size, and a count
                                // of 0 hides the tip row. For example, count 12 reads "热门评论(12)".
                                commentsHotTipAdapter.set(count, "hot")
                                commentsHotAdapter.set(commentList)
                            }
                            (t2.extraReal() as CommentsInfo.Wrapper).run {
                                commentsRecentTipAdapter.set(count, "recent")
                                commentsRecentAdapter.set(commentList)
                                // hideRefreshing receives the recent adapter's new row count and
                                // the size of the page just loaded, and its result is kept in
                                // fetchOver.
                                fetchOver = loadMoreAdapter.hideRefreshing(commentsRecentAdapter.itemCount, commentList.count())
                            }
                        }
                        // The pull spinner is stopped here as well, because the zip result is only
                        // subscribed with empty handlers.
                        if (layRefresh.isRefreshing) {
                            layRefresh.refreshComplete()
                        }
                        return ""
                    }
                }).subscribe({ }, {
                    if (layRefresh.isRefreshing) {
                        layRefresh.refreshComplete()
                    }
                })
    }

    // A null targetId posts a top-level comment on the content; otherwise it posts a reply to the
    // comment with that id. A null text or picture is sent as an empty string.
    internal fun requestCreateComments(text: String?, pic: String?, targetId: Long?) {
        if (targetId == null) {
            requester(this).createComments(contentInfo.id, text ?: "", pic ?: "").requestSchedulers().attach(this).subscribe(object : SimpleObserver<CommentsInfo.Wrapper, CommentsInfo>() {
                override fun onSuccess(respContentObj: CommentsInfo.Wrapper) {
                    // No reload happens. Instead, a local comment is built from the id the server
                    // returned, the text and picture just sent, the current time and the current
                    // user, and is put at the top of the recent list. The hot list is left
                    // unchanged.
                    CommentsInfo().apply {
                        id = respContentObj.commentId
                        image = pic
                        content = text
                        // Seconds since the epoch, the unit that commentTime is compared in when
                        // the row formats it.
                        commentTime = System.currentTimeMillis() / 1000
                        userObj = App.get().currentUser
                    }.let {
                        commentsRecentAdapter.addFirst(it)
                    }
                    // This bumps the recent tip by one; a tip that was at 0 becomes visible as
                    // "(1)". The header's comment total is bumped to match.
                    commentsRecentTipAdapter.add()
                    ++contentInfo.commentNum
                    contentHeaderAdapter.set()
                }
            }.ui(ReqUi().sneaker(this, "正在评论", "已评论")))
        } else {
            // A reply refreshes the matching item in the recent and the hot list.
            requester(this).createSubComments(1, targetId, text ?: "", pic ?: "").requestSchedulers().attach(this).subscribe(object : SimpleObserver<ReplyInfo.Wrapper, ReplyInfo>() {
                override fun onSuccess(respContentObj: ReplyInfo.Wrapper) {
                    // With no replyNum given, notifyInfo adds one to the reply count of the
                    // comment with targetId in each list that holds it.
                    commentsRecentAdapter.notifyInfo(targetId)
                    commentsHotAdapter.notifyInfo(targetId)
                }
            }.ui(ReqUi().sneaker(this, "正在回复", "已回复")))
        }
    }

    // Only CONTENT_LIST_REFRESH is handled here; the event's object must be a ContentInfo.
    override fun handleBusEventImpl(event: BusEvent) {

        super.handleBusEventImpl(event)
        if (event.act == Bus.CONTENT_LIST_REFRESH) {
            val contentInfo = event.obj as ContentInfo
            // refresh looks the item up with equals, so a row changes only if an equal entry is
            // already in the content list.
            contentDetailAdapter.refresh(contentInfo)
        }
    }

    // Pauses a playing video and, unless the video has finished, saves the position under
    // "lastPosition#<first video id>" in the "media" preferences. If videoInfo is null or empty,
    // the key ends in "null".
    override fun onPause() {

        super.onPause()
        //界面不显示，视频停止播放
        if (mVV.isPlaying) {
            // Pausing a video that is still playing means it had not finished, so the position
            // below is saved.
            isPausedByOnPause = true
            isCompleted = false
            mVV.pause()
        }

        loge(this, "onDestroy save currentPosition ${mVV.currentPosition}")
        if (!isCompleted) {
            spWrite(this, "media",
                    "lastPosition#${contentInfo.videoInfo?.firstOrNull()?.id}", mVV.currentPosition)
        }

    }


    override fun onResume() {

        super.onResume()
    }


    // enterForeground here and enterBackground in onStop bracket the time the screen is hidden.
    override fun onRestart() {

        super.onRestart()
        mVV.enterForeground()
    }

    override fun onStop() {
        // The player goes to the background before the base onStop runs.
        mVV.enterBackground()

        super.onStop()
    }


    override fun onDestroy() {

        // Playback stops, then the player is released, before the base onDestroy; the view can't
        // be used afterwards.
        mVV.stopPlayback()
        mVV.release()

        super.onDestroy()
    }


    // Seeks to the saved position for the first video entry, then writes 0 back. Each saved
    // position is therefore used once: a stored 42000 gives seekTo(42000), and the next prepare
    // starts at 0 unless onPause saves again. The !! and first() require a non-empty videoInfo
    // list, which holds because a path is set only from its first entry.
    override fun onPrepared(mp: IMediaPlayer?) {
        logd(this, "onPrepared")
        isCompleted = false
        // 从上次保存的位置继续播放
        val lastPosition = spReadInt(this, "media",
                "lastPosition#${contentInfo.videoInfo!!.first().id}", 0)
        if (lastPosition != 0) {
            mVV.seekTo(lastPosition)
        }
        spWrite(this, "media",
                "lastPosition#${contentInfo.videoInfo!!.first().id}", 0)
    }


    // Marks the video finished, clears its saved position, and reports the content as studied.
    override fun onCompletion(mp: IMediaPlayer?) {

        logd(this, "onCompletion")
        toast("播放完毕")
        isCompleted = true
        spWrite(this, "media",
                "lastPosition#${contentInfo.videoInfo!!.first().id}", 0)
        requester(this).studyContent(contentInfo.id).requestSchedulers().attach(this).subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
            override fun onSuccess(respContentObj: EmptyEntity) {

                // 2 is the study state that the header and the list rows draw as the third badge.
                contentInfo.isStudy = 2
                contentHeaderAdapter.set()
                postEvent(Bus.CONTENT_LIST_REFRESH, contentInfo)
            }
        })

    }

    // Logs both codes and shows a notice.
    override fun onError(mp: IMediaPlayer?, p1: Int, p2: Int): Boolean {

        loge(this, "onError p1 $p1   p2 $p2  ")
        toast("视频播放遇到了问题")
        return false
    }

    // Info events are only logged.
    override fun onInfo(mp: IMediaPlayer?, p1: Int, p2: Int): Boolean {

        logd(this, "onInfo p1 $p1   p2 $p2  ")
        return false
    }

    // Any buffering update hides the cover image. The percent is turned into a buffered position
    // on the duration's scale: a duration of 200000 at 25 percent gives 50000 for the controller.
    override fun onBufferingUpdate(p0: IMediaPlayer?, percent: Int) {

        vMediaCover ?.run { visibility = View.GONE }
        vMediaController?.run {
            onTotalCacheUpdate((mVV.duration * percent / 100F).toLong())
        }
    }

    // The controller updates itself from the player after every state change; the null check
    // guards a missing view.
    override fun onPlayerStateChanged(nowState: BDCloudVideoView.PlayerState?) {

        logd(this, "onPlayerStateChanged nowState $nowState")
        if (vMediaController != null) {
            vMediaController!!.changeState()
        }
    }


    //------------------------------------------------------------------------------------------------------------------------------

    private var isControllerDisplaying = true

    // Toggles the controller, the title bar, the status placeholder and the system bars together,
    // and isControllerDisplaying records which way it went. Hiding moves the title up by its own
    // height plus the status bar height: a 48 px title under a 72 px bar moves by -120. Showing
    // moves everything back to 0 with full opacity.
    private fun animSwitchMediaController() {

        if (isControllerDisplaying) {
            vMediaController.hide()
            layTitleText.animate()
                    .translationY(-vTitleText.height.toFloat() - Const.statusBarHeight)
                    .alpha(0f).setDuration(Const.DURATION_SHORT).start()
            vStatusBarPlaceholder.animate()
                    .translationY(-vStatusBarPlaceholder.height.toFloat())
                    .alpha(0f).setDuration(Const.DURATION_SHORT).start()
            FullScreenUtils.hideHideBar(this)
            isControllerDisplaying = false
        } else {
            vMediaController.show()
            vStatusBarPlaceholder.animate().translationY(0f).alpha(1f).setDuration(Const.DURATION_SHORT).start()
            layTitleText.animate().translationY(0f).alpha(1f).setDuration(Const.DURATION_SHORT).start()
            FullScreenUtils.showHideBar(this)
            isControllerDisplaying = true
        }
    }

    // After the delay, which defaults to 5000 ms, the controller hides only if it is still showing
    // and the screen is still in full screen. Leaving full screen or hiding it by hand in the
    // meantime makes the task do nothing.
    private fun tryToDelayHideMediaController(delay: Long = 5000L) = asyncTask(Runnable {
        if (isControllerDisplaying && isFullScreen) animSwitchMediaController()
    }, delay)


    // Back first leaves full screen with the same steps as vBack; only in portrait does the
    // activity close.
    override fun onBackPressed() {
        if (isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            layPortrait.visibility = View.VISIBLE
            layMedia.setUseRatio(true)
            isFullScreen = false
            vMediaController.fullScreenMode(false)
            FullScreenUtils.showHideBar(this)
        } else {
            super.onBackPressed()
        }
    }

    // The same listener is handed to the QQ share and to onActivityResult, so a finished QQ share
    // reaches QqShareListener whichever path reports it.
    internal val qqShareListener = QqShareListener(this)

    // Every result goes to the Tencent SDK; for the listed request and result codes, the intent
    // data is also passed to handleResultData.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener)
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, qqShareListener)
            }
        }
    }

    val contentHeaderAdapter = ContentHeaderAdapter()

    // A single header row drawn from contentInfo each time it binds. It keeps references to the
    // count views of its holder so that ShareContentObserver can change the share count without
    // rebinding the row.
    inner class ContentHeaderAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        private var vCommentsCount: TextView? = null
        var vPraiseCount: TextView? = null
        var vShareCount: TextView? = null

        // layoutHelper is initialised when the adapter is built, before initialAdapter asks for
        // it.
        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return LayoutInflater.from(parent.context).inflate(R.layout.community_video_list_header, parent, false).let {
                ViewHolder(it)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh()
        }

        override fun getItemCount(): Int {
            return 1
        }

        val layoutHelper = SingleLayoutHelper()
        // The row reads contentInfo when it binds, so callers change contentInfo before calling
        // set.
        fun set() {
            notifyDataSetChanged()
        }

        // ShareContentObserver raises the share count once the server has counted the share.
        fun requestShareContent() {
            requester(this).shareContent(contentInfo.id).requestSchedulers().attach(this@CommunityVideoActivity).subscribe(ShareContentObserver(this))
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val vSeeCount: TextView
            private val vSubtitle: TextView
            private val vDesc: TextView
            private val vState: TextView
            private val vDescDisplay: TextView

            init {
                vSeeCount = itemView.findViewById(R.id.vSeeCount)
                vSubtitle = itemView.findViewById(R.id.vSubtitle)
                vDesc = itemView.findViewById(R.id.vDesc)
                vState = itemView.findViewById(R.id.vState)
                vDescDisplay = itemView.findViewById(R.id.vDescDisplay)
                // The holder stores its count views on the adapter, so the adapter always refers
                // to the views of the most recently created header holder.
                vCommentsCount = itemView.findViewById(R.id.vCommentsCount)
                vPraiseCount = itemView.findViewById(R.id.vPraiseCount)
                vShareCount = itemView.findViewById(R.id.vShareCount)
                vDescDisplay.setOnClickListener(DescDisplayClickListener(this))
                vPraiseCount?.setOnClickListener(HeaderPraiseClickListener(this, itemView))
                vShareCount?.setOnClickListener(HeaderShareClickListener(this))
            }

            /**
             * Redraws every field from the current contentInfo; the praise icon follows isPraise.
             */
            fun refresh() {
                vSubtitle.text = contentInfo.title
                vDesc.text = if (contentInfo.desc.isNullOrEmpty()) "暂无简介" else contentInfo.desc
                vCommentsCount?.run {
                    text = contentInfo.commentNum.toString()
                }
                vSeeCount.text = contentInfo.seeNum.toString()
                vPraiseCount?.run {
                    text = contentInfo.praiseNum.toString()
                }
                vShareCount?.run {
                    text = contentInfo.shareNum.toString()
                }
                compatGetDrawable(if (contentInfo.isPraise) R.mipmap.community_praise_pressed else R.mipmap.community_praise_normal).let {
                    vPraiseCount?.run {
                        setCompoundDrawables(it, null, null, null)
                    }
                }
                // isStudy 0, 1 and 2 each show a labelled, coloured badge; any other value hides
                // the badge but keeps its space.
                when (contentInfo.isStudy) {
                    0 -> {
                        vState.run {
                            text = "未学习"
                            setBackgroundResource(R.drawable.b_gray_dcdcdc_round_4_shape)
                            visibility = View.VISIBLE
                        }
                    }
                    1 -> {
                        vState.run {
                            text = "学习中"
                            setBackgroundResource(R.drawable.b_green_round_4_shape)
                            visibility = View.VISIBLE
                        }
                    }
                    2 -> {
                        vState.run {
                            text = "已学习"
                            setBackgroundResource(R.drawable.b_yellow_ffb100_round_4_shape)
                            visibility = View.VISIBLE
                        }
                    }
                    else -> {
                        vState.run {
                            visibility = View.INVISIBLE
                        }
                    }
                }
            }
        }

    }

    val horizontalNumAdapter = HorizontalNumAdapter()

    // One row that holds a HorizontalNumLayout with the whole theme list, marked at cIdx.
    inner class HorizontalNumAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateLayoutHelper(): LayoutHelper {

            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): com.android.travelorange.business.community.CommunityVideoActivity.HorizontalNumAdapter.ViewHolder {
            return ViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.theme_detail_horizontal_num,
                                    parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as com.android.travelorange.business.community.CommunityVideoActivity.HorizontalNumAdapter.ViewHolder).refresh()
        }

        override fun getItemCount(): Int {
            return 1
        }

        val layoutHelper = SingleLayoutHelper()

        // set copies the entries into this list, so the strip does not follow later changes to the
        // caller's list.
        private val dataList = ArrayList<ContentInfo>()
        fun set(sourceList: List<ContentInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val layNum: HorizontalNumLayout

            init {
                layNum = itemView.findViewById(R.id.layNum)
                layNum.setCb(HorizontalNumClickListener(this))
            }

            fun refresh() {
                // Each bind passes the list and cIdx, and stores the layout so openContent can
                // scroll it to a new index.
                layNum.set(dataList, cIdx)
                layHorizontalNum = layNum
            }

        }

        // Null until the first bind; openContent skips the scroll until then.
        var layHorizontalNum: HorizontalNumLayout? = null

    }

    private val contentDetailAdapter = ContentDetailAdapter()

    // The vertical list of the theme's contents. Tapping a row goes through openContent.
    inner class ContentDetailAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        private val dataList = ArrayList<ContentInfo>()
        fun set(sourceList: List<ContentInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()

        }
        // New rows are reported from the old end. With 5 items and 3 added,
        // notifyItemRangeInserted gets start 5 and count 3.
        fun add(sourceList: List<ContentInfo>) {
            dataList.addAll(sourceList)
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
        }


        // Replaces an equal entry in place and redraws only that row; if no entry is equal,
        // nothing happens.
        fun refresh(contentInfo: ContentInfo) {
            dataList.indexOf(contentInfo).let {
                if (it >= 0) {
                    dataList[it] = contentInfo
                    notifyItemChanged(it)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return LayoutInflater.from(parent?.context).inflate(R.layout.community_detail_list_content, parent, false).let {
                ViewHolder(it)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(dataList[position], position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        val layoutHelper = LinearLayoutHelper()

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            // ci and pos hold the bound item and its position; ContentItemClickListener reads them
            // when a row is tapped.
            lateinit var ci: ContentInfo
            var pos = -1
            private val vContentAvatar: ImageView
            private val vCoverType: ImageView
            private val vTitle: TextView
            private val vState: TextView
            private val vTime: TextView
            private val vSeeCount: TextView

            init {
                vContentAvatar = itemView.findViewById(R.id.vContentAvatar)
                vCoverType = itemView.findViewById(R.id.vCoverType)
                vTitle = itemView.findViewById(R.id.vTitle)
                vState = itemView.findViewById(R.id.vState)
                vTime = itemView.findViewById(R.id.vTime)
                vSeeCount = itemView.findViewById(R.id.vSeeCount)
                itemView.setOnClickListener(ContentItemClickListener(itemView, this))
            }

            fun refresh(contentInfo: ContentInfo, position: Int) {
                ci = contentInfo
                pos = position
                (itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = convertDpToPx((if (pos == dataList.size - 1) 10F else 0F))
                ci.image.asImageInto(vContentAvatar, R.drawable.b_gray_e3e3e3_round_5_shape)

                // Types 1 to 3 each get their own cover badge, and any other type hides it.
                // openContent routes the same three values.
                when (ci.type) {
                    1 -> {
                        vCoverType.run {
                            setImageResource(R.mipmap.community_detail_cover_video)
                            visibility = View.VISIBLE
                        }
                    }
                    2 -> {
                        vCoverType.run {
                            setImageResource(R.mipmap.community_detail_cover_txt_image)
                            visibility = View.VISIBLE
                        }
                    }
                    3 -> {
                        vCoverType.run {
                            setImageResource(R.mipmap.community_detail_cover_vr)
                            visibility = View.VISIBLE
                        }
                    }
                    else -> {
                        vCoverType.run {
                            visibility = View.GONE
                        }
                    }
                }
                vTitle.run {
                    text = ci.title
                }

                vTime.run {
                    // The upload time is shown with the pattern yyyy-MM-dd.
                    text = "上传时间 ${ci.createTime.secondsDayTimeInfo("yyyy-MM-dd")}"
                }
                vSeeCount.run {
                    text = "预览次数 ${ci.seeNum}"
                }
                // Same badge rules as the header: 0, 1 and 2 show a badge, and other values leave
                // it INVISIBLE.
                when (ci.isStudy) {
                    0 -> {

                        vState.run {
                            text = "未学习"
                            setBackgroundResource(R.drawable.b_gray_dcdcdc_round_4_shape)
                            visibility = View.VISIBLE
                        }
                    }
                    1 -> {

                        vState.run {
                            text = "学习中"
                            setBackgroundResource(R.drawable.b_green_round_4_shape)
                            visibility = View.VISIBLE
                        }
                    }
                    2 -> {
                        vState.run {
                            text = "已学习"
                            setBackgroundResource(R.drawable.b_yellow_ffb100_round_4_shape)
                            visibility = View.VISIBLE
                        }
                    }
                    else -> vState.run { visibility = View.INVISIBLE }
                }
            }
        }

    }

    // requestQueryContentList resets both before the comments reload; fetchOver then takes the
    // value from loadMoreAdapter.hideRefreshing.
    private var fetchOver = false
    private var currentIndex = 0

    private val commentsHotTipAdapter = CommentsTipAdapter()
    private val commentsHotAdapter = CommentsAdapter()
    private val commentsRecentTipAdapter = CommentsTipAdapter()
    private val commentsRecentAdapter = CommentsAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()

    // A sticky one-row label. For "hot" and "recent" it shows the section count, and with a count
    // of 0 it has no row.
    inner class CommentsTipAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateLayoutHelper(): LayoutHelper {

            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return LayoutInflater.from(parent.context)
                    .inflate(R.layout.community_video_tip, parent, false).let {
                        ViewHolder(it)
                    }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh()
        }

        override fun getItemCount(): Int {
            // t == 0 gives no row at all. That is how the comment tips stay hidden until counts
            // arrive, while the label tips set to 1 always show.
            return if (t == 0L) 0 else 1
        }

        // vlayout's sticky helper keeps this label pinned to the top while its section scrolls.
        val layoutHelper = StickyLayoutHelper()
        private var t = 0L
        private var type: String? = null
        fun set(count: Long, typeValue: String) {
            type = typeValue
            t = count
            notifyDataSetChanged()
        }

        // Only the count changes; with the default offset, a recent tip at 7 becomes 8.
        fun add(offset: Long = 1) {
            t += offset
            notifyDataSetChanged()
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vTip: TextView

            init {
                vTip = itemView.findViewById(R.id.vTip)
            }

            fun refresh() {
                // Only "hot" and "recent" show the count. The two list labels are fixed texts, and
                // any other type gives an empty label.
                when (type) {
                    "hot" -> vTip.text = "热门评论($t)"
                    "recent" -> vTip.text = "最新评论($t)"
                    "listTip1" -> vTip.text = "选集"
                    "listTip2" -> vTip.text = "课程列表"
                    else -> vTip.text = ""
                }

            }

        }

    }

    // Holds one comment section, hot or recent. Rows are replaced by set, prepended by addFirst,
    // appended by add, and patched in place by notifyInfo.
    inner class CommentsAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateLayoutHelper(): LayoutHelper {

            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): com.android.travelorange.business.community.CommunityVideoActivity.CommentsAdapter.ViewHolder {
            return LayoutInflater.from(parent.context)
                    .inflate(R.layout.community_text_image_comments, parent, false).let {
                        ViewHolder(it)
                    }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as com.android.travelorange.business.community.CommunityVideoActivity.CommentsAdapter.ViewHolder).refresh(dataList[position], position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        val layoutHelper = LinearLayoutHelper()


        private val dataList = ArrayList<CommentsInfo>()
        fun set(sourceList: List<CommentsInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        /**
         * Used for a comment the user just posted; only the inserted row is reported.
         */
        fun addFirst(source: CommentsInfo) {
            dataList.add(0, source)
            notifyItemInserted(0)
        }


        /**
         * Appends a page. With 20 rows and 10 added, the inserted range is reported from 20 with
         * count 10.
         */
        fun add(sourceList: List<CommentsInfo>) {
            dataList.addAll(sourceList)
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
        }

        // 未传入 replyNum 时回复数加一
        fun notifyInfo(sourceId: Long, replyNum: Int? = null, praiseNum: Int? = null, isPraise: Boolean? = null) {
            // Acts on the first comment with this id. If none matches, nothing changes. The praise
            // fields change only when their values are passed.
            dataList.firstOrNull { sourceId == it.id }?.let { item ->
                val idx = dataList.indexOf(item)
                if (idx >= 0) {
                    if (replyNum == null) {
                        item.replyNum = item.replyNum + 1
                    } else {
                        item.replyNum = replyNum
                    }
                    praiseNum?.let { item.praiseNum = it }
                    isPraise?.let { item.isPraise = it }
                    notifyItemChanged(idx)
                }
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            lateinit var c: CommentsInfo
            private val vAvatar: ImageView
            private val vCommentsImage: ImageView
            private val vDisplayName: TextView
            private val vTime: TextView
            private val vCommentsText: TextView
            private val vCommentsCount: TextView
            val vPraiseCount: TextView

            var pos = -1

            init {
                vAvatar = itemView.findViewById(R.id.vAvatar)
                vCommentsImage = itemView.findViewById(R.id.vCommentsImage)
                vDisplayName = itemView.findViewById(R.id.vDisplayName)
                vTime = itemView.findViewById(R.id.vTime)
                vCommentsText = itemView.findViewById(R.id.vCommentsText)
                vCommentsCount = itemView.findViewById(R.id.vCommentsCount)
                vPraiseCount = itemView.findViewById(R.id.vPraiseCount)

                // The listeners keep the holder, not a comment, so a tap acts on whichever comment
                // is bound at that moment.
                vAvatar.setOnClickListener(CommentAvatarClickListener(vAvatar, this))
                vCommentsCount.setOnClickListener(CommentCountClickListener(vCommentsCount, this))
                itemView.setOnClickListener(CommentItemClickListener(itemView, this))
                vPraiseCount.setOnClickListener(CommentPraiseClickListener(this, itemView))
            }

            fun refresh(commentsInfo: CommentsInfo, position: Int) {
                c = commentsInfo
                pos = position
                // The avatar and name are drawn only when the comment has a user.
                c.userObj?.let { guideInfo ->
                    guideInfo.icon.asImageInto(vAvatar, GlideOptions.Circle, R.drawable.b_gray_e3e3e3_oval)
                    vDisplayName.text = guideInfo.displayName()
                }
                vTime.text = c.commentTime.secondsDayTimeInfo("comments")

                vCommentsText.run {
                    text = c.content
                    // A comment with no text hides its text view.
                    visibility = if (c.content.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
                // image holds an emoticon name that is resolved to a drawable; a name that
                // resolves to EMOT_EMPTY hides the image.
                EmoticonConverter.obtainResIdByName(c.image).let {
                    if (it == EmoticonConverter.EMOT_EMPTY) vCommentsImage.visibility = View.GONE
                    else {
                        vCommentsImage.visibility = View.VISIBLE
                        vCommentsImage.setImageResource(it)
                    }
                }

                vPraiseCount.run {
                    text = c.praiseNum.toString()
                }
                compatGetDrawable(if (c.isPraise) R.mipmap.community_praise_pressed else R.mipmap.community_praise_normal).let {
                    vPraiseCount.setCompoundDrawables(it, null, null, null)
                }

                vCommentsCount.run {

                    text = "共${c.replyNum}条回复>>"
                    // The reply link is hidden at 0 replies; 3 replies read "共3条回复>>".
                    visibility = if (c.replyNum == 0) View.GONE else View.VISIBLE
                }
            }
        }

    }

    // The listeners and observers of this screen (the copies in business.subject take that
    // package's screens).

    private fun openCommentsInput(targetId: Long?, displayName: String?) {
        // Opens the comment input. A reply target is set only when targetId is given. On submit,
        // the dialog is dismissed and requestCreateComments gets the text, the image and the
        // target id that the dialog reports.
        val builder = CommentsInputDialog.Builder(this)
        if (targetId != null) builder.setTargetId(targetId, displayName)
        builder.setListener(object : OnInputSubmitClickListener {
            override fun onInputSubmitClick(dialog: Dialog, content: String?, image: String?, targetId: Long?, displayName: String?) {
                dialog.dismiss()
                requestCreateComments(content, image, targetId)
            }
        }).create().show()
    }

    /** Opens the input for a new comment. */
    inner class ToCommentsClickListener(private val activity: CommunityVideoActivity) : View.OnClickListener {
        /**
         * No target, so the input posts a top-level comment.
         */
        override fun onClick(v: View) = activity.openCommentsInput(null, null)
    }

    /** A tap on a comment answers it. */
    inner class CommentItemClickListener(private val itemView: View, private val holder: CommentsAdapter.ViewHolder) : View.OnClickListener {
        /**
         * Opens the input as a reply to the bound comment, labelled with its author's display
         * name.
         */
        override fun onClick(v: View) = openCommentsInput(holder.c.id, holder.c.userObj?.displayName())
    }

    /** The reply count opens the comment's replies. */
    inner class CommentCountClickListener(private val view: TextView, private val holder: CommentsAdapter.ViewHolder) : View.OnClickListener {
        /**
         * The bound comment is passed to the reply list as JSON.
         */
        override fun onClick(v: View) = view.startActivity(SubjectReplyListActivity::class.java, mapOf("commentsInfo" to view.toJson(holder.c)))
    }

    /** A guide's avatar opens their page; a guide found dishonest shows a notice instead. */
    inner class CommentAvatarClickListener(private val view: ImageView, private val holder: CommentsAdapter.ViewHolder) : View.OnClickListener {
        /**
         * A comment with no user, or whose user is not a guide, ignores the tap. A guide with
         * isDishonesty 1 gets a notice, and any other guide opens the guide page with the user id
         * as a string.
         */
        override fun onClick(v: View) {
            val user = holder.c.userObj ?: return
            if (PersonInfo.USER_TYPE_GUIDE != user.userType) return
            if (user.isDishonesty == 1) {
                AlertDialog.Builder(view.context).setMessage("这个导游已经失信，为避免更多用户被欺骗，我们将不再公开这个导游的信息！")
                        .setPositiveButton("好的", DismissOnClickListener).create().show()
            } else {
                view.startActivity(GuideDetailActivity::class.java, mapOf("guideId" to "${user.userId}"))
            }
        }
    }

    /** Praises a comment (1) or takes the praise back (2). */
    inner class CommentPraiseClickListener(private val holder: CommentsAdapter.ViewHolder, private val itemView: View) : View.OnClickListener {
        /**
         * Sends 2 when the comment is already praised and 1 otherwise; the notice texts are chosen
         * from the state before the click. Only after success are the flag and the count flipped
         * and the row's views updated directly: from false with 4, the request sends 1 and the row
         * shows praised with 5.
         */
        override fun onClick(v: View) {
            val c = holder.c
            requester().praiseComments(c.id, if (c.isPraise) 2 else 1).requestSchedulers().attach(itemView)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        override fun onSuccess(o: EmptyEntity) {
                            c.isPraise = !c.isPraise
                            c.praiseNum += if (c.isPraise) 1 else -1
                            // This call also sets the drawable's bounds from its own size.
                            holder.vPraiseCount.setCompoundDrawablesWithIntrinsicBounds(compatGetDrawable(
                                    if (c.isPraise) R.mipmap.community_praise_pressed else R.mipmap.community_praise_normal), null, null, null)
                            holder.vPraiseCount.text = c.praiseNum.toString()
                        }
                    }.ui(ReqUi().sneaker(this@CommunityVideoActivity, if (c.isPraise) "正在取消点赞" else "正在点赞", if (c.isPraise) "已取消" else "已点赞")))
        }
    }

    /** Slides in the description. */
    inner class DescDisplayClickListener(private val holder: ContentHeaderAdapter.ViewHolder) : View.OnClickListener {
        override fun onClick(v: View) = layDesc.anim(R.anim.slide_in_bottom, View.VISIBLE)
    }

    /** Praises the content (1) or takes the praise back (2). */
    inner class HeaderPraiseClickListener(private val holder: ContentHeaderAdapter.ViewHolder, private val itemView: View) : View.OnClickListener {
        /**
         * Same toggle for the content itself, with 2 sent when it is already praised. The counts
         * live on contentInfo, so the header is rebound instead of being patched view by view.
         */
        override fun onClick(v: View) {
            val content = contentInfo
            requester().praiseContent(content.id, if (content.isPraise) 2 else 1).requestSchedulers().attach(itemView)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        override fun onSuccess(o: EmptyEntity) {
                            content.isPraise = !content.isPraise
                            content.praiseNum += if (content.isPraise) 1 else -1
                            contentHeaderAdapter.set()
                        }
                    }.ui(ReqUi().sneaker(this@CommunityVideoActivity, if (content.isPraise) "正在取消点赞" else "正在点赞", if (content.isPraise) "已取消" else "已点赞")))
        }
    }

    /** Shares the video to WeChat, the moments or QQ (a QQ share is counted). */
    inner class HeaderShareClickListener(private val holder: ContentHeaderAdapter.ViewHolder) : View.OnClickListener {
        /**
         * Builds the link from the content id. A null title or description falls back to a single
         * full-width space, and a null image falls back to the app logo. Only the QQ branch passes
         * qqShareListener, so only a QQ share can reach the share counter; any other platform
         * value does nothing.
         */
        override fun onClick(v: View) {
            ShareDialog.Builder(this@CommunityVideoActivity).setCallback(object : ShareDialog.Callback {
                override fun onClick(dialog: Dialog, platform: String?) {
                    dialog.dismiss()
                    val url = Linker.communityVideo(contentInfo.id)
                    val title = contentInfo.title ?: "　"
                    val desc = Const.simpleText(contentInfo.desc, 50) ?: "　"
                    val image = contentInfo.image ?: Linker.shareAppLogo
                    when (platform) {
                        "wechat" -> ShareHelper.wechat(this@CommunityVideoActivity, url, title, desc, image)
                        "wechat_circle" -> ShareHelper.wechatCircle(this@CommunityVideoActivity, url, title, desc, image)
                        "qq" -> ShareHelper.qq(this@CommunityVideoActivity, url, title, desc, image, qqShareListener)
                    }
                }
            }).create().show()
        }
    }

    /** A video of the list plays here; a text or a 360° view opens its screen. */
    inner class ContentItemClickListener(private val view: View, private val holder: ContentDetailAdapter.ViewHolder) : View.OnClickListener {
        /**
         * The row's item and position are read when it is tapped, so a reused holder opens its
         * current item.
         */
        override fun onClick(v: View) = openContent(view, holder.ci, holder.pos)
    }

    /** The same for an episode of the strip. */
    inner class HorizontalNumClickListener(private val holder: HorizontalNumAdapter.ViewHolder) : HorizontalNumLayout.OnContentInfoClickListener {
        override fun onContentInfoClick(view: View, ci: ContentInfo, position: Int) = openContent(view, ci, position)
    }

    // A video (type 1) replaces contentInfo and refreshes the texts without restarting playback,
    // so the old video keeps playing until requestQueryContentInfo returns and sets the new path.
    // It then marks and scrolls the strip to the new index. Types 2 and 3 open their own screens
    // with the item as JSON, and any other type is ignored.
    private fun openContent(view: View, ci: ContentInfo, position: Int) {
        when (ci.type) {
            1 -> {
                contentInfo = ci
                initUIByVideoContentInfo(false)
                requestQueryContentInfo(ci.id)
                cIdx = position
                horizontalNumAdapter.layHorizontalNum?.scrollToItem(cIdx)
            }
            2 -> view.startActivity(SubjectTextImageActivity::class.java, mapOf("contentInfo" to view.toJson(ci)))
            3 -> view.startActivity(SubjectVRWebActivity::class.java, mapOf("contentInfo" to view.toJson(ci)))
        }
    }

    /** A finished QQ share is counted. */
    inner class QqShareListener(private val activity: CommunityVideoActivity) : IUiListener {
        /**
         * The share is counted only if the activity is still alive.
         */
        override fun onComplete(response: Any?) {
            if (activity.isActivityAlive()) contentHeaderAdapter.requestShareContent()
        }

        /**
         * Errors and cancels are only logged, so those shares are not counted.
         */
        override fun onError(error: UiError?) = logd("qqShareListener onError $error")

        override fun onCancel() = logd("qqShareListener onCancel")
    }

    /** Counts a share on the header. */
    inner class ShareContentObserver(private val adapter: ContentHeaderAdapter) : SimpleObserver<EmptyEntity, EmptyEntity>() {
        /**
         * Shows a success notice, bumps shareNum by one, and writes it straight into the header's
         * share view, which may be null before the header binds.
         */
        override fun onSuccess(o: EmptyEntity) {
            Const.sneaker(this@CommunityVideoActivity, "分享完成", R.mipmap.sneaker_success)
            contentInfo.shareNum += 1
            adapter.vShareCount?.text = contentInfo.shareNum.toString()
        }
    }
}
