/*
 * Holds the fields of one sent live message; the send time defaults to when the object is created.
 */
package com.android.travelorange.business.live

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.resp.LiveGiftInfo

/**
 * 发出的消息
 */
class LiveMsgInfo : BaseEntity() {
    /**
     * Whole seconds, because integer division drops the milliseconds: 5999 ms gives 5.
     */
    var sendTime: Long = System.currentTimeMillis() / 1000
    var liveStatus: Int? = null
    var type: Int? = null
    var sender: LiveAccountInfo? = null
    var content: String? = null
    var liveTime: Int? = null
    var gift: LiveGiftInfo? = null
}
