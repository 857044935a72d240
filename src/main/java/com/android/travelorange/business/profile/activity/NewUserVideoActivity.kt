/*
 * Plays a fixed video in a BDCloudVideoView that is built in code, with the layout's
 * SimpleMediaController driving it. The activity itself is the player's listener for every
 * callback. Lifecycle steps are forwarded to the player: background on stop, foreground on
 * restart, and stop plus release on destroy. Buffering progress hides the cover image and feeds
 * the controller's cache bar. Back first leaves full-screen mode if the flag is set.
 */
package com.android.travelorange.business.profile.activity

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.baiduvideoplayer.FullScreenUtils
import com.android.travelorange.baiduvideoplayer.widget.BDCloudVideoView
import com.android.travelorange.business.community.SimpleMediaController
import com.android.travelorange.loge
import com.android.travelorange.logd
import com.android.travelorange.toast
import com.android.travelorange.view.RatioFrameLayout
import com.baidu.cloud.media.player.IMediaPlayer

class NewUserVideoActivity : BaseActivity(), IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnBufferingUpdateListener,
        BDCloudVideoView.OnPlayerStateListener {

    @Volatile
    private var isFullScreen: Boolean = false

    private lateinit var mVV: BDCloudVideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are set before super and the layout are applied, so the screen stays on for
        // the whole playback.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFormat(PixelFormat.TRANSLUCENT)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_new_user_video)

        findViewById<SimpleMediaController>(R.id.vMediaController).run {
            hideFullBtn()
        }

        // The app key comes from manifest meta-data and is set on the player class before any view
        // is constructed.
        val applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val ak: String? = applicationInfo.metaData.getString("BAIDU_CLOUD_APPKEY")
        logd("BDCloudVideoView ak set")
        //设置API KEY
        BDCloudVideoView.setAK(ak)

        // The view is created here rather than inflated, then added to vPlayerHolder.
        mVV = BDCloudVideoView(this)
        mVV.setVideoScalingMode(1) //设置画面充满屏幕

        val layout = findViewById<RelativeLayout>(R.id.vPlayerHolder)
        layout.addView(mVV)

        val controller = findViewById<SimpleMediaController>(R.id.vMediaController)
        // The controller issues play, pause and seek through mVV as its MediaPlayerControl.
        controller.setMediaPlayerControl(mVV)

        //渲染层的log消息，关闭打印
        mVV.setLogEnabled(false)
        //设置监听事件
        mVV.setOnPreparedListener(this)
        // All listeners point at this activity, which implements each interface.
        mVV.setOnCompletionListener(this)
        mVV.setOnErrorListener(this)
        mVV.setOnInfoListener(this)
        mVV.setOnBufferingUpdateListener(this)
        mVV.setOnPlayerStateListener(this)
        mVV.setVideoPath("http://video.example/new-user-video/mp41080p/new-user-video.mp4")
        // Playback is requested immediately; onPrepared only logs.
        mVV.start()
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart runs only after onStop, so enterForeground always follows a matching
        // enterBackground, and it is not called on the first launch.
        mVV.enterForeground()
    }

    override fun onStop() {
        mVV.enterBackground()
        super.onStop()
    }

    override fun onDestroy() {
        // Playback is stopped before the player is released, and both happen before super tears
        // the activity down.
        mVV.stopPlayback()
        mVV.release()
        super.onDestroy()
    }

    override fun onPrepared(p0: IMediaPlayer?) {
        logd("onPrepared")
    }

    override fun onCompletion(p0: IMediaPlayer?) {
        logd("onCompletion")
        toast("播放完毕")
    }

    override fun onError(p0: IMediaPlayer?, p1: Int, p2: Int): Boolean {
        loge("onError p1 $p1   p2 $p2  ")
        toast("视频播放遇到了问题")
        // Returns false, reporting the error as not handled, after telling the user.
        return false
    }

    override fun onInfo(p0: IMediaPlayer?, p1: Int, p2: Int): Boolean {
        logd("onInfo p1 $p1   p2 $p2  ")
        return false
    }

    override fun onBufferingUpdate(p0: IMediaPlayer?, percent: Int) {
        // The first buffering update removes the cover image; the nullable lookups tolerate a
        // missing view.
        findViewById<ImageView?>(R.id.vMediaCover)?.run {
            this.visibility = View.GONE
        }

        findViewById<SimpleMediaController?>(R.id.vMediaController)?.run {
            // The percent is turned into a cached position in milliseconds: with a duration of
            // 200000 and a percent of 30, the value is 200000 × 30 / 100 = 60000.
            this.onTotalCacheUpdate((mVV.duration * percent / 100.0f).toLong())
        }
    }

    override fun onPlayerStateChanged(nowState: BDCloudVideoView.PlayerState?) {
        logd("onPlayerStateChanged nowState $nowState")
        findViewById<SimpleMediaController?>(R.id.vMediaController)?.run {
            // The controller redraws its play state on every player state change.
            this.changeState()
        }
    }

    override fun onBackPressed() {
        // In full screen, back returns to portrait, restores the ratio layout and the controller's
        // normal mode, and stays on this screen instead of closing it.
        if (isFullScreen) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            findViewById<RatioFrameLayout>(R.id.layMedia).setUseRatio(true)
            isFullScreen = false
            findViewById<SimpleMediaController>(R.id.vMediaController).fullScreenMode(false)
            FullScreenUtils.showHideBar(this)
        } else {
            super.onBackPressed()
        }
    }
}
