package com.android.travelorange.utils

import com.hdhz.hezisdk.bean.HzSDKBean
import com.hdhz.hezisdk.listener.HzSDKListener

/** The hezi ad SDK's events (a banner to show, a trigger to fire) and its page listener. */
object HzUtil {

    private val listener = object : HzSDKListener {}

    fun getHzSDKListener(): HzSDKListener = listener

    /** The event of the banner with this key. The stand-in's event carries nothing. */
    fun generateBannerEvent(key: String): HzSDKBean = HzSDKBean()

    /** The event of the trigger (an ad activity) with this key. The stand-in's event carries nothing. */
    fun generateTriggerEvent(key: String): HzSDKBean = HzSDKBean()
}
