/*
 * Shows the detail of a post notification: a post header plus one or two comment or reply blocks,
 * chosen by the "type" intent extra. onCreate reads the ids, sets label texts, then starts
 * independent requests: the post by contentId always, the first block by messageId, and a second
 * block by commentId only for types 2 and 6. Each request is bound to the activity through attach,
 * and results can arrive in any order. Replies are copied into a CommentsInfo so that setComments1
 * and setComments2 render comments and replies the same way.
 */
package com.android.travelorange.business.subject

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.anim
import com.android.travelorange.asImageInto
import com.android.travelorange.compatGetDrawable
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.CommentsInfo
import com.android.travelorange.api.resp.ContentInfo
import com.android.travelorange.api.resp.ReplyInfo
import com.android.travelorange.utils.GlideOptions
import kotlinx.android.synthetic.main.msg_comments_info_activity.*

class MsgCommentsInfoActivity : BaseActivity() {

    // The handled values are 1, 2, 3, 4 and 6; any other value keeps the layout's labels and
    // fetches only the post.
    private var type = 0
    // Missing extras leave these ids at 0, and the requests are still sent with 0.
    private var contentId = 0L
    private var commentId = 0L
    private var messageId = 0L

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.msg_comments_info_activity)

        type = intent.getIntExtra("type", 0)
        contentId = intent.getLongExtra("contentId", 0)
        commentId = intent.getLongExtra("commentId", 0)
        messageId = intent.getLongExtra("messageId", 0)

        // The post screen receives this activity's contentId under the key "msgContentId".
        vDetail.setOnClickListener {
            startActivity(SubjectPostActivity::class.java,
                    mapOf(Pair("msgContentId", contentId)))
        }

        // 获取帖子
        requester().querySubjectContentInfo(contentId)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<ContentInfo.Wrapper, ContentInfo>() {
                    override fun onSuccess(o: ContentInfo.Wrapper) {
                        // With no userObj, the avatar, name and level keep their layout defaults,
                        // but the time and title are still set.
                        o.contentInfo.let { info ->
                            info.userObj?.let {
                                asImageInto(it.icon, vAvatar3, GlideOptions.Circle, R.mipmap.default_avatar_183_test)
                                vDisplayName3.text = it.displayName(10)
                                vLevel3.setImageResource(it.lvRes())
                            }
                            vTime3.text = info.createTime.secondsDayTimeInfo("comments")
                            vTitle3.text = info.title
                            // The content area fades in only once the post has loaded, so a failed
                            // post request leaves it unanimated.
                            layContent.anim(R.anim.fade_in, 0)
                        }
                    }
                })

        // 提示文字
        when (type) {
            // Type 1 sets only two labels; vTip2 keeps whatever text the layout gives it.
            1 -> {
                vTip1.text = "评论内容"
                vTip3.text = "评论对象-帖子"
            }
            2 -> {
                vTip1.text = "评论内容"
                vTip2.text = "评论对象"
                vTip3.text = "帖子详情"
            }
            // Types 3 and 4 share labels; they differ only in whether the first block is a comment
            // or a reply.
            3, 4 -> {
                vTip1.text = "点赞对象-评论"
                vTip3.text = "帖子详情"
            }
            6 -> {
                vTip1.text = "评论内容"
                vTip2.text = "评论对象"
                vTip3.text = "帖子详情"
            }
        }

        // 第一条数据
        when (type) {
            // messageId names a comment for types 1 and 3, and a reply for types 2, 4 and 6.
            1, 3 -> {
                // 评论信息
                requester().querySubjectCommentsInfo(messageId)
                        .requestSchedulers()
                        .attach(this)
                        .subscribe(object : SimpleObserver<CommentsInfo.Wrapper, CommentsInfo>() {
                            override fun onSuccess(o: CommentsInfo.Wrapper) {
                                setComments1(o.commentInfo)
                            }
                        })
            }
            2, 4, 6 -> {
                // 回复信息
                requester().querySubjectReplyInfo(messageId)
                        .requestSchedulers()
                        .attach(this)
                        .subscribe(object : SimpleObserver<ReplyInfo.Wrapper, ReplyInfo>() {
                            override fun onSuccess(o: ReplyInfo.Wrapper) {
                                // Only these six fields are copied; any other CommentsInfo field
                                // stays at its default.
                                val comment = CommentsInfo().apply {
                                    userObj = o.replyInfo.userObj
                                    commentTime = o.replyInfo.replyTime
                                    content = o.replyInfo.content
                                    image = o.replyInfo.image
                                    praiseNum = o.replyInfo.praiseNum
                                    isPraise = o.replyInfo.isPraise
                                }
                                setComments1(comment)
                            }
                        })
            }
        }

        // 第二条数据
        when (type) {
            // Only types 2 and 6 fill the second block; for the other types setComments2 is never
            // called, so layUser2 keeps its layout visibility.
            2 -> {
                // 评论信息
                requester().querySubjectCommentsInfo(commentId)
                        .requestSchedulers()
                        .attach(this)
                        .subscribe(object : SimpleObserver<CommentsInfo.Wrapper, CommentsInfo>() {
                            override fun onSuccess(o: CommentsInfo.Wrapper) {
                                setComments2(o.commentInfo)
                            }
                        })
            }
            6 -> {
                // 回复信息
                requester().querySubjectReplyInfo(commentId)
                        .requestSchedulers()
                        .attach(this)
                        .subscribe(object : SimpleObserver<ReplyInfo.Wrapper, ReplyInfo>() {
                            override fun onSuccess(o: ReplyInfo.Wrapper) {
                                val comment = CommentsInfo().apply {
                                    userObj = o.replyInfo.userObj
                                    commentTime = o.replyInfo.replyTime
                                    content = o.replyInfo.content
                                    image = o.replyInfo.image
                                    praiseNum = o.replyInfo.praiseNum
                                    isPraise = o.replyInfo.isPraise
                                }
                                setComments2(comment)
                            }
                        })
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setComments1(o: CommentsInfo) {
        o.userObj?.let {
            asImageInto(it.icon, vAvatar1, GlideOptions.Circle, R.drawable.b_gray_e3e3d3_oval)
            vDisplayName1.text = it.displayName()
        }
        // The time is formatted through secondsDayTimeInfo, with "comments" as its argument.
        vTime1.text = (o.commentTime).secondsDayTimeInfo("comments")
        vCommentsText1.text = (o.content)
        // Null or empty content hides the text view so that an emoticon-only comment leaves no
        // blank line.
        vCommentsText1.visibility = (if (o.content.isNullOrEmpty()) View.GONE else View.VISIBLE)
        // image holds an emoticon tag, not a URL; an unknown or null tag yields EMOT_EMPTY and
        // hides the image view.
        val emotResId = EmoticonConverter.obtainResIdByName(o.image)
        if (emotResId == EmoticonConverter.EMOT_EMPTY) {
            vCommentsImage1.visibility = (View.GONE)
        } else {
            vCommentsImage1.visibility = (View.VISIBLE)
            vCommentsImage1.setImageResource(emotResId)
        }

        vPraiseCount1.text = (o.praiseNum.toString())

        // The praise count's left drawable switches to the pressed icon when isPraise is true, and
        // is cleared on the other three sides.
        vPraiseCount1.setCompoundDrawables(
                o.compatGetDrawable(if (o.isPraise) R.mipmap.subject_praise_pressed else R.mipmap.subject_praise_normal),
                null, null, null)
    }

    @SuppressLint("SetTextI18n")
    private fun setComments2(o: CommentsInfo) {
        // This is the only place where the second block is made visible, so it shows only once the
        // second request succeeds.
        layUser2.visibility = (View.VISIBLE)
        o.userObj?.let {
            asImageInto(it.icon, vAvatar2, GlideOptions.Circle, R.drawable.b_gray_e3e3d3_oval)
            vDisplayName2.text = it.displayName()
        }
        // Set like the first block, but the layout views of the second block are used.
        vTime2.text = (o.commentTime).secondsDayTimeInfo("comments")
        vCommentsText2.text = o.content
        vCommentsText2.visibility = (if (o.content.isNullOrEmpty()) View.GONE else View.VISIBLE)
        val emotResId = EmoticonConverter.obtainResIdByName(o.image)
        if (emotResId == EmoticonConverter.EMOT_EMPTY) {
            vCommentsImage2.visibility = (View.GONE)
        } else {
            vCommentsImage2.visibility = (View.VISIBLE)
            vCommentsImage2.setImageResource(emotResId)
        }

        // The praise count here comes from the fetched comment or from the reply copied into it.
        vPraiseCount2.text = (o.praiseNum.toString())

        vPraiseCount2.setCompoundDrawables(
                o.compatGetDrawable(if (o.isPraise) R.mipmap.subject_praise_pressed else R.mipmap.subject_praise_normal),
                null, null, null)
    }

}
