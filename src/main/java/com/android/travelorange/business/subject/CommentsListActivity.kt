/*
 * Shows every comment on one content item, passed in as JSON, in a single RecyclerView that a
 * vlayout DelegateAdapter builds from stacked sub-adapters: an empty-state view, a header and list
 * for hot comments, a header and list for recent comments, and a load-more footer. The first load
 * and each pull-to-refresh zip the hot list with the first page of recent comments. Scrolling to
 * the bottom then pages in more recent comments, using the recent adapter's item count as the
 * offset, until a short page sets fetchOver. New comments, replies, praise toggles and bus events
 * update adapter items in place rather than reloading. currentIndex and fetchOver are the paging
 * state shared by the refresh handler, the scroll listener and the two request methods.
 */
package com.android.travelorange.business.subject

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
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
import com.android.travelorange.business.guide.GuideDetailActivity
import com.android.travelorange.compatGetDrawable
import com.android.travelorange.convertDpToPx
import com.android.travelorange.db.PersonInfo
import com.android.travelorange.fromJson
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.AlertDialog
import com.android.travelorange.view.recyclerview.ScrollHelper
import com.android.travelorange.view.recyclerview.adapter.EmptyAdapter
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import jp.wasabeef.recyclerview.animators.FadeInAnimator

class CommentsListActivity: BaseActivity() {

    /**
     * Deserialized from the "contentInfo" extra in onCreate; its id scopes every list and create
     * request, and its commentNum is bumped locally after a post succeeds.
     */
    private lateinit var contentInfo: ContentInfo

    private lateinit var virtualLayoutManager: VirtualLayoutManager
    private lateinit var delegateAdapter: DelegateAdapter
    private lateinit var emptyAdapter: EmptyAdapter
    private lateinit var loadMoreAdapter: LoadMoreAdapter

    private lateinit var subjectCommentsHotTipAdapter: SubjectCommentsTipAdapter
    private lateinit var subjectCommentsHotAdapter: SubjectCommentsAdapter

    private lateinit var subjectCommentsRecentTipAdapter: SubjectCommentsTipAdapter
    private lateinit var subjectCommentsRecentAdapter: SubjectCommentsAdapter

    /**
     * Offset passed to queryCommentsList: 0 asks for the first page, any other value is the number
     * of recent comments already held.
     */
    private var currentIndex: Int = 0
    /**
     * Set once a page comes back shorter than FETCH_SIZE; it stops bottom-scroll loading until
     * pull-to-refresh clears it.
     */
    private var fetchOver: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comments_list_activity)

        contentInfo = fromJson(intent.getStringExtra("contentInfo"), ContentInfo::class.java)

        layTitle?.title("全部评论")

        findViewById<RecyclerView>(R.id.vRecycler).also {
            it.itemAnimator = FadeInAnimator()
        }.apply recycler@{
            virtualLayoutManager = VirtualLayoutManager(this.context)
            layoutManager = virtualLayoutManager

            delegateAdapter = DelegateAdapter(virtualLayoutManager)
            adapter = delegateAdapter

            // The empty view is given the screen height minus 150dp converted to pixels, so it
            // fills the list area when there is nothing to show.
            emptyAdapter = EmptyAdapter().apply {
                setContentHeight(Const.screenHeight - convertDpToPx(this@recycler, 150f))
            }
            // The order of addAdapter calls fixes the on-screen order: empty view, hot header, hot
            // list, recent header, recent list, footer.
            delegateAdapter.addAdapter(emptyAdapter)

            // A tip adapter whose count is 0 reports no items, so both headers stay hidden until a
            // load supplies a nonzero count.
            subjectCommentsHotTipAdapter = SubjectCommentsTipAdapter().apply {
                set(0, "hot")
            }
            delegateAdapter.addAdapter(subjectCommentsHotTipAdapter)

            subjectCommentsHotAdapter = SubjectCommentsAdapter()
            delegateAdapter.addAdapter(subjectCommentsHotAdapter)

            subjectCommentsRecentTipAdapter = SubjectCommentsTipAdapter().apply {
                set(0, "recent")
            }
            delegateAdapter.addAdapter(subjectCommentsRecentTipAdapter)

            subjectCommentsRecentAdapter = SubjectCommentsAdapter()
            delegateAdapter.addAdapter(subjectCommentsRecentAdapter)

            loadMoreAdapter = LoadMoreAdapter()
            delegateAdapter.addAdapter(loadMoreAdapter)

            delegateAdapter.notifyDataSetChanged()
        }

        findViewById<PtrFrameLayout>(R.id.layRefresh).apply {
            // 配置下拉刷新
            PtrHeaderHelper.initDefault(this.context, this)
            this.setPtrHandler(object : PtrHandler {
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    // Paging state is reset before reloading, so the next bottom scroll continues
                    // after the freshly loaded first page instead of the old offset.
                    currentIndex = 0
                    fetchOver = false
                    requestQueryCommentsAllList()
                }

                override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                    // Tests the RecyclerView itself rather than the passed content view, so a pull
                    // only starts a refresh when the list is scrolled to its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, this@CommentsListActivity.findViewById<RecyclerView>(R.id.vRecycler), header)
                }
            })
        }

        ScrollHelper.init(findViewById(R.id.vRecycler), virtualLayoutManager, object : ScrollHelper.OnScrollStateChangedListener {
            override fun onScrollToBottom() {
                if (fetchOver) return

                // The offset is the number of recent rows already held, including any inserted
                // locally by addFirst; for example, 20 loaded rows with FETCH_SIZE 20 request the
                // page starting at 20.
                currentIndex = subjectCommentsRecentAdapter.itemCount

                requestQueryCommentsRecentlyList()
            }
        })

        // Unlike the row click in ViewHolder, this dialog is built without setTargetId;
        // requestCreateComments posts a top-level comment when the reported targetId is null.
        findViewById<TextView>(R.id.vToComments).setOnClickListener {
            CommentsInputDialog.Builder(this).setListener(object : OnInputSubmitClickListener {
                override fun onInputSubmitClick(dialog: Dialog, content: String?, image: String?, targetId: Long?, displayName: String?) {
                    dialog.dismiss()

                    requestCreateComments(content, image, targetId)
                }
            }).create().show()
        }

        requestQueryCommentsAllList()
    }

    /**
     * Zips the hot list with the first recent page so both lists, both headers, the empty view and
     * the footer change together in one callback. The BiFunction does all the UI work, and its
     * empty-string result is discarded. If either response fails assertRespCode, the adapters keep
     * their old data, but the refresh indicator is still stopped. The error path only stops the
     * indicator.
     */
    private fun requestQueryCommentsAllList() {
        Observable.zip(
                requester(this).queryCommentsHotList(contentInfo.id).requestSchedulers().attach(this),
                requester(this).queryCommentsList(0, Const.FETCH_SIZE, contentInfo.id).requestSchedulers().attach(this),

                BiFunction<CommentsInfo, CommentsInfo, String> { commentsHotListObj, commentsListObj ->
                    if (Const.assertRespCode(this, commentsHotListObj) && Const.assertRespCode(this, commentsListObj)) {
                        val hotWrapper = commentsHotListObj.extraReal() as CommentsInfo.Wrapper
                        hotWrapper.apply {
                            subjectCommentsHotTipAdapter.set(this.count, "hot")
                            subjectCommentsHotAdapter.set(this.commentList)
                        }

                        (commentsListObj.extraReal() as CommentsInfo.Wrapper).apply {
                            subjectCommentsRecentTipAdapter.set(this.count, "recent")
                            subjectCommentsRecentAdapter.set(this.commentList)

                            // The empty view shows only when hot and recent counts sum to zero: 0
                            // hot plus 0 recent shows it, while 2 hot plus 0 recent hides it.
                            emptyAdapter.contentVisibility(if ((hotWrapper.count + this.count) == 0L) View.VISIBLE else View.GONE)

                            // The footer is hidden when the first page already holds fewer than
                            // FETCH_SIZE rows, because no further page can exist.
                            loadMoreAdapter.contentVisibility(if (subjectCommentsRecentAdapter.itemCount < Const.FETCH_SIZE) View.GONE else View.VISIBLE)

                            if (this.commentList.size < Const.FETCH_SIZE) {
                                fetchOver = true
                                loadMoreAdapter.refresh(false)
                            }
                        }
                    }

                    // The indicator is ended only if it is running, since the load started from
                    // onCreate is not triggered by a pull.
                    findViewById<PtrFrameLayout>(R.id.layRefresh).apply {
                        if (this.isRefreshing) {
                            this.refreshComplete()
                        }
                    }

                    ""
                }
        ).subscribe({}, {
            findViewById<PtrFrameLayout>(R.id.layRefresh).apply {
                if (this.isRefreshing) {
                    this.refreshComplete()
                }
            }
        })
    }

    /**
     * Loads one recent page at currentIndex. requestIndex captures the offset at call time, so the
     * response knows whether to replace the list (first page) or append to it, even if
     * currentIndex changes before the reply arrives.
     */
    private fun requestQueryCommentsRecentlyList() {
        loadMoreAdapter.refresh(true)
        // While a page loads, the footer shows only for later pages; on a first page the header
        // and list area stand alone.
        loadMoreAdapter.contentVisibility(if (currentIndex == 0) View.GONE else View.VISIBLE)
        val requestIndex = currentIndex

        requester(this).queryCommentsList(currentIndex, Const.FETCH_SIZE, contentInfo.id).requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<CommentsInfo.Wrapper, CommentsInfo>() {
                    override fun onSuccess(o: CommentsInfo.Wrapper) {
                        // Offset 0 replaces the rows; any other offset appends them after the rows
                        // already held.
                        if (requestIndex == 0) {
                            subjectCommentsRecentAdapter.set(o.commentList)
                        } else {
                            subjectCommentsRecentAdapter.add(o.commentList)
                        }

                        loadMoreAdapter.contentVisibility(if (subjectCommentsRecentAdapter.itemCount < Const.FETCH_SIZE) View.GONE else View.VISIBLE)

                        // A page shorter than FETCH_SIZE is the last one. For example, 7 rows
                        // returned with FETCH_SIZE 20 sets fetchOver, so further bottom scrolls
                        // return early.
                        if (o.commentList.size < Const.FETCH_SIZE) {
                            fetchOver = true
                            loadMoreAdapter.refresh(false)
                        }
                    }
                }.ui(ReqUi().pull(findViewById<PtrFrameLayout>(R.id.layRefresh)).sneakerError()))
    }

    /**
     * With a null targetId it posts a top-level comment on contentInfo. Otherwise it posts a
     * reply, with replyType 1, to the comment with that id. Null text or picture is sent as an
     * empty string.
     */
    fun requestCreateComments(text: String?, pic: String?, targetId: Long?) {
        if(targetId == null) {
            requester(this).createComments(
                    contentId = contentInfo.id,
                    content = text ?: "",
                    image = pic ?: ""
            ).requestSchedulers().attach(this).subscribe(object : SimpleObserver<CommentsInfo.Wrapper, CommentsInfo>() {
                override fun onSuccess(o: CommentsInfo.Wrapper) {
                    // Builds the new row locally from the returned commentId and the submitted
                    // input, with commentTime in seconds to match the other rows and the current
                    // user as author, and puts it at the top of the recent list without a reload.
                    subjectCommentsRecentAdapter.addFirst(CommentsInfo().apply {
                        this.id = o.commentId
                        this.image = pic
                        this.content = text
                        this.commentTime = System.currentTimeMillis() / 1000
                        this.userObj = App.get().currentUser
                    })

                    // Raises the recent header count by one; if it was 0, the header appears
                    // because its itemCount goes from 0 to 1.
                    subjectCommentsRecentTipAdapter.add()

                    // Only the in-memory ContentInfo is changed; nothing here sends the new count
                    // anywhere.
                    contentInfo.commentNum += 1

                    layTitle?.title("全部评论")
                }
            }.ui(ReqUi().sneaker(this, "正在评论", "已评论"))
            )
        } else {
            requester(this).createSubComments(
                    id = targetId,
                    replyType = 1,
                    content = text ?: "",
                    image = pic ?: ""
            ).requestSchedulers().attach(this).subscribe(object : SimpleObserver<ReplyInfo.Wrapper, ReplyInfo>() {
                override fun onSuccess(o: ReplyInfo.Wrapper) {
                    // notifyInfo with no counts adds one to replyNum. It is called on both lists
                    // because the target comment may appear in the hot list, the recent list or
                    // both; a list without that id is left unchanged.
                    subjectCommentsRecentAdapter.notifyInfo(targetId)
                    subjectCommentsHotAdapter.notifyInfo(targetId)
                }
            }.ui(ReqUi().sneaker(this, "正在回复", "已回复"))
            )
        }
    }

    /**
     * The event carries an updated CommentsInfo. Its replyNum, praiseNum and isPraise are copied
     * onto the matching row in both lists. Because replyNum is passed non-null, it replaces the
     * stored value rather than incrementing it.
     */
    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        if (event.act == Bus.COMMENTS_INFO_CHANGED) {
            (event.obj as CommentsInfo).apply {
                subjectCommentsRecentAdapter.notifyInfo(this.id, this.replyNum, this.praiseNum, this.isPraise)

                subjectCommentsHotAdapter.notifyInfo(this.id, this.replyNum, this.praiseNum, this.isPraise)
            }
        }
    }

    /**
     * Holds one list of CommentsInfo for the hot or recent section. set replaces the list,
     * addFirst prepends, add appends, and notifyInfo edits one row; each sends the matching
     * RecyclerView change notification.
     */
    inner class SubjectCommentsAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        val layoutHelper = LinearLayoutHelper()
        private val dataList = arrayListOf<CommentsInfo>()

        fun set(sourceList: List<CommentsInfo>) {
            dataList.clear()

            dataList.addAll(sourceList)

            notifyDataSetChanged()
        }

        fun addFirst(source: CommentsInfo) {
            dataList.add(0, source)

            notifyItemInserted(0)
        }

        fun add(sourceList: List<CommentsInfo>) {
            dataList.addAll(sourceList)

            // The inserted range starts at the old size: 20 existing rows plus 10 new ones give
            // size 30, so 10 rows are inserted at position 20.
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
        }

        /**
         * Edits the first row whose id matches; with no match, nothing happens. A null replyNum
         * means one more reply, so 3 becomes 4. The praise arguments overwrite the row only when
         * they are supplied.
         */
        fun notifyInfo(sourceId: Long, replyNum: Int ?= null, praiseNum: Int ?= null, isPraise: Boolean ?= null) {
            dataList.firstOrNull { sourceId == it.id }
                    ?.apply {
                        val index = dataList.indexOf(this)
                        if(index >= 0) {
                            if(replyNum == null) {
                                this.replyNum = this.replyNum + 1
                            } else {
                                this.replyNum = replyNum
                            }

                            if(praiseNum != null) {
                                this.praiseNum = praiseNum
                            }

                            if(isPraise != null) {
                                this.isPraise = isPraise
                            }

                            notifyItemChanged(index)
                        }
                    }
        }

        override fun onCreateLayoutHelper(): LayoutHelper = layoutHelper

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.subject_text_image_comments, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(dataList[position], position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * Listeners are attached once, when the holder is created, and read c when clicked, so
         * they act on whichever comment refresh bound last.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vAvatar = (itemView.findViewById<ImageView>(R.id.vAvatar)).apply avatar@{
                this.setOnClickListener {
                    // Only guide users react to an avatar tap. An isDishonesty value that is null
                    // or not 1 opens GuideDetailActivity with the userId as a string; a value of 1
                    // shows an alert instead. Other user types do nothing.
                    c.userObj?.apply {
                        if(PersonInfo.USER_TYPE_GUIDE == userType) {
                            if (isDishonesty == null || isDishonesty != 1) {
                                this@avatar.startActivity(GuideDetailActivity::class.java, mapOf("guideId" to userId.toString()))
                            } else {
                                AlertDialog.Builder(this@avatar.context).setMessage("这个导游已经失信，为避免更多用户被欺骗，我们将不再公开这个导游的信息！").setPositiveButton("好的") { dialog, _ -> dialog.dismiss() }.create().show()
                            }
                        }
                    }
                }
            }
            private val vCommentsImage = itemView.findViewById<ImageView>(R.id.vCommentsImage)

            private val vDisplayName = itemView.findViewById<TextView>(R.id.vDisplayName)
            private val vTime = itemView.findViewById<TextView>(R.id.vTime)
            private val vCommentsText = itemView.findViewById<TextView>(R.id.vCommentsText)
            private val vCommentsCount = (itemView.findViewById<TextView>(R.id.vCommentsCount)).apply {
                this.setOnClickListener {
                    // Opens SubjectReplyListActivity with the bound comment serialized to JSON
                    // under the "commentsInfo" key.
                    this.startActivity(SubjectReplyListActivity::class.java, mapOf("commentsInfo" to this.toJson(c)))
                }
            }

            val vPraiseCount = itemView.findViewById<TextView>(R.id.vPraiseCount)

            lateinit var c: CommentsInfo
            var pos = -1

            init {
                // Tapping a row opens the input dialog aimed at this comment's id and its author's
                // display name, so the submit becomes a reply through requestCreateComments.
                itemView.setOnClickListener {
                    CommentsInputDialog.Builder(this@CommentsListActivity).setTargetId(c.id, c.userObj?.displayName()).setListener(object : OnInputSubmitClickListener {
                        override fun onInputSubmitClick(dialog: Dialog, content: String?, image: String?, targetId: Long?, displayName: String?) {
                            dialog.dismiss()

                            requestCreateComments(content, image, targetId)
                        }
                    }).create().show()
                }

                // 点赞
                vPraiseCount.setOnClickListener {
                    // Sends 2 when the comment is already praised and 1 otherwise. The flag, icon
                    // and count change only in onSuccess, after the server accepts: a praised row
                    // showing 5 drops to 4 with the normal icon.
                    if(c.isPraise) {
                        requester(this@ViewHolder).praiseComments(c.id, 2).requestSchedulers().attach(itemView).subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                            override fun onSuccess(o: EmptyEntity) {
                                c.isPraise = false

                                vPraiseCount.setCompoundDrawables(this.compatGetDrawable(R.mipmap.subject_praise_normal), null, null, null)

                                c.praiseNum -= 1
                                vPraiseCount.text = c.praiseNum.toString()
                            }
                        }.ui(ReqUi().sneaker(this@CommentsListActivity, "正在取消点赞", "已取消")))
                    } else {
                        requester(this@ViewHolder).praiseComments(c.id, 1).requestSchedulers().attach(itemView).subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                            override fun onSuccess(o: EmptyEntity) {
                                c.isPraise = true

                                vPraiseCount.setCompoundDrawables(this.compatGetDrawable(R.mipmap.subject_praise_pressed), null, null, null)

                                c.praiseNum += 1
                                vPraiseCount.text = c.praiseNum.toString()
                            }
                        }.ui(ReqUi().sneaker(this@CommentsListActivity, "正在点赞", "已点赞")))
                    }
                }
            }

            @SuppressLint("SetTextI18n")
            fun refresh(commentsInfo: CommentsInfo, position: Int) {
                // c and pos are stored first because the click listeners read c.
                c = commentsInfo
                pos = position

                // The avatar and display name are set only when userObj is present.
                c.userObj?.apply {
                    this.icon.asImageInto(vAvatar, GlideOptions.Circle, R.drawable.b_gray_e3e3d3_oval)

                    vDisplayName.text = this.displayName()
                }

                vTime.text = c.commentTime.secondsDayTimeInfo("comments")

                vCommentsText.text = c.content
                // isEmpty() == false holds only for non-null, non-empty content, so both null and
                // "" hide the text.
                vCommentsText.visibility = if(c.content?.isEmpty() == false) View.VISIBLE else View.GONE

                // c.image goes to EmoticonConverter.obtainResIdByName. An EMOT_EMPTY result hides
                // the image view; any other result is shown as a drawable resource.
                val emotIdInt = EmoticonConverter.obtainResIdByName(c.image)
                if(emotIdInt == EmoticonConverter.EMOT_EMPTY) {
                    vCommentsImage.visibility = View.GONE
                } else {
                    vCommentsImage.visibility = View.VISIBLE
                    vCommentsImage.setImageResource(emotIdInt)
                }

                vPraiseCount.text = c.praiseNum.toString()
                vPraiseCount.setCompoundDrawables(this.compatGetDrawable(if(c.isPraise) R.mipmap.subject_praise_pressed else R.mipmap.subject_praise_normal), null, null, null)

                vCommentsCount.text = "共" + c.replyNum + "条回复>>"
                // The reply link is hidden when there are no replies, for example replyNum 0; with
                // 4 it reads as four replies.
                vCommentsCount.visibility = if(c.replyNum == 0) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * A single header row that shows the section count t with a label picked by type. set replaces
     * both values, add raises the count, and either change redraws the row.
     */
    inner class SubjectCommentsTipAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        val layoutHelper = LinearLayoutHelper()
        private var t: Long = 0
        private var type: String ?= null

        fun set(count: Long, typeValue: String) {
            type = typeValue

            t = count

            notifyDataSetChanged()
        }

        fun add(offset: Long = 1) {
            t += offset
            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper = layoutHelper

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.subject_text_image_comments_tip, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh()
        }

        /**
         * Reports one row for any nonzero count and none for 0, so a section with no comments has
         * no header.
         */
        override fun getItemCount(): Int = if(t == 0L) 0 else 1

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vCommentsTip = itemView.findViewById<TextView>(R.id.vCommentsTip)

            fun refresh() {
                // "hot" and "recent" select the label; any other type, including the initial null,
                // gives empty text.
                when(type) {
                    "hot" -> {
                        vCommentsTip.text = "热门评论($t)"
                    }
                    "recent" -> {
                        vCommentsTip.text = "最新评论($t)"
                    }
                    else -> {
                        vCommentsTip.text = ""
                    }
                }
            }
        }
    }
}
