package com.android.travelorange.business.community

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import com.android.travelorange.R
import com.android.travelorange.baiduvideoplayer.widget.BDCloudVideoView
import com.android.travelorange.zeroFill
import kotlinx.android.synthetic.main.simple_media_controller.view.*

/**
 * The bar under a video: play/pause, the position (a seek bar that also shows how much is
 * buffered, and the times) and the full-screen button, whose click the screen handles.
 */
class SimpleMediaController @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var player: BDCloudVideoView? = null

    // Moves the position on once a second while the video plays.
    private val ticker = Runnable { changeState() }

    // True while the user drags the seek bar thumb.
    private var dragging = false

    init {
        LayoutInflater.from(context).inflate(R.layout.simple_media_controller, this)
        vMediaPlay.setOnClickListener {
            player?.run { if (isPlaying) pause() else start() }
        }
        vMediaProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                dragging = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                dragging = false
                player?.seekTo(seekBar.progress)
            }
        })
    }

    fun setMediaPlayerControl(player: BDCloudVideoView?) {
        this.player = player
        changeState()
    }

    fun setOnFullScreenClickListener(l: View.OnClickListener) {
        vMediaFullScreen.setOnClickListener(l)
    }

    fun hideFullBtn() {
        vMediaFullScreen.visibility = View.GONE
    }

    fun fullScreenMode(fullScreen: Boolean) {
        vMediaFullScreen.text = if (fullScreen) "退出全屏" else "全屏"
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.INVISIBLE
    }

    /** The buffered part, as a position in the video (milliseconds). */
    fun onTotalCacheUpdate(cached: Long) {
        vMediaProgress.secondaryProgress = cached.toInt()
    }

    /** Shows the player's state: the play/pause button and the position. */
    fun changeState() {
        removeCallbacks(ticker)
        val p = player ?: return
        val duration = p.duration.coerceAtLeast(0)
        vMediaPlay.text = if (p.isPlaying) "暂停" else "播放"
        vMediaProgress.max = duration
        if (!dragging) vMediaProgress.progress = p.currentPosition
        vMediaTime.text = "${time(p.currentPosition)}/${time(duration)}"
        if (p.isPlaying) postDelayed(ticker, 1000)
    }

    private fun time(ms: Int): String = "${(ms / 60000).zeroFill()}:${(ms / 1000 % 60).zeroFill()}"

    override fun onDetachedFromWindow() {
        removeCallbacks(ticker)
        super.onDetachedFromWindow()
    }
}
