package com.android.travelorange.baiduvideoplayer.widget

import android.content.Context
import android.media.MediaPlayer
import android.widget.VideoView
import com.baidu.cloud.media.player.IMediaPlayer

/**
 * The app's video view. It wrapped the Baidu cloud player, which no registry serves; this one
 * plays through Android's own VideoView and reports to the same IMediaPlayer listeners (with no
 * player object) and to a player-state listener.
 */
class BDCloudVideoView(context: Context) : VideoView(context) {

    enum class PlayerState { STATE_IDLE, STATE_PREPARED, STATE_PLAYING, STATE_PAUSED, STATE_PLAYBACK_COMPLETED, STATE_ERROR }

    interface OnPlayerStateListener {
        fun onPlayerStateChanged(nowState: PlayerState?)
    }

    private var onPrepared: IMediaPlayer.OnPreparedListener? = null
    private var onCompletion: IMediaPlayer.OnCompletionListener? = null
    private var onError: IMediaPlayer.OnErrorListener? = null
    private var onInfo: IMediaPlayer.OnInfoListener? = null
    private var onBufferingUpdate: IMediaPlayer.OnBufferingUpdateListener? = null
    private var onPlayerState: OnPlayerStateListener? = null

    // Where enterBackground left off, for enterForeground.
    private var backgroundPosition = 0
    private var playingInBackground = false

    init {
        super.setOnPreparedListener { mp ->
            mp.setOnBufferingUpdateListener { _, percent -> onBufferingUpdate?.onBufferingUpdate(null, percent) }
            onPrepared?.onPrepared(null)
            stateChanged(PlayerState.STATE_PREPARED)
        }
        super.setOnCompletionListener {
            onCompletion?.onCompletion(null)
            stateChanged(PlayerState.STATE_PLAYBACK_COMPLETED)
        }
        super.setOnErrorListener { _, what, extra ->
            stateChanged(PlayerState.STATE_ERROR)
            onError?.onError(null, what, extra) ?: false
        }
        super.setOnInfoListener { _, what, extra -> onInfo?.onInfo(null, what, extra) ?: false }
    }

    private fun stateChanged(state: PlayerState) {
        onPlayerState?.onPlayerStateChanged(state)
    }

    fun setOnPreparedListener(l: IMediaPlayer.OnPreparedListener?) {
        onPrepared = l
    }

    fun setOnCompletionListener(l: IMediaPlayer.OnCompletionListener?) {
        onCompletion = l
    }

    fun setOnErrorListener(l: IMediaPlayer.OnErrorListener?) {
        onError = l
    }

    fun setOnInfoListener(l: IMediaPlayer.OnInfoListener?) {
        onInfo = l
    }

    fun setOnBufferingUpdateListener(l: IMediaPlayer.OnBufferingUpdateListener?) {
        onBufferingUpdate = l
    }

    fun setOnPlayerStateListener(l: OnPlayerStateListener?) {
        onPlayerState = l
    }

    // The Baidu player's scaling modes and render log have no counterpart in VideoView, which
    // always fits the video inside the view.
    fun setVideoScalingMode(mode: Int) {}

    fun setLogEnabled(enabled: Boolean) {}

    override fun start() {
        super.start()
        stateChanged(PlayerState.STATE_PLAYING)
    }

    override fun pause() {
        super.pause()
        stateChanged(PlayerState.STATE_PAUSED)
    }

    override fun stopPlayback() {
        super.stopPlayback()
        stateChanged(PlayerState.STATE_IDLE)
    }

    /** Keeps the position and whether it played, and pauses (the screen is going away). */
    fun enterBackground() {
        backgroundPosition = currentPosition
        playingInBackground = isPlaying
        if (playingInBackground) pause()
    }

    /** Goes on where enterBackground left off. */
    fun enterForeground() {
        seekTo(backgroundPosition)
        if (playingInBackground) start()
    }

    /** Drops the listeners; call after stopPlayback. */
    fun release() {
        onPrepared = null
        onCompletion = null
        onError = null
        onInfo = null
        onBufferingUpdate = null
        onPlayerState = null
    }

    companion object {
        // Android's player needs no access key.
        @JvmStatic
        fun setAK(ak: String?) {}
    }
}
