/*
 * Keeps the older callback style over ApiService: each method builds the request with requester(),
 * routes it through go and hands the answer to the caller's observer. The reply calls also pass
 * through older, which turns each ReplyInfo into the SubCommentsInfo the older screens read.
 */
package com.android.travelorange.api

import com.android.travelorange.api.resp.CommunityInfo
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.ReplyInfo
import com.android.travelorange.api.resp.SubCommentsInfo
import com.android.travelorange.api.resp.ThemeInfo
import io.reactivex.Observable
import io.reactivex.Observer

/**
 * The older call form: ApiServiceImpl.get().x(holder, args…, observer) is
 * requester().x(args).requestSchedulers().attach(holder).subscribe(observer).
 */
class ApiServiceImpl private constructor() {

    /**
     * Schedulers first, then attach, so the request runs on io threads, answers on the main thread
     * and ends with the holder's screen.
     */
    private fun <T> Observable<T>.go(holder: Any, observer: Observer<in T>) = requestSchedulers().attach(holder).subscribe(observer)

    /** The older list knew no kinds: it asks for the communities of themes (type 1). */
    fun queryCommunityList(holder: Any, startIndex: Int, num: Int, observer: Observer<in CommunityInfo>) =
            requester().queryCommunityList(startIndex, num, 1).go(holder, observer)

    fun queryThemeList(holder: Any, startIndex: Int, num: Int, communityId: Long, observer: Observer<in ThemeInfo>) =
            requester().queryThemeList(startIndex, num, communityId).go(holder, observer)

    fun createSubComments(holder: Any, replyType: Int, id: Long, content: String, image: String, observer: Observer<in SubCommentsInfo>) =
            requester().createSubComments(replyType, id, content, image).map { it.older() }.go(holder, observer)

    fun querySubCommentsList(holder: Any, startIndex: Int, num: Int, commentId: Long, sortType: Int, observer: Observer<in SubCommentsInfo>) =
            requester().querySubCommentsList(startIndex, num, commentId, sortType).map { it.older() }.go(holder, observer)

    fun praiseComments(holder: Any, commentId: Long, type: Int, observer: Observer<in EmptyEntity>) =
            requester().praiseComments(commentId, type).go(holder, observer)

    fun praiseSubComments(holder: Any, replyId: Long, type: Int, observer: Observer<in EmptyEntity>) =
            requester().praiseSubComments(replyId, type).go(holder, observer)

    /** A reply in the older model: the same fields, the praise flag kept as 1 or 0. */
    private fun ReplyInfo.older(withData: Boolean = true): SubCommentsInfo = SubCommentsInfo().also { s ->
        s.err = err
        s.errMsg = errMsg
        s.id = id
        s.content = content
        s.image = image
        s.replyTime = replyTime
        s.replyType = replyType
        s.userObj = userObj
        s.replyUserObj = replyUserObj
        s.praiseNum = praiseNum
        s.setPraise(isPraise)
        // Data is copied only for a successful top reply; nested replies pass false, so only one
        // level of replies is converted, and a failed answer keeps its err and errMsg with no
        // data.
        if (withData && err == ApiEntity.ERR_OK) s.data = SubCommentsInfo.Wrapper().also { w ->
            w.replyId = data.replyId
            // A list that throws when read leaves the wrapper's list as it was; each nested reply
            // becomes the older model too.
            runCatching { data.replyList }.getOrNull()?.let { list -> w.replyList = list.map { it.older(false) } }
        }
    }

    companion object {
        /**
         * Made once when the companion is initialised; get() returns this one instance, and
         * JvmStatic lets Java call it on the class.
         */
        private val instance = ApiServiceImpl()

        @JvmStatic
        fun get(): ApiServiceImpl = instance
    }
}
