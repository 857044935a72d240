/*
 * Event handler for the live SDK. Each callback only writes its arguments to the error log through
 * loge, and no state is changed.
 */
package com.android.travelorange.business.live

import com.android.travelorange.business.live.sdk.AGEventHandler
import com.android.travelorange.loge

class LiveCallback:AGEventHandler {
    /**
     * Any type and payload are logged without branching on the type.
     */
    override fun onExtraCallback(type: Int, vararg data: Any?) {
        loge(this, "liveCallback onExtraCallback type[$type] data[$data]")
    }

    /**
     * 加入频道成功回调
     *
     * @param channel 加入的频道名称
     * @param uid 用户 ID
     * @param elapsed 加入频道耗时
     */
    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        loge(this, "liveCallback onJoinChannelSuccess channel[$channel] uid[$uid] elapsed[$elapsed]")
    }

    override fun onUserOffline(uid: Int, reason: Int) {
        loge(this, "liveCallback onUserOffline uid[$uid] reason[$reason]")
    }
}
