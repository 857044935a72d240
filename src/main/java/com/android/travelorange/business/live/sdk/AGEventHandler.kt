package com.android.travelorange.business.live.sdk

/** What a screen hears from the live-audio engine (the handler of Agora's OpenVoiceCall sample). */
interface AGEventHandler {
    fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int)

    fun onUserOffline(uid: Int, reason: Int)

    fun onExtraCallback(type: Int, vararg data: Any?)
}
