/*
 * Sub-comment reply entity whose praise flag is stored as 1 or 0 and read and written through
 * Boolean accessors. Its nested Wrapper carries the parent reply, the reply list and a count, and
 * extraReal returns that Wrapper.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity
import com.android.travelorange.db.PersonInfo

class SubCommentsInfo: ApiEntity() {
    //子评论id
    var id: Long = 0L
    //评论内容
    var content: String? = null
    //楼主id
    var userId: Long? = null
    var userType: Int? = null
    //楼主信息
    var userObj: PersonInfo? = null
    //评论点赞数
    var praiseNum: Int = 0
    //是否点赞 1为已点赞,0为未点赞
    private var isPraise = 0

    /**
     * Only 1 counts as praised, so 0 or any other stored value reads as false.
     */
    fun isPraise(): Boolean = isPraise == 1

    fun setPraise(p: Boolean) {
        isPraise = if (p) 1 else 0
    }

    //评论时间
    var replyTime: Long = 0L
    //楼主id
    var replyId: Long = 0L
    //楼主类型
    var replyType: Int? = null
    //楼主信息
    var replyUserObj: PersonInfo? = null
    //评论id
    var commentId: Long = 0L

    var image: String? = null

    lateinit var data: Wrapper

    /**
     * 二级 评论列表
     */
    class Wrapper {
        lateinit var replyInfo: SubCommentsInfo
        lateinit var replyList: List<SubCommentsInfo>
        var count: Long = 0L
        var replyId: Long = 0
    }

    @Throws(Exception::class)
    override fun extraReal(): Any {
        // Throws UninitializedPropertyAccessException if data was never assigned.
        return data
    }
}
