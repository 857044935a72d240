package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity
import com.android.travelorange.db.PersonInfo

/** A course content (a video, a text with pictures or a 360° view) or a post. */
class ContentInfo : ApiEntity() {
    lateinit var data: Wrapper

    var id: Long = 0
    /** 1 video, 2 text with pictures, 3 360° view. */
    var type: Int? = null
    var title: String? = null
    var desc: String? = null
    var image: String? = null
    /** 0 not studied, 1 studying, 2 studied. */
    var isStudy: Int? = null
    var seeNum: Int = 0
    var praiseNum: Long = 0
    var commentNum: Int = 0
    var shareNum: Long = 0
    var isPraise: Boolean = false
    /** In seconds. */
    var createTime: Long = 0
    var userObj: PersonInfo? = null
    var videoInfo: List<VideoInfo>? = null
    var imageTextInfo: List<ImageTextInfo>? = null
    var vrInfo: List<VrInfo>? = null
    /** A post's cells, in order. */
    var postDesc: List<PostDesc>? = null

    /** The same flag as isPraise. */
    @set:JvmName("setPraiseFlag")
    var praise: Boolean
        get() = isPraise
        set(value) {
            isPraise = value
        }

    class VideoInfo : BaseEntity() {
        var id: Long = 0
        var url: String? = null
    }

    /** The article, as HTML in desc. */
    class ImageTextInfo : BaseEntity() {
        var desc: String? = null
    }

    class VrInfo : BaseEntity() {
        var url: String? = null
    }

    /** A cell of a post: a text (type 1) or a picture's address (type 2). */
    class PostDesc : BaseEntity() {
        var type: Int = 0
        var content: String? = null
    }

    class Wrapper : BaseEntity() {
        lateinit var contentInfo: ContentInfo
        lateinit var contentList: List<ContentInfo>
    }

    /** Contents are the same when their ids are (lists find the one to refresh so). */
    override fun equals(other: Any?): Boolean = other is ContentInfo && other.id == id

    override fun hashCode(): Int = id.hashCode()

    override fun extraReal(): Any = data
}
