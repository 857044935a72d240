package com.android.travelorange.business.live.sdk

import android.content.Context
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The live-audio worker of Agora's OpenVoiceCall sample in its plainest form: one engine, and the
 * handlers that hear its events (see App.agoraLiveWorkerThread).
 */
class WorkerThread(context: Context, appId: String) {

    private val eventHandler = EngineEventHandler()

    val rtcEngine: RtcEngine = RtcEngine.create(context, appId, eventHandler)

    fun eventHandler() = eventHandler

    fun joinChannel(token: String?, channel: String, uid: Int) {
        rtcEngine.joinChannel(token, channel, "OpenVCall", uid)
    }

    fun leaveChannel(channel: String) {
        rtcEngine.leaveChannel()
    }

    /** Hands the engine's events on to the handlers added. */
    class EngineEventHandler : IRtcEngineEventHandler() {
        private val handlers = CopyOnWriteArrayList<AGEventHandler>()

        fun addEventHandler(handler: AGEventHandler) {
            handlers.add(handler)
        }

        fun removeEventHandler(handler: AGEventHandler) {
            handlers.remove(handler)
        }

        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            handlers.forEach { it.onJoinChannelSuccess(channel, uid, elapsed) }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            handlers.forEach { it.onUserOffline(uid, reason) }
        }
    }
}
