/*
 * Shows the detail page of one explanation product. It reads a product id from the launching
 * intent, fetches the product, and lets showData fill the counters, the evaluation block, an
 * introduction built from typed entries, and a swipeable gallery. For a video product, the video
 * thumbnail becomes gallery page 0, and initVideoView attaches a player view whose callbacks land
 * in this activity and drive a SimpleMediaController; page changes start or pause that player. The
 * full-screen state lives in isFullScreen and isControllerDisplaying, which the controller's
 * full-screen button, the back arrow and onBackPressed change together with orientation and the
 * holder's ratio flag. The share, title-edit and schedule handlers first check that productInfo
 * has been assigned, because only a successful detail request assigns it.
 */
package com.android.travelorange.business.explain

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.ImageInfo
import com.android.travelorange.api.resp.LiveScenicSpotInfo
import com.android.travelorange.api.resp.LiveSpeechInfo
import com.android.travelorange.api.resp.ProductInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.asyncTask
import com.android.travelorange.baiduvideoplayer.FullScreenUtils
import com.android.travelorange.baiduvideoplayer.widget.BDCloudVideoView
import com.android.travelorange.business.community.SimpleMediaController
import com.android.travelorange.business.guide.GuideEvaScenicSpotListActivity
import com.android.travelorange.business.live.ScoreView4
import com.android.travelorange.isActivityAlive
import com.android.travelorange.logd
import com.android.travelorange.loge
import com.android.travelorange.startActivity
import com.android.travelorange.startActivityForResult
import com.android.travelorange.toDecimal
import com.android.travelorange.toJson
import com.android.travelorange.toast
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.utils.ShareHelper
import com.android.travelorange.view.AlertDialog2
import com.android.travelorange.view.RatioFrameLayout
import com.android.travelorange.view.RatioImageView
import com.android.travelorange.view.ShareDialog
import com.android.travelorange.view.ViewPager2
import com.baidu.cloud.media.player.IMediaPlayer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

import `in`.srain.cube.views.ptr.PtrFrameLayout

/**
 * Registers itself as every player listener in initVideoView, so the player overrides below only
 * fire after a video product has been shown.
 */
class ProductDetailActivity : BaseActivity(),
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnBufferingUpdateListener, BDCloudVideoView.OnPlayerStateListener {
    /**
     * Comes from the "product_id" extra; requestProductDetail and requestShare unwrap it with !!,
     * and onCreate returns before either can run when it is null or empty.
     */
    private var productId: String? = null
    /**
     * Copied from the loaded product in showData and null until then; the schedule handler passes
     * these through toString, which turns a null into the text "null".
     */
    private var sightId: String? = null
    private var isCustomizeSight: String? = null
    private var cityName: String? = null
    private var sightName: String? = null
    /**
     * Number of gallery pages, counting the video thumbnail page when isVideo is true; set once in
     * showData and used for the indicator text.
     */
    private var imageCount: Int = 0
    /**
     * Assigned only in showData; reading it earlier throws, which is why the click handlers test
     * ::productInfo.isInitialized first.
     */
    private lateinit var productInfo: ProductInfo
    /**
     * Backs the pager adapter, with the video thumbnail first for video products, and stays
     * index-aligned with imageUriList because both are appended together.
     */
    var imageList = mutableListOf<ImageInfo>()
    /**
     * Parsed URIs of the same pages, handed whole to the image viewer so it can page through every
     * gallery image.
     */
    private var imageUriList = mutableListOf<Uri>()
    /**
     * True when the product has a video URL; page 0 is then the player page, and the indicator
     * switches between a video tab and an image tab.
     */
    private var isVideo = false
    /**
     * The page-0 view, recreated each time the adapter instantiates position 0.
     */
    var pVideoLayout: ProductVideoLayout? = null
    private var mVV: BDCloudVideoView? = null  //百度视频
    /**
     * Toggled by the full-screen button, the back arrow and onBackPressed, and each time it flips
     * orientation and the holder's useRatio flag flip with it.
     */
    private var isFullScreen = false
    /**
     * Starts true; animSwitchMediaController flips it, and the delayed auto-hide reads it to
     * decide whether to act.
     */
    private var isControllerDisplaying = true  //控制视频控制区是否显示

    /**
     * Handed only to the "qq" share branch; its callbacks just log, and onComplete returns early
     * once the activity is no longer alive.
     */
    private val qqShareListener = object : IUiListener {
        override fun onComplete(p0: Any?) {
            logd(this, "qqShareListener onComplete")
            if (!isActivityAlive(this@ProductDetailActivity)) {
                return
            }
        }

        override fun onError(p0: UiError?) {
            logd(this, "qqShareListener onError $p0")
        }

        override fun onCancel() {
            logd(this, "qqShareListener onCancel")
        }

    }

    /**
     * Wires every button before requesting the product, so buttons tapped before the data arrives
     * either bail out on the isInitialized check or fail inside a try block.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setStatusBackgroundColor(Color.TRANSPARENT)
        super.onCreate(savedInstanceState)
        // Keeps the display awake while this window is visible, which covers video playback.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFormat(PixelFormat.TRANSLUCENT)
        setContentView(R.layout.activity_product_detail_activity)
        productId = intent.getStringExtra("product_id")

        // Without an id there is nothing to request: the dialog's only button finishes the
        // activity, and the return skips all handler wiring and the detail request.
        if (productId.isNullOrEmpty()) {
            AlertDialog2.Builder(this)
                    .setTitle("提示")
                    .setMessage("产品信息错误，请重新打开")
                    .setPositiveButton("知道了", object : DialogInterface.OnClickListener {
                        override fun onClick(p0: DialogInterface?, p1: Int) {
                            p0?.dismiss()
                            finish()
                        }
                    })
                    .create()
                    .show()
            return
        }

        // Builds a LiveSpeechInfo from the loaded product for the evaluation list screen; any
        // exception, such as from the !! unwraps before loading or a non-numeric id, is caught,
        // and the tap then does nothing.
        findViewById<LinearLayout>(R.id.product_detail_eva_all).setOnClickListener {
            try {
                val lsi = LiveSpeechInfo()
                // Both ids are held as strings and must parse as integers here.
                lsi.sightId = sightId!!.toInt()
                lsi.isCustomizeSight = isCustomizeSight!!.toInt()
                lsi.groupOwner = productInfo.guideObj.userId.toString()
                lsi.sightObj = LiveScenicSpotInfo()
                lsi.sightObj!!.sightImage = productInfo.sightObj.sightImage
                lsi.sightObj!!.cityName = productInfo.sightObj.cityName
                lsi.sightObj!!.sightName = productInfo.sightObj.sightName
                lsi.evaScore = productInfo.guideObj.evaScore!!.toFloat()
                // The evaluation screen receives the whole object serialised as JSON under the
                // "liveSpeechInfo" key.
                startActivity(
                        GuideEvaScenicSpotListActivity::class.java,
                        mapOf("liveSpeechInfo" to toJson(lsi)
                        ))
            } catch (e: Exception) {
            }
        }

        // In full screen the back arrow only returns to portrait and restores the ratio layout;
        // otherwise it goes through onBackPressed, which runs the same full-screen check first.
        findViewById<ImageView>(R.id.vBack).setOnClickListener {
            if (isFullScreen) {
                setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT)  //切换竖屏
                findViewById<RatioFrameLayout>(R.id.product_detail_vp_holder).useRatio = true
                isFullScreen = false
                findViewById<SimpleMediaController>(R.id.vp_item_media_controller).fullScreenMode(isFullScreen)
                FullScreenUtils.showHideBar(this)
            } else {
                onBackPressed()
            }
        }

        // Opens the share dialog only after the product has loaded, since the share text, link and
        // image all come from productInfo.
        findViewById<LinearLayout>(R.id.product_detail_share).setOnClickListener {
            if (::productInfo.isInitialized) {
                ShareDialog.Builder(this)
                        .setCallback(object : ShareDialog.Callback {
                            override fun onClick(dialog: Dialog, type: String?) {
                                dialog.dismiss()
                                // Reports the share to the server before the chosen platform
                                // opens; the on-screen share counter rises only when that request
                                // succeeds.
                                requestShare()
                                val shareTitle = "我正在预约 ${productInfo.guideObj.realName}" +
                                        " 在 ${productInfo.sightObj.sightName} 的讲解产品，一起来看看吧！"

                                // The link ends with the product id, so the shared page is tied to
                                // this product.
                                val shareUrl = "https://share.example/share-explain/index.html?#!/product-detail/${productInfo.id}"

                                // Only these three type strings open a share; any other value just
                                // closes the dialog.
                                when (type) {
                                    "qq" -> {
                                        // The image falls back from the video thumbnail to the
                                        // first gallery image, then to an empty string when
                                        // neither exists.
                                        ShareHelper.qq(
                                                activity = this@ProductDetailActivity,
                                                url = shareUrl,
                                                subject = "一起来约${productInfo.sightObj.sightName}讲解",
                                                title = shareTitle,
                                                imgUrl = productInfo.videoThumb ?: productInfo.imageList.firstOrNull()?.imgUrl ?: "",
                                                shareListener = qqShareListener
                                        )
                                    }
                                    "wechat" -> {
                                        ShareHelper.wechat(
                                                activity = this@ProductDetailActivity,
                                                url = shareUrl,
                                                subject = "一起来约${productInfo.sightObj.sightName}讲解",
                                                body = shareTitle,
                                                imgUrl = productInfo.videoThumb ?: productInfo.imageList.firstOrNull()?.imgUrl ?: ""
                                        )
                                    }
                                    "wechat_circle" -> {
                                        ShareHelper.wechatCircle(
                                                activity = this@ProductDetailActivity,
                                                url = shareUrl,
                                                subject = "一起来约${productInfo.sightObj.sightName}讲解",
                                                body = shareTitle,
                                                imgUrl = productInfo.videoThumb ?: productInfo.imageList.firstOrNull()?.imgUrl ?: ""
                                        )
                                    }
                                }
                            }
                        })
                        .create().show()
            }
        }

        // Opens the title editor with the current title under the "title" key; the edited value
        // comes back in onActivityResult under RequestCode.PROPERTY_EDIT.
        findViewById<TextView>(R.id.explain_detail_mod_title).setOnClickListener {
            if (::productInfo.isInitialized) {
                startActivityForResult(
                        ProductModTitleActivity::class.java,
                        RequestCode.PROPERTY_EDIT,
                        arrayOf("title"),
                        arrayOf(productInfo.title.toString())
                )
            }
        }

        // Passes the ids and names captured in showData to the schedule screen, each converted to
        // a string.
        findViewById<TextView>(R.id.product_detail_manager).setOnClickListener {
            if (::productInfo.isInitialized) {
                startActivity(
                        ExplainScheduleActivity::class.java,
                        mapOf(
                                "product_id" to productId.toString(),
                                "sightId" to sightId.toString(),
                                "isCustomizeSight" to isCustomizeSight.toString(),
                                "cityName" to cityName.toString(),
                                "sightName" to sightName.toString()
                        )
                )
            }
        }

        // Runs last, so every handler above is in place before showData can fire.
        requestProductDetail()
    }

    /**
     * Called once from showData, and only for video products. It wires taps and the full-screen
     * button, creates the player view inside the media holder, registers the listeners, and then
     * starts playback.
     */
    private fun initVideoView() {
        // Tapping the video area toggles the controller, the bars and the tab indicator together.
        findViewById<RelativeLayout>(R.id.vp_item_product_media_holder).setOnClickListener {
            animSwitchMediaController()
        }

        // 关联MediaController和VideoView 点击全屏回调
        findViewById<SimpleMediaController>(R.id.vp_item_media_controller).setOnFullScreenClickListener {
            // Entering landscape drops the ratio constraint so the holder can fill the screen.
            // Both branches schedule the controller to auto-hide, which only takes effect if the
            // view is still full screen when the check runs.
            if (!isFullScreen) {
                setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE)  //切换横屏
                findViewById<RatioFrameLayout>(R.id.product_detail_vp_holder).useRatio = false
                findViewById<LinearLayout>(R.id.con_indicator).visibility = View.VISIBLE
                isFullScreen = true
                findViewById<SimpleMediaController>(R.id.vp_item_media_controller).fullScreenMode(isFullScreen)
                tryToDelayHideMediaController()
            } else {
                setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT)  //切换竖屏
                findViewById<RatioFrameLayout>(R.id.product_detail_vp_holder).useRatio = true
                findViewById<LinearLayout>(R.id.con_indicator).visibility = View.GONE
                isFullScreen = false
                findViewById<SimpleMediaController>(R.id.vp_item_media_controller).fullScreenMode(isFullScreen)
                tryToDelayHideMediaController()
            }
        }

        //使用百度云播放器，AK 取自 manifest 的 meta-data
        val ai = packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
        )
        // The access key comes from the application's manifest meta-data and is set statically
        // before the player view is constructed below.
        val ak = ai.metaData.getString("BAIDU_CLOUD_APPKEY")
        logd(this, "BDCloudVideoView ak loaded")
        BDCloudVideoView.setAK(ak)

        // The player view is created in code and added to the media holder, and the controller is
        // then pointed at it as its playback control.
        mVV = BDCloudVideoView(this)
        // 设置视频缩放模式
        mVV?.setVideoScalingMode(3)
        findViewById<RelativeLayout>(R.id.vp_item_product_media_holder).addView(mVV)
        // 关联VideoView 和 MediaController
        findViewById<SimpleMediaController>(R.id.vp_item_media_controller).setMediaPlayerControl(mVV)

        // 关闭log
        mVV?.setLogEnabled(false)
        // Registers this activity for prepared, completion, error, info, buffering and state
        // callbacks before playback starts in the next step.
        mVV?.setOnPreparedListener(this)
        mVV?.setOnCompletionListener(this)
        mVV?.setOnErrorListener(this)
        mVV?.setOnInfoListener(this)
        mVV?.setOnBufferingUpdateListener(this)
        mVV?.setOnPlayerStateListener(this)

        // Runs after the listeners are registered, so even the first callbacks from the new video
        // reach this activity.
        initUIByVideoContentInfo()
    }

    /**
     * Starts playback only when the product carries a non-empty video URL.
     */
    private fun initUIByVideoContentInfo() {
        if (productInfo != null && !productInfo.videoUrl.isNullOrEmpty()) {
            mVV?.setVideoPath(productInfo.videoUrl)
            mVV?.start()
        }
    }

    /**
     * Hides or shows the indicator, the controller and the bars as one unit. When showing again,
     * the indicator is restored only in portrait mode.
     */
    private fun animSwitchMediaController() {
        if (isControllerDisplaying) {
            findViewById<LinearLayout>(R.id.con_indicator).visibility = View.GONE
            findViewById<SimpleMediaController>(R.id.vp_item_media_controller).hide()
            FullScreenUtils.hideHideBar(this)
            isControllerDisplaying = false
        } else {
            if (!isFullScreen) {
                findViewById<LinearLayout>(R.id.con_indicator).visibility = View.VISIBLE
            }
            findViewById<SimpleMediaController>(R.id.vp_item_media_controller).show()
            FullScreenUtils.showHideBar(this)
            isControllerDisplaying = true
        }
    }

    /**
     * Hands a check to asyncTask with the given delay (default 5000). The check re-reads both
     * flags when it runs, so a manual toggle or leaving full screen in the meantime leaves the
     * controller alone.
     */
    private fun tryToDelayHideMediaController(duration: Long = 5000L) {
        asyncTask(Runnable {
            if (isControllerDisplaying && isFullScreen) {
                animSwitchMediaController()
            }
        }, duration)
    }

    /**
     * In full screen the first back press only restores portrait, the ratio layout and the bars
     * and hides the indicator; only a back press outside full screen leaves the activity.
     */
    override fun onBackPressed() {
        if (isFullScreen) {
            setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT)  //切换竖屏
            findViewById<RatioFrameLayout>(R.id.product_detail_vp_holder).useRatio = true
            findViewById<LinearLayout>(R.id.con_indicator).visibility = View.GONE
            isFullScreen = false
            findViewById<SimpleMediaController>(R.id.vp_item_media_controller).fullScreenMode(isFullScreen)
            FullScreenUtils.showHideBar(this)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only logs; playback was already requested by start() in initUIByVideoContentInfo.
     */
    override fun onPrepared(mp: IMediaPlayer?) {
        logd(this, "onPrepared")
    }

    override fun onCompletion(mp: IMediaPlayer?) {
        logd(this, "onCompletion")
        toast("播放完毕")
    }

    /**
     * Shows a toast and returns false; the two codes are only logged.
     */
    override fun onError(mp: IMediaPlayer?, p1: Int, p2: Int): Boolean {
        loge(this, "onError p1 $p1   p2 $p2  ")
        toast("视频播放遇到了问题")
        return false
    }

    /**
     * Only logs the info codes and returns false.
     */
    override fun onInfo(mp: IMediaPlayer?, p1: Int, p2: Int): Boolean {
        logd(this, "onInfo p1 $p1   p2 $p2  ")
        return false
    }

    /**
     * Turns the buffered percentage into a position: a duration of 120000 and percent 25 gives
     * 30000; a null player counts as duration 0.
     */
    override fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) {
        //更新缓冲进度
        findViewById<SimpleMediaController>(R.id.vp_item_media_controller)?.onTotalCacheUpdate(((mVV?.duration ?: 0) * percent / 100.0f).toLong())
    }

    /**
     * Any state change makes the controller refresh its own display; the new state value itself is
     * not used.
     */
    override fun onPlayerStateChanged(nowState: BDCloudVideoView.PlayerState?) {
        findViewById<SimpleMediaController>(R.id.vp_item_media_controller)?.changeState()
    }

    /**
     * Pairs with enterBackground in onStop, so the player is told when the activity returns to the
     * foreground.
     */
    override fun onRestart() {
        super.onRestart()
        mVV?.enterForeground()
    }

    /**
     * Pauses only a player that is actually playing; nothing restarts it on resume, although
     * selecting page 0 again calls start.
     */
    override fun onPause() {
        super.onPause()
        if (mVV != null && mVV!!.isPlaying) {
            mVV?.pause()
        }
    }

    /**
     * Notifies the player before the superclass stops the activity.
     */
    override fun onStop() {
        mVV?.enterBackground()
        super.onStop()
    }

    /**
     * Stops and releases the player before the activity is destroyed; mVV stays null for products
     * without a video.
     */
    override fun onDestroy() {
        mVV?.stopPlayback()
        mVV?.release()
        super.onDestroy()
    }

    /**
     * Reached only from the share dialog, which opens only after productInfo is set. On success
     * the local shareNum is incremented and the counter redrawn instead of refetching the product.
     */
    internal fun requestShare() {
        requester(this).explainShare(productId!!, "")
                .requestSchedulers()
                .attach(this).subscribe(
                object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(o: EmptyEntity) {
                        productInfo.shareNum = productInfo.shareNum!! + 1
                        findViewById<TextView>(R.id.explain_detail_share_count).text = productInfo.shareNum.toString()
                    }
                }.ui(ReqUi())
        )
    }

    /**
     * Handles only PROPERTY_EDIT with RESULT_OK. The new title arrives in the "result" extra,
     * blank titles are rejected with a toast, and the screen title changes only after modProduct
     * succeeds.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.PROPERTY_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                val title = data?.getStringExtra("result")!!
                if (title.isBlank()) {
                    toast("标题不能为空")
                } else {
                    requester(this).modProduct(productInfo.id.toString(), title)
                            .requestSchedulers()
                            .attach(this).subscribe(
                            object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                override fun onSuccess(o: EmptyEntity) {
                                    productInfo.title = title
                                    findViewById<TextView>(R.id.explain_detail_title).text = productInfo.title
                                }
                            }.ui(ReqUi().loadingDialog(this, "修改中...."))
                    )
                }
            }
        }
    }

    /**
     * The pull-to-refresh layout is attached to the request's UI state; the response wraps the
     * actual product in productObj, which showData receives.
     */
    private fun requestProductDetail() {
        //请求讲解详情
        requester(this).getProductDetail(productId!!)
                .requestSchedulers()
                .attach(this).subscribe(
                object : SimpleObserver<ProductInfo, ProductInfo>() {
                    override fun onSuccess(o: ProductInfo) {
                        showData(o.productObj)
                    }
                }.ui(ReqUi().pull(findViewById<PtrFrameLayout>(R.id.layRefresh)))
        )
    }

    /**
     * Stores the product and its ids first, so the click handlers and initVideoView can rely on
     * them, then builds every section of the page from the same object.
     */
    private fun showData(pi: ProductInfo) {
        productInfo = pi
        sightId = pi.sightId
        isCustomizeSight = pi.isCustomizeSight.toString()
        cityName = pi.sightObj.cityName
        sightName = pi.sightObj.sightName
        findViewById<TextView>(R.id.explain_detail_title).text = pi.title
        findViewById<TextView>(R.id.explain_detail_speech_count).text = pi.speechCount.toString()
        findViewById<TextView>(R.id.explain_detail_order_count).text = pi.orderCount.toString()
        findViewById<TextView>(R.id.explain_detail_view_count).text = pi.view.toString()
        findViewById<TextView>(R.id.explain_detail_share_count).text = pi.shareNum.toString()

        // With zero evaluations, the evaluation block and its divider are hidden. Otherwise the
        // guide's overall score and the single evaluation in evaObj are shown, and both scores are
        // unwrapped with !!.
        if (pi.evaObj.count == 0) {
            findViewById<LinearLayout>(R.id.explain_detail_eva_con).visibility = View.GONE
            findViewById<View>(R.id.explain_detail_eva_con_gray_view).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.explain_detail_eva_con).visibility = View.VISIBLE
            findViewById<View>(R.id.explain_detail_eva_con_gray_view).visibility = View.VISIBLE
            findViewById<ScoreView4>(R.id.explain_detail_speech_eva_star).set(pi.guideObj.evaScore!!.toFloat())
            findViewById<TextView>(R.id.explain_detail_speech_eva).text = pi.guideObj.evaScore!!.toFloat().toDecimal(1)
            findViewById<TextView>(R.id.explain_detail_eva_count).text = "${pi.evaObj.count}人评价"
            asImageInto(pi.evaObj.userObj.icon, findViewById(R.id.explain_detail_eva_avatar), GlideOptions.Circle, R.drawable.b_gray_e3e3e3_oval)
            findViewById<TextView>(R.id.explain_detail_eva_name).text = pi.evaObj.userObj.nickName
            findViewById<ScoreView4>(R.id.explain_detail_eva_star_score).set(pi.evaObj.evaScore!!)
            findViewById<TextView>(R.id.explain_detail_eva_score).text = pi.evaObj.evaScore!!.toDecimal(1)
            findViewById<TextView>(R.id.explain_detail_eva_content).text = pi.evaObj.evaContent
        }

        // Collects introduction image URIs in display order for the viewer. It fills while the
        // loop runs but is read only on click, when it is already complete.
        val graphicsImageList = mutableListOf<Uri>()
        for (item in pi.graphicsTextList) {
            // Type 1 is an image URL, type 2 a text paragraph, and type 3 a title centred over a
            // banner background; other types add nothing.
            when (item.type) {
                1 -> {
                    val imageView = RatioImageView(this)
                    val imgLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    imgLp.topMargin = 16
                    imageView.layoutParams = imgLp
                    if (!item.text.isNullOrEmpty()) {
                        // Loads the bitmap first to learn its size, so the RatioImageView gets the
                        // width and height ratio before the image is drawn into it.
                        Glide.with(imageView.context).asBitmap().load(item.text)
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        val width = resource.width
                                        val height = resource.height
                                        imageView.set(width, height)
                                        Glide.with(imageView.context).load(resource).into(imageView)
                                    }
                                })
                    }
                    imageView.setOnClickListener {
                        iwHelper().show(
                            imageView,
                            SparseArray<ImageView>().apply {
                                // indexOfFirst returns the first matching URI, so for intro images
                                // A, B, A a tap on the third image opens the viewer at index 0.
                                put(graphicsImageList.indexOfFirst { it == Uri.parse(item.text) }, imageView)
                            },
                            graphicsImageList
                        )
                    }
                    findViewById<LinearLayout>(R.id.explain_detail_intro_con).addView(imageView)
                    // Appended after the click listener is set; the listener reads the list only
                    // when tapped.
                    graphicsImageList.add(Uri.parse(item.text))
                }
                2 -> {
                    val tv = TextView(this)
                    tv.setTextColor(resources.getColor(R.color.c_black))
                    tv.text = item.text
                    tv.textSize = 13f
                    val tvLP = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    tvLP.topMargin = 16
                    tv.layoutParams = tvLP
                    findViewById<LinearLayout>(R.id.explain_detail_intro_con).addView(tv)
                }
                // The background image and the text share a RelativeLayout and are both centred,
                // so the text sits over the banner.
                3 -> {
                    val rl = RelativeLayout(this)
                    val rlLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    rlLp.topMargin = 16
                    rl.layoutParams = rlLp

                    val titleImg = RatioImageView(this)
                    val titleImgLP = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    titleImgLP.addRule(RelativeLayout.CENTER_IN_PARENT)
                    titleImg.setBackgroundResource(R.mipmap.custom_page_title_bg)
                    titleImg.layoutParams = titleImgLP
                    rl.addView(titleImg)

                    val titleTv = TextView(this)
                    val titleTvLP = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    titleTvLP.addRule(RelativeLayout.CENTER_IN_PARENT)
                    titleTv.text = item.text
                    titleTv.setTextColor(resources.getColor(R.color.c_black))
                    titleTv.textSize = 13f
                    titleTv.layoutParams = titleTvLP
                    rl.addView(titleTv)

                    findViewById<LinearLayout>(R.id.explain_detail_intro_con).addView(rl)
                }
            }
        }

        // A null or empty prompt falls back to a fixed placeholder text.
        if (pi.prompt.isNullOrEmpty()) {
            findViewById<TextView>(R.id.product_detail_note).text = "暂无提示"
        } else {
            findViewById<TextView>(R.id.product_detail_note).text = pi.prompt
        }

        //处理轮播图部分
        if (!pi.videoUrl.isNullOrEmpty()) {
            val imageInfo = ImageInfo()
            imageInfo.imgUrl = pi.videoThumb
            imageList.add(imageInfo)
            imageUriList.add(Uri.parse(pi.videoThumb))
            isVideo = true
            findViewById<LinearLayout>(R.id.con_indicator).visibility = View.VISIBLE
            findViewById<TextView>(R.id.indicator_count).visibility = View.GONE
        } else {
            isVideo = false
            findViewById<LinearLayout>(R.id.con_indicator).visibility = View.GONE
            findViewById<TextView>(R.id.indicator_count).visibility = View.VISIBLE
        }

        // Product images follow any thumbnail, so with a video product image i sits at page i + 1.
        for (item in pi.imageList) {
            imageList.add(item)
            imageUriList.add(Uri.parse(item.imgUrl))
        }

        // A video product with three images gives 4 pages; the same three images alone give 3.
        imageCount = imageList.size

        // The counter always starts at "1 / count", whichever page type comes first.
        findViewById<TextView>(R.id.indicator_count).text = "1 / $imageCount"

        // The player is created only for video products; otherwise the media holder and controller
        // are hidden for good.
        if (isVideo) {
            initVideoView()
        } else {
            findViewById<RelativeLayout>(R.id.vp_item_product_media_holder).visibility = View.GONE
            findViewById<SimpleMediaController>(R.id.vp_item_media_controller).visibility = View.GONE
        }

        val productDetailVp = findViewById<ViewPager2>(R.id.product_detail_vp)

        // Builds pages on demand from imageList. Page 0 of a video product is a thumbnail layout,
        // which the player holder covers while that page is selected.
        productDetailVp.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // Each instantiation of position 0 replaces pVideoLayout with a new layout.
                val layout = if (isVideo && position == 0) {
                    pVideoLayout = ProductVideoLayout(productDetailVp.context)
                    pVideoLayout!!.showImage(productInfo.videoThumb!!)
                    container.addView(pVideoLayout)
                    pVideoLayout!!
                } else {
                    ProductImageLayout(productDetailVp.context).also {
                        it.setImage(imageList[position].imgUrl!!)
                        it.setClickListener(object : ProductImageLayout.OnClickListener {
                            override fun onClickListener(img: ImageView) {
                                iwHelper().show(
                                    img,
                                    SparseArray<ImageView>().apply {
                                        // Looks the tapped URL up in the full URI list, thumbnail
                                        // included, so the viewer opens at the same index as the
                                        // page, unless an identical URL occurs earlier.
                                        put(imageUriList.indexOfFirst { it == Uri.parse(imageList[position].imgUrl) }, img)
                                    },
                                    imageUriList
                                )
                            }
                        })
                        container.addView(it)
                    }
                }
                return layout
            }

            // Pages are plain Views added in instantiateItem, so removing the object itself undoes
            // them.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }

            // Reads imageList.size on each call; imageCount holds the same number once showData
            // has finished.
            override fun getCount(): Int = imageList.size
        }

        findViewById<ViewPager2>(R.id.product_detail_vp).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // For video products, page 0 highlights the video tab, shows the holder and controller
            // and resumes playback. Any other page pauses, hides the holder and highlights the
            // image tab. With a video and three images, page 2 reads "2 / 3"; without a video,
            // page 0 reads "1 / 3".
            override fun onPageSelected(position: Int) {
                if (isVideo) {
                    if (position == 0) {
                        findViewById<RelativeLayout>(R.id.con_indicator_video).setBackgroundResource(R.drawable.explain_ffa100_4_round)
                        findViewById<RelativeLayout>(R.id.con_indicator_image).setBackgroundResource(R.drawable.explain_c2c2c3_4_round)
                        findViewById<TextView>(R.id.indicator_count).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.vp_item_product_media_holder).visibility = View.VISIBLE
                        findViewById<SimpleMediaController>(R.id.vp_item_media_controller).visibility = View.VISIBLE
                        mVV?.start()
                    } else {
                        mVV?.pause()
                        findViewById<RelativeLayout>(R.id.vp_item_product_media_holder).visibility = View.INVISIBLE
                        findViewById<SimpleMediaController>(R.id.vp_item_media_controller).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.con_indicator).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.con_indicator_video).setBackgroundResource(R.drawable.explain_c2c2c3_4_round)
                        findViewById<RelativeLayout>(R.id.con_indicator_image).setBackgroundResource(R.drawable.explain_ffa100_4_round)
                        findViewById<TextView>(R.id.indicator_count).visibility = View.VISIBLE
                    }
                    findViewById<TextView>(R.id.indicator_count).text = "$position / ${imageCount - 1}"
                } else {
                    findViewById<TextView>(R.id.indicator_count).text = "${position + 1} / $imageCount"
                }
            }


        })
        // The video tab always jumps to page 0; the image tab jumps to page 1, the first image
        // after the thumbnail, when there is at least one page.
        findViewById<RelativeLayout>(R.id.con_indicator_video).setOnClickListener {
            findViewById<ViewPager2>(R.id.product_detail_vp).setCurrentItem(0, true)
        }
        findViewById<RelativeLayout>(R.id.con_indicator_image).setOnClickListener {
            if (imageCount > 0) {
                findViewById<ViewPager2>(R.id.product_detail_vp).setCurrentItem(1, true)
            }
        }

    }
}
