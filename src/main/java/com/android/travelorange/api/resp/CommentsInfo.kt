package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity
import com.android.travelorange.db.PersonInfo

/** A comment on a content. */
class CommentsInfo : ApiEntity() {
    lateinit var data: Wrapper

    var id: Long = 0
    var content: String? = null
    /** The name of the emoticon sent with the comment. */
    var image: String? = null
    /** In seconds. */
    var commentTime: Long = 0
    var userObj: PersonInfo? = null
    var replyNum: Int = 0
    var praiseNum: Int = 0
    var isPraise: Boolean = false

    class Wrapper : BaseEntity() {
        var count: Long = 0
        lateinit var commentList: List<CommentsInfo>
        /** The id of a comment just created. */
        var commentId: Long = 0
        lateinit var commentInfo: CommentsInfo
    }

    override fun extraReal(): Any = data
}
