/*
 * Holds one message of the secretary tab (content, createTime); when it is the answer itself, data
 * carries the Wrapper with a page of such messages and their count.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity

/** A message of the question part's secretary (system) tab. */
class QuestionMsgSysInfo : ApiEntity() {
    lateinit var data: Wrapper

    var content: String? = null
    var createTime: Long = 0

    class Wrapper : BaseEntity() {
        var messageList: List<QuestionMsgSysInfo> = emptyList()
        var count: Int = 0
    }

    override fun extraReal(): Any = data
}
