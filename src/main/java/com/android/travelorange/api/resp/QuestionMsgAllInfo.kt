package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity

/** The newest arena and system messages of the question part, to show whether any is unread. */
class QuestionMsgAllInfo : ApiEntity() {
    lateinit var data: QuestionMsgAllInfo

    var arenaMessageList: List<Message>? = null
    var arenaSystemMessageList: List<Message>? = null

    class Message : BaseEntity() {
        /** 0: unread. */
        private var isRead: Int = 0

        fun isRead(): Int = isRead
    }

    override fun extraReal(): Any = data
}
