/*
 * Shows all comments on one piece of content in a single RecyclerView. Header and list adapters
 * for a "hot" section and a paged "recent" section sit between an empty-state view and a load-more
 * footer. onCreate reads the content from the intent, builds the adapter chain and runs a combined
 * load that fills both sections at once. Scrolling to the bottom pages the recent list, and
 * pulling to refresh resets paging and reloads both sections. New comments and replies go through
 * an input dialog and update the adapters in place, and bus events push changed counts into both
 * lists.
 */
package com.android.travelorange.business.community

import android.app.Dialog
import com.android.travelorange.activity
import com.android.travelorange.business.guide.GuideDetailActivity
import com.android.travelorange.business.subject.CommentsInputDialog
import com.android.travelorange.business.subject.DismissOnClickListener
import com.android.travelorange.business.subject.EmoticonConverter
import com.android.travelorange.business.subject.OnInputSubmitClickListener
import com.android.travelorange.business.subject.SubjectReplyListActivity
import com.android.travelorange.db.PersonInfo
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.view.AlertDialog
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
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.asImageInto
import com.android.travelorange.compatGetDrawable
import com.android.travelorange.convertDpToPx
import com.android.travelorange.fromJson
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.isLogined
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requester
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.resp.CommentsInfo
import com.android.travelorange.api.resp.ContentInfo
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.ReplyInfo
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.recyclerview.adapter.EmptyAdapter
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter

import `in`.srain.cube.views.ptr.PtrFrameLayout

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import kotlinx.android.synthetic.main.comments_list_activity.*

class CommentsListActivity : BaseActivity() {
    // Parsed in onCreate before any request reads its id; its commentNum is raised locally after
    // each new top-level comment.
    private lateinit var contentInfo: ContentInfo

    // Set from the load-more footer after every load; while true, reaching the bottom starts no
    // further request, and only a pull-to-refresh clears it.
    private var fetchOver = false
    // Offset of the next recent-page request: the recent list's current size when paging, or 0 on
    // refresh, so 20 loaded comments make the next request start at 20.
    private var currentIndex = 0

    // Each section is a header adapter plus a list adapter; a header draws nothing while its count
    // is 0.
    private val commentsHotTipAdapter = CommentsTipAdapter()
    private val commentsHotAdapter = CommentsAdapter()
    private val commentsRecentTipAdapter = CommentsTipAdapter()
    private val commentsRecentAdapter = CommentsAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()
    private val emptyAdapter = EmptyAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comments_list_activity)

        val contentInfoStr = intent.getStringExtra("contentInfo")
        contentInfo = fromJson(contentInfoStr, ContentInfo::class.java)
        layTitle?.title("全部评论")

        // The empty-state view is given the screen height minus 150dp so it fills the space under
        // the title and input bar.
        emptyAdapter.setContentHeight(Const.screenHeight - convertDpToPx(this, 150f))

        // Counts start at 0 so both headers stay hidden until the first response; the type picks
        // the label text later.
        commentsHotTipAdapter.set(0, "hot")
        commentsRecentTipAdapter.set(0, "recent")

        // Adapters are passed in the order the sections should stack: empty view, hot header and
        // list, recent header and list, footer.
        vRecycler.initialAdapter(listOf(
                emptyAdapter,
                commentsHotTipAdapter, commentsHotAdapter, commentsRecentTipAdapter,
                commentsRecentAdapter, loadMoreAdapter
        ))
        // Paging starts at the number of recent comments already held, so hot comments never
        // affect the offset.
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                currentIndex = commentsRecentAdapter.itemCount
                requestQueryCommentsRecentlyList()
            }
        })
        // Paging state is reset before the reload so the bottom listener can page again after the
        // new first page arrives.
        layRefresh.initialPullEvent(Runnable {
            currentIndex = 0
            fetchOver = false
            requestQueryCommentsAllList()
        }, vRecycler)

        vToComments.setOnClickListener(ToCommentsClickListener(this))

        requestQueryCommentsAllList()
    }

    // Loads the hot comments and the first page of recent comments together
    private fun requestQueryCommentsAllList() {
        // zip waits for both requests and runs the combiner once with both responses; an error
        // from either goes to the error handler instead.
        Observable.zip(
                requester().queryCommentsHotList(contentInfo.id).requestSchedulers().attach(this),
                requester().queryCommentsList(0, Const.FETCH_SIZE, contentInfo.id).requestSchedulers().attach(this),
                BiFunction<CommentsInfo, CommentsInfo, String> onNext@{ commentsHotListObj, commentsListObj ->
                    if (!Const.assertRespCode(commentsHotListObj) || !Const.assertRespCode(commentsListObj)) {
                        // If either response code is rejected, neither section is touched and the
                        // returned string is only the value zip requires.
                        return@onNext ""
                    }

                    val commentsHotListObjExtra = commentsHotListObj.extraReal() as CommentsInfo.Wrapper
                    commentsHotTipAdapter.set(commentsHotListObjExtra.count, "hot")
                    commentsHotAdapter.set(commentsHotListObjExtra.commentList)

                    val commentsListObjExtra = commentsListObj.extraReal() as CommentsInfo.Wrapper
                    commentsRecentTipAdapter.set(commentsListObjExtra.count, "recent")
                    commentsRecentAdapter.set(commentsListObjExtra.commentList)

                    // The empty view is shown only when both totals are zero, e.g. 0 hot plus 3
                    // recent keeps it hidden.
                    emptyAdapter.contentVisibility(if ((commentsHotListObjExtra.count + commentsListObjExtra.count) == 0L) View.VISIBLE else View.GONE)

                    // The footer decides from the loaded count and this page's size whether more
                    // pages exist; its answer becomes fetchOver.
                    fetchOver = loadMoreAdapter.hideRefreshing(commentsRecentAdapter.itemCount, commentsListObjExtra.commentList.size)

                    // Ends the pull animation only when this load came from a pull-to-refresh.
                    val refreshLayout = findViewById<PtrFrameLayout>(R.id.layRefresh)
                    if (refreshLayout.isRefreshing) {
                        refreshLayout.refreshComplete()
                    }
                    return@onNext ""
                }
        ).subscribe({ }, {
            // On failure the lists keep their old data and only the refresh animation is stopped.
            it.printStackTrace()
            if (layRefresh.isRefreshing) {
                layRefresh.refreshComplete()
            }
        })
    }

    private fun requestQueryCommentsRecentlyList() {
        // The footer's spinner is shown only when loading beyond the first page.
        loadMoreAdapter.refresh(true)
        loadMoreAdapter.contentVisibility(if (currentIndex == 0) View.GONE else View.VISIBLE)
        // The offset is captured here so the callback decides between replacing and appending from
        // the offset this request used, not from currentIndex at response time.
        val requestIndex = currentIndex

        requester().queryCommentsList(currentIndex, Const.FETCH_SIZE, contentInfo.id)
                .requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<CommentsInfo.Wrapper, CommentsInfo>() {
                    override fun onSuccess(o: CommentsInfo.Wrapper) {
                        // Offset 0 means a fresh first page, which replaces the list; any other
                        // offset appends.
                        if (requestIndex == 0) {
                            commentsRecentAdapter.set(o.commentList)
                        } else {
                            commentsRecentAdapter.add(o.commentList)
                        }

                        fetchOver = loadMoreAdapter.hideRefreshing(commentsRecentAdapter.itemCount, o.commentList.size)
                    }
                }.ui(ReqUi().pull(layRefresh)))
    }

    // A null targetId posts a top-level comment on the content; otherwise it posts a reply to the
    // comment with that id.
    fun requestCreateComments(text: String?, pic: String?, targetId: Long?) {
        if (targetId == null) {
            requester().createComments(contentInfo.id, text ?: "", pic ?: "")
                    .requestSchedulers().attach(this)
                    .subscribe(object : SimpleObserver<CommentsInfo.Wrapper, CommentsInfo>() {
                        override fun onSuccess(o: CommentsInfo.Wrapper) {
                            // Builds the new comment locally from the returned id and the
                            // submitted text and image, with the time in seconds and the current
                            // user, so it appears at the top without reloading.
                            val newComment = CommentsInfo().apply {
                                id = o.commentId
                                image = pic
                                content = text
                                commentTime = System.currentTimeMillis() / 1000
                                userObj = App.get().currentUser
                            }

                            commentsRecentAdapter.addFirst(newComment)
                            // The recent header count and the content's comment count each go up
                            // by one to match the inserted row.
                            commentsRecentTipAdapter.add()
                            contentInfo.commentNum += 1
                            layTitle?.title("全部评论")
                        }
                    }.ui(ReqUi().sneaker(this, "正在评论", "已评论")))
        } else {
            requester().createSubComments(1, targetId, text ?: "", pic ?: "")
                    .requestSchedulers().attach(this)
                    .subscribe(object : SimpleObserver<ReplyInfo.Wrapper, ReplyInfo>() {
                        override fun onSuccess(o: ReplyInfo.Wrapper) {
                            // notifyInfo with no counts adds one to replyNum in whichever list
                            // holds the target; both lists are updated because a comment can
                            // appear in hot and recent.
                            commentsRecentAdapter.notifyInfo(targetId)
                            commentsHotAdapter.notifyInfo(targetId)
                        }
                    }.ui(ReqUi().sneaker(this, "正在回复", "已回复")))
        }
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        // Other screens report a changed comment through the bus; its reply and praise values
        // overwrite the copies held in both lists.
        if (event.act == Bus.COMMENTS_INFO_CHANGED) {
            var c = event.obj as CommentsInfo
            commentsRecentAdapter.notifyInfo(c.id, c.replyNum, c.praiseNum, c.isPraise)
            commentsHotAdapter.notifyInfo(c.id, c.replyNum, c.praiseNum, c.isPraise)
        }
    }

    // Holds its own copy of comments for one section; every change goes through set, add, addFirst
    // or notifyInfo, which also send the matching RecyclerView notification.
    inner class CommentsAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val dataList = ArrayList<CommentsInfo>()
        val layoutHelper = LinearLayoutHelper()

        fun set(sourceList: List<CommentsInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        fun addFirst(source: CommentsInfo) {
            dataList.add(0, source)
            notifyItemInserted(0)
        }

        /**
         * The inserted range starts at the old size, e.g. 20 held plus 10 new notifies 10 items
         * from position 20.
         */
        fun add(sourceList: List<CommentsInfo>) {
            dataList.addAll(sourceList)
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
        }

        // A null replyNum counts one new reply
        fun notifyInfo(sourceId: Long, replyNum: Int? = null, praiseNum: Int? = null, isPraise: Boolean? = null) {
            // An id not in this list is ignored, which is expected because the same update is sent
            // to both lists.
            val find = dataList.find { it.id == sourceId }
            find ?: return

            val idx = dataList.indexOf(find)
            if (idx >= 0) {
                if (replyNum == null) {
                    find.replyNum += 1
                } else {
                    find.replyNum = replyNum
                }
                // Null praise values leave the stored ones unchanged; only the changed row is
                // rebound.
                if (praiseNum != null) {
                    find.praiseNum = praiseNum
                }
                if (isPraise != null) {
                    find.isPraise = isPraise
                }
                notifyItemChanged(idx)
            }
        }

        override fun onCreateLayoutHelper(): LayoutHelper = layoutHelper

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.community_text_image_comments, parent, false)
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val holderExtra = holder as ViewHolder
            val o = dataList[position]
            holderExtra.refresh(o, position)
        }

        override fun getItemCount(): Int = dataList.size

        /**
         * c and pos are replaced on every bind, and the click listeners read c at click time, so a
         * recycled holder always acts on the comment it currently shows.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            lateinit var c: CommentsInfo

            private val vAvatar = itemView.findViewById<ImageView>(R.id.vAvatar)
            private val vCommentsImage = itemView.findViewById<ImageView>(R.id.vCommentsImage)
            private val vDisplayName = itemView.findViewById<TextView>(R.id.vDisplayName)
            private val vTime = itemView.findViewById<TextView>(R.id.vTime)
            private val vCommentsText = itemView.findViewById<TextView>(R.id.vCommentsText)
            private val vCommentsCount = itemView.findViewById<TextView>(R.id.vCommentsCount)
            internal val vPraiseCount = itemView.findViewById<TextView>(R.id.vPraiseCount)

            var pos = -1

            init {
                vAvatar.setOnClickListener(AvatarClickListener(vAvatar, this))
                vCommentsCount.setOnClickListener(CommentsCountClickListener(vCommentsCount, this))
                itemView.setOnClickListener(ItemClickListener(itemView, this))

                // Praise toggles and needs a logged-in user: an already-praised comment sends 2
                // and becomes unpraised on success, otherwise 1 praises it; flag, icon and count
                // change only after the request succeeds.
                vPraiseCount.setOnClickListener {
                    if (this@CommentsListActivity.isLogined()) {
                        if (c.isPraise) {
                            requester().praiseComments(c.id, 2)
                                    .requestSchedulers().attach(itemView)
                                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                        override fun onSuccess(o: EmptyEntity) {
                                            c.isPraise = false
                                            val d = compatGetDrawable(R.mipmap.community_praise_normal)
                                            vPraiseCount.setCompoundDrawables(d, null, null, null)
                                            c.praiseNum -= 1
                                            vPraiseCount.text = c.praiseNum.toString()
                                        }
                                    }.ui(ReqUi().sneaker(this@CommentsListActivity, "正在取消点赞", "已取消")))
                        } else {
                            requester().praiseComments(c.id, 1)
                                    .requestSchedulers().attach(itemView)
                                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                        override fun onSuccess(o: EmptyEntity) {
                                            c.isPraise = true
                                            val d = compatGetDrawable(R.mipmap.community_praise_pressed)
                                            vPraiseCount.setCompoundDrawables(d, null, null, null)
                                            c.praiseNum += 1
                                            vPraiseCount.text = c.praiseNum.toString()
                                        }
                                    }.ui(ReqUi().sneaker(this@CommentsListActivity, "正在点赞", "已点赞")))
                        }
                    }
                }
            }

            fun refresh(commentsInfo: CommentsInfo, position: Int) {
                c = commentsInfo
                pos = position

                c.userObj?.let {
                    it.icon.asImageInto(vAvatar, GlideOptions.Circle, R.drawable.b_gray_e3e3e3_oval)
                    vDisplayName.text = it.displayName()
                }
                // commentTime is in seconds, matching the value written for locally created
                // comments.
                vTime.text = c.commentTime.secondsDayTimeInfo("comments")
                vCommentsText.text = c.content
                // Text is hidden when content is null or empty, because a null content makes the
                // comparison with false true.
                vCommentsText.visibility = if (c.content?.isEmpty() != false) View.GONE else View.VISIBLE

                // image holds an emoticon name that is resolved to a bundled resource; the
                // EMOT_EMPTY result hides the image view.
                val iconId = EmoticonConverter.obtainResIdByName(c.image)
                if (iconId == EmoticonConverter.EMOT_EMPTY) {
                    vCommentsImage.visibility = View.GONE
                } else {
                    vCommentsImage.visibility = View.VISIBLE
                    vCommentsImage.setImageResource(iconId)
                }

                vPraiseCount.text = c.praiseNum.toString()

                val d = compatGetDrawable(if (c.isPraise) {
                    R.mipmap.community_praise_pressed
                } else {
                    R.mipmap.community_praise_normal
                })
                vPraiseCount.setCompoundDrawables(d, null, null, null)

                // The reply link is shown only when there is at least one reply.
                vCommentsCount.text = "共${c.replyNum}条回复>>"
                vCommentsCount.visibility = if (c.replyNum == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }
    }

    // Shows a single header row with a section label and total count, or no row while the count is
    // 0.
    inner class CommentsTipAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private var t = 0L
        private var type: String? = null

        val layoutHelper = LinearLayoutHelper()

        fun set(count: Long, typeValue: String) {
            type = typeValue
            t = count
            notifyDataSetChanged()
        }

        /**
         * Raises the shown total by one by default, as when a new comment is posted.
         */
        fun add(offset: Long = 1) {
            t += offset
            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper = layoutHelper

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.community_text_image_comments_tip, parent, false)
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val holderExtra = holder as ViewHolder
            holderExtra.refresh()
        }

        override fun getItemCount(): Int = if (t == 0L) {
            0
        } else {
            1
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vCommentsTip = itemView.findViewById<TextView>(R.id.vCommentsTip)

            /**
             * The type set with the count picks the label; an unknown type leaves the header text
             * empty.
             */
            fun refresh() {
                when (type) {
                    "hot" -> vCommentsTip.text = "热门评论($t)"
                    "recent" -> vCommentsTip.text = "最新评论($t)"
                    else -> vCommentsTip.text = ""
                }
            }
        }
    }

    // The listeners of this screen (the copies in business.subject take that package's screens).

    /** Opens the input for a new comment on the content. */
    class ToCommentsClickListener(private val activity: CommentsListActivity) : View.OnClickListener {
        /**
         * Passing no target id makes the dialog post a top-level comment.
         */
        override fun onClick(v: View) = activity.openCommentsInput(null, null)
    }

    /** A tap on a comment answers it. */
    class ItemClickListener(private val itemView: View, private val holder: CommentsAdapter.ViewHolder) : View.OnClickListener {
        /**
         * The tapped comment's id and author name become the reply target; the view's context must
         * be this activity for the cast to hold.
         */
        override fun onClick(v: View) = (itemView.activity() as CommentsListActivity).openCommentsInput(holder.c.id, holder.c.userObj?.displayName())
    }

    /** The reply count opens the comment's replies. */
    class CommentsCountClickListener(private val view: TextView, private val holder: CommentsAdapter.ViewHolder) : View.OnClickListener {
        /**
         * The reply screen receives the whole comment as JSON under "commentsInfo".
         */
        override fun onClick(v: View) = view.startActivity(SubjectReplyListActivity::class.java, mapOf("commentsInfo" to view.toJson(holder.c)))
    }

    /** A guide's avatar opens their page; a guide found dishonest shows a notice instead. */
    class AvatarClickListener(private val view: ImageView, private val holder: CommentsAdapter.ViewHolder) : View.OnClickListener {
        /**
         * Taps on a comment without a user or from a non-guide do nothing; only isDishonesty equal
         * to 1 shows the notice.
         */
        override fun onClick(v: View) {
            val user = holder.c.userObj ?: return
            if (PersonInfo.USER_TYPE_GUIDE != user.userType) return
            if (user.isDishonesty == 1) {
                AlertDialog.Builder(view.context).setMessage("这个导游已经失信，为避免更多用户被欺骗，我们将不再公开这个导游的信息！")
                        .setPositiveButton("好的", DismissOnClickListener).create().show()
            } else {
                view.startActivity(GuideDetailActivity::class.java, mapOf("guideId" to "${user.userId}"))
            }
        }
    }

    // A given targetId makes the dialog a reply to that comment, labelled with displayName. On
    // submit the dialog is closed first, then the dialog's own targetId decides between comment
    // and reply.
    internal fun openCommentsInput(targetId: Long?, displayName: String?) {
        val builder = CommentsInputDialog.Builder(this)
        if (targetId != null) builder.setTargetId(targetId, displayName)
        builder.setListener(object : OnInputSubmitClickListener {
            override fun onInputSubmitClick(dialog: Dialog, content: String?, image: String?, targetId: Long?, displayName: String?) {
                dialog.dismiss()
                requestCreateComments(content, image, targetId)
            }
        }).create().show()
    }
}
