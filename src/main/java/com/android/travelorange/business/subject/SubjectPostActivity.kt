/*
 * Shows one post as a single scrolling list built from five stacked adapters: title and author,
 * the post's cells, the counts menu, the comments and a load-more footer. Loading runs in
 * sequence. The content is fetched first, and its success refreshes the first three adapters and
 * then starts the comments from index 0; later comment pages follow scrolling. The first three
 * adapters read the activity's contentInfo directly, so they show nothing until it loads. New
 * comments, replies, praises and shares change local counts and views instead of reloading. A
 * share is counted on a QQ result passed through onActivityResult, or on a bus event.
 */
package com.android.travelorange.business.subject

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.CommentsInfo
import com.android.travelorange.api.resp.ContentInfo
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.ReplyInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.compatGetDrawable
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.tencent.tauth.Tencent
import kotlinx.android.synthetic.main.subject_post_activity.*
import com.android.travelorange.isActivityAlive
import com.android.travelorange.logd
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

/**
 * A post ("msgContentId"): its title, author and cells, praise and share, then its comments
 * (paged) with replies.
 */
class SubjectPostActivity : BaseActivity() {

    /**
     * Set only by a successful content request; while null, the title, cell and menu adapters
     * report no items, and comment or share requests return at once.
     */
    var contentInfo: ContentInfo? = null
    /** The share's description: the post's first text. */
    var shareDesc: String? = null
    /**
     * Handed to the QQ SDK in onActivityResult, so a finished QQ share reaches this screen.
     */
    val qqShareListener = QqShareListener(this)
    /**
     * The post's id from the intent; 0 when the extra is missing.
     */
    private var contentId = 0L
    /**
     * Offset of the next comments page; 0 means the comments are read from the start.
     */
    private var currentIndex = 0
    /**
     * While true, reaching the bottom asks for no more comments.
     */
    private var fetchOver = false
    private val articlePreviewTitleAdapter = ArticlePreviewTitleAdapter()
    private val postCellAdapter = PostCellAdapter()
    private val subjectPostMenuAdapter = SubjectPostMenuAdapter()
    private val subjectCommentsAdapter = SubjectCommentsAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subject_post_activity)
        contentId = intent.getLongExtra("msgContentId", 0)
        // Listed in the order in which the sections appear on screen.
        vRecycler.initialAdapter(listOf(articlePreviewTitleAdapter, postCellAdapter, subjectPostMenuAdapter, subjectCommentsAdapter, loadMoreAdapter))
        // A pull reloads the content, and its success then reloads the comments, so one pull
        // refreshes both.
        layRefresh.initialPullEvent(Runnable { requestQueryContentInfo() }, vRecycler)
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                // The next page starts after the comments already listed, for example at 20 when
                // 20 are shown.
                currentIndex = subjectCommentsAdapter.itemCount
                requestQueryCommentsList()
            }
        })
        vToComments.setOnClickListener(CommentsClickListener(this))
        requestQueryContentInfo()
    }

    private fun requestQueryContentInfo() {
        requester().querySubjectContentInfo(contentId).requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<ContentInfo.Wrapper, ContentInfo>() {
                    override fun onSuccess(o: ContentInfo.Wrapper) {
                        contentInfo = o.contentInfo
                        // Taken from the first cell of type 1, with 50 passed to Const.simpleText;
                        // a post without such a cell passes null.
                        shareDesc = Const.simpleText(o.contentInfo.postDesc?.firstOrNull { it.type == 1 }?.content, 50)
                        // Only the sections that read contentInfo are redrawn here; the comments
                        // are then read again from index 0.
                        articlePreviewTitleAdapter.notifyDataSetChanged()
                        postCellAdapter.notifyDataSetChanged()
                        subjectPostMenuAdapter.notifyDataSetChanged()
                        currentIndex = 0
                        fetchOver = false
                        requestQueryCommentsList()
                    }
                }.ui(ReqUi().pull(layRefresh).sneakerError()))
    }

    private fun requestQueryCommentsList() {
        loadMoreAdapter.refresh(true)
        // The footer stays hidden while the first page loads and shows for later pages.
        loadMoreAdapter.contentVisibility(if (currentIndex == 0) View.GONE else View.VISIBLE)
        requester().queryCommentsList(currentIndex, Const.FETCH_SIZE, contentId).requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<CommentsInfo.Wrapper, CommentsInfo>() {
                    override fun onSuccess(o: CommentsInfo.Wrapper) {
                        // Offset 0 replaces the list; any later offset appends the page.
                        if (currentIndex == 0) subjectCommentsAdapter.set(o.commentList) else subjectCommentsAdapter.add(o.commentList)
                        // hideRefreshing gets the total now shown and the size of this page, and
                        // its result becomes fetchOver, which decides whether scrolling loads
                        // more.
                        fetchOver = loadMoreAdapter.hideRefreshing(subjectCommentsAdapter.itemCount, o.commentList.size)
                    }
                }.ui(ReqUi().pull(layRefresh)))
    }

    /** A comment on the post, or with a target a reply to that comment. */
    fun requestCreateComments(text: String?, pic: String?, targetId: Long?) {
        // Nothing is sent before the post has loaded.
        val content = contentInfo ?: return
        // Without a target the text goes to the post as a comment; with one it goes as a reply to
        // the comment with that id.
        if (targetId == null) {
            // A null text or picture is sent as an empty string.
            requester().createComments(content.id, text ?: "", pic ?: "").requestSchedulers().attach(this)
                    .subscribe(object : SimpleObserver<CommentsInfo.Wrapper, CommentsInfo>() {
                        override fun onSuccess(o: CommentsInfo.Wrapper) {
                            // The new comment goes to the top, built from local values instead of
                            // being fetched again: the server's id, the picture, the text, the
                            // current time in seconds (the unit the other comment times use) and
                            // the signed-in user as author.
                            subjectCommentsAdapter.addFirst(CommentsInfo().apply {
                                id = o.commentId
                                image = pic
                                this.content = text
                                commentTime = System.currentTimeMillis() / 1000
                                userObj = App.get().currentUser
                            })
                            // The post's comment count goes up by one, for example 7 to 8, and the
                            // menu is redrawn to show it.
                            content.commentNum++
                            subjectPostMenuAdapter.notifyDataSetChanged()
                        }
                    }.ui(ReqUi().sneaker(this, "正在评论", "已评论")))
        } else {
            requester().createSubComments(1, targetId, text ?: "", pic ?: "").requestSchedulers().attach(this)
                    .subscribe(object : SimpleObserver<ReplyInfo.Wrapper, ReplyInfo>() {
                        override fun onSuccess(o: ReplyInfo.Wrapper) {
                            // With only the id, notifyInfo adds one to that comment's reply count,
                            // for example 3 becomes 4, and redraws its row.
                            subjectCommentsAdapter.notifyInfo(targetId)
                        }
                    }.ui(ReqUi().sneaker(this, "正在回复", "已回复")))
        }
    }

    /** Counts a share of the post. */
    fun requestShareContent() {
        // Returns without a request when the post has not loaded.
        val content = contentInfo ?: return
        requester().shareContent(content.id).requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(o: EmptyEntity) {
                        Const.sneaker(this@SubjectPostActivity, "分享完成", R.mipmap.sneaker_success)
                        // The count goes up only after the server accepts the share.
                        content.shareNum++
                    }
                })
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        when (event.act) {
            // A share reported on the bus is counted only when its obj equals 0; any other value
            // is ignored.
            Bus.WX_SHARE_CALLBACK -> if (event.obj == 0) requestShareContent()
            Bus.COMMENTS_INFO_CHANGED -> {
                // The event carries the whole comment. Because replyNum is passed, notifyInfo
                // copies it instead of adding one.
                val c = event.obj as CommentsInfo
                subjectCommentsAdapter.notifyInfo(c.id, c.replyNum, c.praiseNum, c.isPraise)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // QQ returns its share result through the activity result, which is handed to the SDK
        // together with qqShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener)
    }

    /** The title and the author (a guide's page opens from it). */
    inner class ArticlePreviewTitleAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        val activity get() = this@SubjectPostActivity

        override fun onCreateLayoutHelper(): LayoutHelper = SingleLayoutHelper()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.subject_post_author, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder as ViewHolder).refresh()

        /**
         * One row once contentInfo is set and none before, so the header appears only after
         * loading.
         */
        override fun getItemCount(): Int = if (contentInfo == null) 0 else 1

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val adapter get() = this@ArticlePreviewTitleAdapter
            private val vTitle: TextView = itemView.findViewById(R.id.vTitle)
            private val vAvatar: ImageView = itemView.findViewById(R.id.vAvatar)
            private val vDisplayName: TextView = itemView.findViewById(R.id.vDisplayName)
            private val vTime: TextView = itemView.findViewById(R.id.vTime)

            init {
                itemView.findViewById<View>(R.id.layAuthor).setOnClickListener(ArticlePreviewClickListener(this))
            }

            fun refresh() {
                // With no content, nothing is filled; with no author, the avatar and name keep
                // whatever the reused view held.
                val content = contentInfo ?: return
                vTitle.text = content.title
                content.userObj?.let {
                    it.icon.asImageInto(vAvatar, GlideOptions.Circle, R.drawable.b_gray_e3e3d3_oval)
                    vDisplayName.text = it.displayName()
                }
                vTime.text = content.createTime.secondsDayTimeInfo()
            }
        }
    }

    /** The post's cells: texts and pictures. */
    inner class PostCellAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.article_preview_cell, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The !! holds because getItemCount is 0 unless both contentInfo and postDesc are
            // non-null, so a bind happens only once they exist.
            val cell = contentInfo!!.postDesc!![position]
            val vText = holder.itemView.findViewById<TextView>(R.id.vText)
            val vImg = holder.itemView.findViewById<ImageView>(R.id.vImg)
            // Type 1 shows the text view and type 2 the picture; a cell of any other type hides
            // both, yet its content is still passed to the image loader.
            vText.visibility = if (cell.type == 1) View.VISIBLE else View.GONE
            vImg.visibility = if (cell.type == 2) View.VISIBLE else View.GONE
            if (cell.type == 1) vText.text = cell.content else cell.content.asImageInto(vImg, GlideOptions.CenterCrop)
        }

        override fun getItemCount(): Int = contentInfo?.postDesc?.size ?: 0
    }

    /** Counts of the post: comments, praises (a tap praises) and the share button. */
    inner class SubjectPostMenuAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        val activity get() = this@SubjectPostActivity

        override fun onCreateLayoutHelper(): LayoutHelper = SingleLayoutHelper()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.subject_post_menu, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder as ViewHolder).refresh()

        override fun getItemCount(): Int = if (contentInfo == null) 0 else 1

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val adapter get() = this@SubjectPostMenuAdapter
            private val vCommentsCount: TextView = itemView.findViewById(R.id.vCommentsCount)
            val vPraiseCount: TextView = itemView.findViewById(R.id.vPraiseCount)

            init {
                vPraiseCount.setOnClickListener(PraiseContentClickListener(this))
                itemView.findViewById<View>(R.id.vShare).setOnClickListener(SubjectPostShareClickListener(this))
            }

            /**
             * Reads the counts straight from contentInfo, so a notifyDataSetChanged after a local
             * change, such as a new comment, is enough to show it.
             */
            fun refresh() {
                val content = contentInfo ?: return
                vCommentsCount.text = "评论 ${content.commentNum}"
                vPraiseCount.text = "${content.praiseNum}"
                // The praise icon follows isPraise: the pressed icon when praised, the normal one
                // otherwise.
                vPraiseCount.setCompoundDrawablesWithIntrinsicBounds(compatGetDrawable(
                        if (content.isPraise) R.mipmap.subject_praise_pressed else R.mipmap.subject_praise_normal), null, null, null)
            }
        }
    }

    /** The comments: a tap replies, the reply count opens the replies, the heart praises. */
    inner class SubjectCommentsAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        val activity get() = this@SubjectPostActivity
        /**
         * Comments in display order; pages are appended at the end and new comments are inserted
         * at index 0.
         */
        private val dataList = arrayListOf<CommentsInfo>()

        fun set(sourceList: List<CommentsInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        fun add(sourceList: List<CommentsInfo>) {
            dataList.addAll(sourceList)
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
        }

        /**
         * Shifts every existing row down by one: the comment at 0 moves to 1.
         */
        fun addFirst(source: CommentsInfo) {
            dataList.add(0, source)
            notifyItemInserted(0)
        }

        /** A null replyNum adds one reply; the other values replace what is shown. */
        fun notifyInfo(sourceId: Long, replyNum: Int? = null, praiseNum: Int? = null, isPraise: Boolean? = null) {
            // Looks the comment up by id; an id that is not listed changes nothing.
            val idx = dataList.indexOfFirst { it.id == sourceId }
            if (idx < 0) return
            val item = dataList[idx]
            // With replyNum null, 3 becomes 4; with replyNum 5, it becomes 5 whatever it was
            // before.
            if (replyNum == null) item.replyNum++ else item.replyNum = replyNum
            if (praiseNum != null) item.praiseNum = praiseNum
            if (isPraise != null) item.isPraise = isPraise
            notifyItemChanged(idx)
        }

        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.subject_text_image_comments, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder as ViewHolder).refresh(dataList[position])

        override fun getItemCount(): Int = dataList.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val adapter get() = this@SubjectCommentsAdapter
            /**
             * Set in refresh; the click listeners made once in init read it when tapped, so they
             * act on the comment bound at that moment.
             */
            lateinit var c: CommentsInfo
            private val vAvatar: ImageView = itemView.findViewById(R.id.vAvatar)
            private val vCommentsImage: ImageView = itemView.findViewById(R.id.vCommentsImage)
            private val vDisplayName: TextView = itemView.findViewById(R.id.vDisplayName)
            private val vTime: TextView = itemView.findViewById(R.id.vTime)
            private val vCommentsText: TextView = itemView.findViewById(R.id.vCommentsText)
            private val vCommentsCount: TextView = itemView.findViewById(R.id.vCommentsCount)
            val vPraiseCount: TextView = itemView.findViewById(R.id.vPraiseCount)

            init {
                vAvatar.setOnClickListener(SubjectCommentsAvatarClickListener(vAvatar, this))
                vCommentsCount.setOnClickListener(SubjectReplyClickListener(vCommentsCount, this))
                itemView.setOnClickListener(CommentsInputClickListener(this))
                vPraiseCount.setOnClickListener(CommentPraiseClickListener(this, itemView))
            }

            fun refresh(commentsInfo: CommentsInfo) {
                c = commentsInfo
                c.userObj?.let {
                    it.icon.asImageInto(vAvatar, GlideOptions.Circle, R.drawable.b_gray_e3e3d3_oval)
                    vDisplayName.text = it.displayName()
                }
                vTime.text = c.commentTime.secondsDayTimeInfo("comments")
                vCommentsText.text = c.content
                vCommentsText.visibility = if (c.content.isNullOrEmpty()) View.GONE else View.VISIBLE
                // c.image is resolved by name through EmoticonConverter; EMOT_EMPTY hides the
                // picture view, and any other result is shown as a resource.
                val resId = EmoticonConverter.obtainResIdByName(c.image)
                vCommentsImage.visibility = if (resId == EmoticonConverter.EMOT_EMPTY) View.GONE else View.VISIBLE
                if (resId != EmoticonConverter.EMOT_EMPTY) vCommentsImage.setImageResource(resId)
                vPraiseCount.text = "${c.praiseNum}"
                vPraiseCount.setCompoundDrawablesWithIntrinsicBounds(compatGetDrawable(
                        if (c.isPraise) R.mipmap.subject_praise_pressed else R.mipmap.subject_praise_normal), null, null, null)
                vCommentsCount.text = "共${c.replyNum}条回复>>"
                // With no replies the reply link is hidden; with one or more it shows the count.
                vCommentsCount.visibility = if (c.replyNum == 0) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Holds the activity so that onComplete can count the share on it.
     */
    class QqShareListener(private val activity: SubjectPostActivity) : IUiListener {
        override fun onComplete(response: Any?) {
            logd("qqShareListener onComplete")
            // The QQ callback can arrive after the activity is gone, so the share is reported only
            // while it is alive.
            if (activity.isActivityAlive()) {
                activity.requestShareContent()
            }
        }

        /**
         * Errors and cancels are only logged.
         */
        override fun onError(error: UiError?) {
            logd("qqShareListener onError $error")
        }

        override fun onCancel() {
            logd("qqShareListener onCancel")
        }
    }

    /**
     * Made once per comment holder, with that holder's item view. It reads holder.c at tap time
     * and writes the new flag, icon and count straight into the holder's views, without going
     * through notifyInfo.
     */
    class CommentPraiseClickListener(
        private val holder: SubjectPostActivity.SubjectCommentsAdapter.ViewHolder,
        private val itemView: View
    ) :
        View.OnClickListener {
        /**
         * Toggles this comment's like. Type 2 withdraws and type 1 adds it.
         */
        override fun onClick(v: View) {
            if (holder.c.isPraise) {
                holder
                    .requester()
                    .praiseComments(holder.c.id, 2)
                    .requestSchedulers()
                    .attach(itemView)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        // State changes only here, on success, so a failed request leaves the flag,
                        // icon and count untouched.
                        override fun onSuccess(o: EmptyEntity) {
                            holder.c.isPraise = false
                            val d = compatGetDrawable(R.mipmap.subject_praise_normal)
                            holder.vPraiseCount.setCompoundDrawables(d, null, null, null)
                            // The count is adjusted locally rather than refetched, for example 5
                            // becomes 4.
                            holder.c.praiseNum = holder.c.praiseNum - 1
                            holder.vPraiseCount.text = holder.c.praiseNum.toString()
                        }
                    }
                        .ui(ReqUi().sneaker(holder.adapter.activity, "正在取消点赞", "已取消"))
                    )
            } else {
                holder
                    .requester()
                    .praiseComments(holder.c.id, 1)
                    .requestSchedulers()
                    .attach(itemView)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        override fun onSuccess(o: EmptyEntity) {
                            holder.c.isPraise = true
                            val d = compatGetDrawable(R.mipmap.subject_praise_pressed)
                            holder.vPraiseCount.setCompoundDrawables(d, null, null, null)
                            // Same local adjustment upward, for example 4 becomes 5.
                            holder.c.praiseNum = holder.c.praiseNum + 1
                            holder.vPraiseCount.text = holder.c.praiseNum.toString()
                        }
                    }
                        .ui(ReqUi().sneaker(holder.adapter.activity, "正在点赞", "已点赞"))
                    )
            }
        }
    }
}
