package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity
import com.android.travelorange.db.PersonInfo

/** A reply to a comment (replyType 1) or to another reply (replyType 2). */
class ReplyInfo : ApiEntity() {
    lateinit var data: Wrapper

    var id: Long = 0
    var content: String? = null
    /** The name of the emoticon sent with the reply. */
    var image: String? = null
    /** In seconds. */
    var replyTime: Long = 0
    var replyType: Int? = null
    var userObj: PersonInfo? = null
    var replyUserObj: PersonInfo? = null
    var praiseNum: Int = 0
    var isPraise: Boolean = false

    class Wrapper : BaseEntity() {
        /** The id of a reply just created. */
        var replyId: Long = 0
        lateinit var replyList: List<ReplyInfo>
        lateinit var replyInfo: ReplyInfo
    }

    override fun extraReal(): Any = data
}
