/*
 * A page of system messages: the answer's data lists them, and each item holds its own type, text,
 * read flag and time.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** A system message. */
class MsgSysInfo : ApiEntity() {
    lateinit var data: List<MsgSysInfo>

    var messageType: Int? = null
    var content: String? = null
    /** 0: unread. */
    var isRead: Int? = null
    /** In seconds. */
    var createTime: Int = 0

    override fun extraReal(): Any = data
}
