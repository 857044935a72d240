/*
 * Shows one comment followed by its replies, and lets the user page through, re-sort and refresh
 * the replies, post new replies, and toggle praise on the comment or on a reply. onCreate parses
 * the comment from the "commentsInfo" intent extra. It then stacks five DelegateAdapter sections
 * in a fixed order: the comment, the sort header, the empty view, the reply list and the load-more
 * footer. Pull-to-refresh, reaching the bottom and a sort switch each set currentIndex and
 * fetchOver and then call requestQuerySubCommentsList, which applies only the newest response
 * through requestSeq. A posted reply is inserted locally at the top once the server accepts it,
 * commentsInfo.replyNum and the title are bumped, and the change is broadcast with postEvent.
 */
package com.android.travelorange.business.subject

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requester
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.resp.CommentsInfo
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.ReplyInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.business.guide.GuideDetailActivity
import com.android.travelorange.compatGetDrawable
import com.android.travelorange.db.PersonInfo
import com.android.travelorange.fromJson
import com.android.travelorange.postEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.AlertDialog
import com.android.travelorange.view.SheetDialog
import com.android.travelorange.view.recyclerview.ScrollHelper
import com.android.travelorange.view.recyclerview.adapter.EmptyAdapter
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import jp.wasabeef.recyclerview.animators.FadeInAnimator

/**
 * Activity whose paging state lives in the fields below and is shared by the refresh handler, the
 * scroll listener, the sort header and the query method.
 */
class SubjectReplyListActivity : BaseActivity() {

    /**
     * Offset sent with the next reply query. 0 means the response replaces the list; any other
     * value appends to it. Before a bottom-of-list load it is set to the number of replies already
     * shown, so with 20 replies on screen the next query starts at offset 20.
     */
    private var currentIndex = 0
    /**
     * Set once a page comes back shorter than Const.FETCH_SIZE. While it is true, reaching the
     * bottom sends no query. Refresh and sort switch clear it.
     */
    private var fetchOver = false
    /**
     * Sort mode sent with each query and shown by the header. The header menu writes 1 or 2; the
     * header hides its tip for any other value.
     */
    private var currentSortType = 1
    /**
     * Increases with every reply query; only the result of the latest query is applied.
     */
    private var requestSeq = 0


    /**
     * The parent comment, parsed in onCreate. Its id scopes every reply query and every
     * first-level reply, and its replyNum feeds the title. As a lateinit field it must not be read
     * before onCreate assigns it.
     */
    private lateinit var commentsInfo: CommentsInfo

    private lateinit var delegateAdapter: DelegateAdapter
    private lateinit var virtualLayoutManager: VirtualLayoutManager

    /**
     * These sections are added to delegateAdapter in this order, and that order is their order on
     * screen.
     */
    private lateinit var singleCommentsAdapter: CommentsAdapter
    private lateinit var subCommentsTypeAdapter: SubCommentsTypeAdapter
    private lateinit var emptyAdapter: EmptyAdapter
    private lateinit var subCommentsAdapter: SubCommentsAdapter
    private lateinit var loadMoreAdapter: LoadMoreAdapter

    /**
     * Builds the stacked list, wires refresh, paging, posting and sort switching, shows the parent
     * comment and starts the first page load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.reply_list_activity)

        // The caller must pass the comment as a JSON string under the "commentsInfo" key.
        val jsonStr = intent.getStringExtra("commentsInfo")
        commentsInfo = fromJson(jsonStr, CommentsInfo::class.java)

        // The title shows the reply count. Each successful post in requestCreateSubComments sets
        // it again.
        layTitle?.title("全部回复(" + commentsInfo.replyNum + ")")

        val vRecycler = findViewById<RecyclerView>(R.id.vRecycler)

        val mAnimator = FadeInAnimator()
        vRecycler.itemAnimator = mAnimator

        virtualLayoutManager = VirtualLayoutManager(vRecycler.context)

        vRecycler.layoutManager = virtualLayoutManager

        // DelegateAdapter is built on the VirtualLayoutManager so that each section's
        // onCreateLayoutHelper result can lay out its own range of rows.
        delegateAdapter = DelegateAdapter(virtualLayoutManager)

        vRecycler.adapter = delegateAdapter

        singleCommentsAdapter = CommentsAdapter()
        delegateAdapter.addAdapter(singleCommentsAdapter)

        subCommentsTypeAdapter = SubCommentsTypeAdapter()
        delegateAdapter.addAdapter(subCommentsTypeAdapter)

        emptyAdapter = EmptyAdapter()
        delegateAdapter.addAdapter(emptyAdapter)

        subCommentsAdapter = SubCommentsAdapter()
        delegateAdapter.addAdapter(subCommentsAdapter)

        loadMoreAdapter = LoadMoreAdapter()
        delegateAdapter.addAdapter(loadMoreAdapter)

        // Refreshes the list once, after all five sections are registered.
        delegateAdapter.notifyDataSetChanged()

        val layRefresh = findViewById<PtrFrameLayout>(R.id.layRefresh)
        PtrHeaderHelper.initDefault(layRefresh.context, layRefresh)

        // A pull resets paging so the response replaces the list. ReqUi().pull on the query ties
        // the header to that request.
        layRefresh.setPtrHandler(object : PtrHandler {

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                currentIndex = 0
                fetchOver = false
                requestQuerySubCommentsList()
            }

            // Allows a pull only when the RecyclerView cannot scroll further up, so pulling in
            // mid-list scrolls instead of refreshing.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        findViewById<RecyclerView>(R.id.vRecycler), header)
            }

        })

        ScrollHelper.init(vRecycler, virtualLayoutManager, object : ScrollHelper.OnScrollStateChangedListener {

            // Uses the current reply count as the offset. After fetchOver is set, further bottom
            // hits do nothing until a refresh or sort switch clears it.
            override fun onScrollToBottom() {
                if (!fetchOver) {
                    currentIndex = subCommentsAdapter.itemCount
                    requestQuerySubCommentsList()
                }
            }
        })


        val vToComments = findViewById<TextView>(R.id.vToComments)
        // No setTargetId is called here, unlike on reply rows. requestCreateSubComments treats a
        // null targetId as a reply to the parent comment.
        vToComments.setOnClickListener {
            CommentsInputDialog.Builder(this)
                    .setListener(object : OnInputSubmitClickListener {
                        override fun onInputSubmitClick(dialog: Dialog, content: String?, image: String?, targetId: Long?, displayName: String?) {
                            dialog.dismiss()
                            requestCreateSubComments(targetId, displayName, content, image)
                        }
                    })
                    .create()
                    .show()
        }

        // The header menu sets currentSortType before it fires this callback, so the type argument
        // is not needed. The reload reads the new field value.
        subCommentsTypeAdapter.setListener(object : OnTypeSwitchListener {
            override fun onTypeSwitch(type: Int) {
                currentIndex = 0
                fetchOver = false
                requestQuerySubCommentsList()
            }
        })

        // Wraps the parent comment as the single row of the top section. That row shares the
        // commentsInfo object, so praise changes made there also change this field.
        singleCommentsAdapter.set(commentsInfo)

        // First page at offset 0 with the default sort.
        requestQuerySubCommentsList()
    }

    /**
     * Posts a reply. A null targetId sends kind 1 with the parent comment's id; otherwise it sends
     * kind 2 with the target reply's id. On success it builds the row locally from the arguments
     * and the returned replyId instead of re-querying. Both branches then hide the empty view,
     * insert the row at the top and bump the count.
     */
    fun requestCreateSubComments(targetId: Long?, displayName: String?, text: String?, pic: String?) {
        if (targetId == null) {
            requester(this).createSubComments(1, commentsInfo.id, text
                    ?: "", pic ?: "")
                    .requestSchedulers()
                    .attach(this)
                    .subscribe(object : SimpleObserver<ReplyInfo.Wrapper, ReplyInfo>() {
                        override fun onSuccess(o: ReplyInfo.Wrapper) {
                            val replyInfo = ReplyInfo()
                            replyInfo.id = o.replyId
                            replyInfo.image = pic
                            replyInfo.content = text
                            // Seconds, not milliseconds, to match the secondsDayTimeInfo
                            // formatting used when rows bind.
                            replyInfo.replyTime = System.currentTimeMillis() / 1000
                            val userInfo = PersonInfo()
                            // For a kind-1 reply the addressed user is the parent comment's
                            // author, or an empty name when that comment has no userObj.
                            userInfo.nickName = commentsInfo.userObj?.displayName() ?: ""
                            replyInfo.replyUserObj = userInfo
                            replyInfo.replyType = 1
                            replyInfo.userObj = App.get().currentUser
                            // The list now holds at least one row, so the empty view is hidden
                            // before the insert.
                            emptyAdapter.contentVisibility(GONE)
                            // Always inserted at position 0, whatever the current sort mode; no
                            // reload is triggered.
                            subCommentsAdapter.addFirst(replyInfo)
                            commentsInfo.replyNum += 1
                            layTitle?.title("全部回复(" + commentsInfo.replyNum + ")")
                            // Broadcasts the parent comment with its new replyNum so other
                            // listeners of COMMENTS_INFO_CHANGED can update.
                            postEvent(Bus.COMMENTS_INFO_CHANGED, commentsInfo)
                        }
                    }.ui(ReqUi().sneaker(this@SubjectReplyListActivity, "正在回复", "已回复")))
        } else {
            // Kind 2 addresses a specific reply. The displayName comes from the dialog, which got
            // it through setTargetId on the row that was clicked.
            requester(this).createSubComments(2, targetId, text ?: "", pic ?: "")
                    .requestSchedulers()
                    .attach(this)
                    .subscribe(object : SimpleObserver<ReplyInfo.Wrapper, ReplyInfo>() {
                        override fun onSuccess(o: ReplyInfo.Wrapper) {
                            val replyInfo = ReplyInfo()
                            replyInfo.id = o.replyId
                            replyInfo.image = pic
                            replyInfo.content = text
                            replyInfo.replyTime = System.currentTimeMillis() / 1000
                            val userInfo = PersonInfo()
                            userInfo.nickName = displayName
                            replyInfo.replyUserObj = userInfo
                            // replyType 2 makes SubCommentsAdapter prefix the text with the
                            // addressed user's name.
                            replyInfo.replyType = 2
                            replyInfo.userObj = App.get().currentUser
                            emptyAdapter.contentVisibility(GONE)
                            subCommentsAdapter.addFirst(replyInfo)
                            commentsInfo.replyNum += 1
                            layTitle?.title("全部回复(" + commentsInfo.replyNum + ")")
                            postEvent(Bus.COMMENTS_INFO_CHANGED, commentsInfo)
                        }
                    }.ui(ReqUi().sneaker(this@SubjectReplyListActivity, "正在回复", "已回复")))
        }
    }

    /**
     * Loads one page of replies at currentIndex with the current sort. The response either
     * replaces the list or appends to it, and the empty view, footer and fetchOver are updated
     * from the result.
     */
    private fun requestQuerySubCommentsList() {
        // Puts the footer in its loading state. A first page (offset 0) keeps the footer hidden
        // while the refresh header shows progress.
        loadMoreAdapter.refresh(true)
        loadMoreAdapter.contentVisibility(if (currentIndex == 0) GONE else VISIBLE)

        // Claims a sequence number. Any later call increments requestSeq, which marks this request
        // as superseded.
        val seq = ++requestSeq
        requester(this).querySubCommentsList(currentIndex, Const.FETCH_SIZE, commentsInfo.id, currentSortType)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<ReplyInfo.Wrapper, ReplyInfo>() {
                    override fun onSuccess(o: ReplyInfo.Wrapper) {
                        // Drops responses that are no longer the latest, for example a slow page-2
                        // load that finishes after a sort switch. Every assignment to currentIndex
                        // is followed at once by a new query, so a response that passes this check
                        // sees the offset it was issued with.
                        if (seq != requestSeq) return

                        if (currentIndex == 0) {
                            subCommentsAdapter.set(o.replyList)
                        } else {
                            subCommentsAdapter.add(o.replyList)
                        }

                        // The empty view shows only when the list is empty after this response,
                        // for instance when a first page returns zero replies.
                        emptyAdapter.contentVisibility(if (subCommentsAdapter.itemCount == 0) VISIBLE else GONE)
                        // The footer is hidden while the whole list is shorter than one page.
                        // Lists of one page or more show it.
                        loadMoreAdapter.contentVisibility(if (subCommentsAdapter.itemCount < Const.FETCH_SIZE)
                            GONE else VISIBLE)

                        // A short page ends paging: with FETCH_SIZE 20, a page of 7 sets fetchOver
                        // and puts the footer into its non-loading state. A full page leaves
                        // fetchOver false, so one more query runs and returns fewer rows before
                        // paging stops.
                        if (o.replyList.size < Const.FETCH_SIZE) {
                            fetchOver = true
                            loadMoreAdapter.refresh(false)
                        }
                    }
                }.ui(ReqUi().pull(findViewById<PtrFrameLayout>(R.id.layRefresh)).sneakerError()))
    }

    /**
     * Top section. It holds at most one CommentsInfo, the parent comment, laid out with a
     * LinearLayoutHelper.
     */
    inner class CommentsAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        val layoutHelper = LinearLayoutHelper()
        private val dataList = ArrayList<CommentsInfo>()

        /**
         * Replaces the content with exactly one item, so calling it again never duplicates the
         * header comment.
         */
        fun set(source: CommentsInfo) {
            dataList.clear()
            dataList.addAll(listOf(source))
            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.subject_text_image_comments, parent, false)
            return ViewHolder(inflate)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val o = dataList[position]
            (holder as ViewHolder).refresh(o, position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * Binds the parent comment. c is assigned in refresh, and the click handlers read c, which
         * is safe because a holder is clickable only after binding.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val vLine: View
            private val vAvatar: ImageView
            private val vCommentsImage: ImageView
            private val vDisplayName: TextView
            private val vTime: TextView
            private val vCommentsText: TextView
            private val vCommentsCount: TextView
            val vPraiseCount: TextView

            lateinit var c: CommentsInfo

            /**
             * Adapter position from the last bind; -1 before any bind.
             */
            var pos = -1

            init {
                vLine = itemView.findViewById(R.id.vLine)
                vAvatar = itemView.findViewById(R.id.vAvatar)
                vCommentsImage = itemView.findViewById(R.id.vCommentsImage)
                vDisplayName = itemView.findViewById(R.id.vDisplayName)
                vTime = itemView.findViewById(R.id.vTime)
                vCommentsText = itemView.findViewById(R.id.vCommentsText)
                vCommentsCount = itemView.findViewById(R.id.vCommentsCount)
                vPraiseCount = itemView.findViewById(R.id.vPraiseCount)

                // The divider line in this layout is always hidden on this screen.
                vLine.visibility = GONE

                // Tapping the comment opens the input dialog without a target, which posts a
                // kind-1 reply to the parent comment.
                itemView.setOnClickListener {
                    CommentsInputDialog.Builder(this@SubjectReplyListActivity)
                            .setListener(object : OnInputSubmitClickListener {
                                override fun onInputSubmitClick(dialog: Dialog, content: String?, image: String?, targetId: Long?, displayName: String?) {
                                    dialog.dismiss()
                                    requestCreateSubComments(targetId, displayName, content, image)
                                }
                            })
                            .create()
                            .show()
                }

                // Only users of type USER_TYPE_GUIDE react. An honest guide opens
                // GuideDetailActivity with the userId as a string, and isDishonesty 1 shows a
                // notice dialog instead. Other user types and a missing userObj do nothing.
                vAvatar.setOnClickListener {
                    val it = c.userObj

                    if (it != null && PersonInfo.USER_TYPE_GUIDE == it.userType) {

                        if (it.isDishonesty != 1) {
                            vAvatar.startActivity(GuideDetailActivity::class.java, mapOf(Pair("guideId", it.userId.toString())))
                        } else {
                            AlertDialog.Builder(vAvatar.context)
                                    .setMessage("这个导游已经失信，为避免更多用户被欺骗，我们将不再公开这个导游的信息！")
                                    .setPositiveButton("好的") { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .create()
                                    .show()
                        }
                    }
                }

                // Toggles praise: action 2 when already praised, action 1 otherwise. The icon,
                // flag and count change only after the server succeeds. Because c is commentsInfo
                // itself, the event carries the updated parent comment.
                vPraiseCount.setOnClickListener {
                    if (c.isPraise) {
                        requester(this).praiseComments(c.id, 2)
                                .requestSchedulers()
                                .attach(itemView)
                                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    override fun onSuccess(o: EmptyEntity) {
                                        c.isPraise = false
                                        val d = compatGetDrawable(R.mipmap.subject_praise_normal)
                                        vPraiseCount.setCompoundDrawables(d, null, null, null)
                                        c.praiseNum -= 1
                                        vPraiseCount.text = c.praiseNum.toString()
                                        postEvent(Bus.COMMENTS_INFO_CHANGED, c)
                                    }
                                }.ui(ReqUi().sneaker(this@SubjectReplyListActivity,
                                        "正在取消点赞", "已取消")))
                    } else {
                        requester(this).praiseComments(c.id, 1)
                                .requestSchedulers()
                                .attach(itemView)
                                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    override fun onSuccess(o: EmptyEntity) {
                                        c.isPraise = true
                                        val d = compatGetDrawable(R.mipmap.subject_praise_pressed)
                                        vPraiseCount.setCompoundDrawables(d, null, null, null)
                                        c.praiseNum += 1
                                        vPraiseCount.text = c.praiseNum.toString()
                                        postEvent(Bus.COMMENTS_INFO_CHANGED, c)
                                    }
                                }.ui(ReqUi().sneaker(this@SubjectReplyListActivity,
                                        "正在点赞", "已点赞")))
                    }
                }
            }

            /**
             * Fills the row from the comment. The reply-count view is always kept invisible here,
             * and the avatar and name are set only when userObj is present.
             */
            fun refresh(commentsInfo: CommentsInfo, position: Int) {
                c = commentsInfo
                pos = position

                vCommentsCount.visibility = INVISIBLE
                c.userObj?.apply {
                    icon.asImageInto(vAvatar, GlideOptions.Circle, R.drawable.b_gray_e3e3d3_oval)
                    vDisplayName.text = displayName()
                }

                vTime.text = (c.commentTime).secondsDayTimeInfo("comments")
                vCommentsText.text = c.content
                vCommentsText.visibility = if (!c.content.isNullOrEmpty()) VISIBLE else GONE

                // EmoticonConverter maps the image name to a drawable resource; EMOT_EMPTY means
                // there is no image, so the view is hidden.
                val resId = EmoticonConverter.obtainResIdByName(c.image)
                if (resId == EmoticonConverter.EMOT_EMPTY) {
                    vCommentsImage.visibility = GONE
                } else {
                    vCommentsImage.visibility = VISIBLE
                    vCommentsImage.setImageResource(resId)
                }

                vPraiseCount.text = c.praiseNum.toString()

                // The praise icon follows isPraise, so a rebind shows the same state the click
                // handlers last set.
                val d = compatGetDrawable(if (c.isPraise) R.mipmap.subject_praise_pressed
                else R.mipmap.subject_praise_normal)
                vPraiseCount.setCompoundDrawables(d, null, null, null)
            }
        }
    }

    /**
     * Single-row header that shows the current sort and offers a menu to change it. The sort state
     * itself lives in the activity's currentSortType, not in this adapter.
     */
    inner class SubCommentsTypeAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Set by the activity in onCreate. When it is null, a menu choice updates the header but
         * triggers no reload.
         */
        var cb: OnTypeSwitchListener? = null

        private var t: Long = 0

        val layoutHelper = SingleLayoutHelper()

        fun setListener(listener: OnTypeSwitchListener) {
            cb = listener
        }

        fun set(count: Long) {
            t = count
            notifyDataSetChanged()
        }

        fun add(offset: Long = 1) {
            t += offset
            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.reply_list_type, parent, false)
            return ViewHolder(inflate)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh()
        }

        /**
         * Always one row, whatever the data state.
         */
        override fun getItemCount(): Int {
            return 1
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val vCommentsTip: TextView
            val vCommentsType: TextView

            init {
                vCommentsTip = itemView.findViewById(R.id.vCommentsTip)
                vCommentsType = itemView.findViewById(R.id.vCommentsType)

                // Each menu entry writes currentSortType and the header texts before calling cb.
                // The reload therefore reads the new sort, and the header is correct even before
                // it is rebound.
                vCommentsType.setOnClickListener {
                    SheetDialog.Builder(vCommentsType.context)
                            .addMenu("按时间排序", DialogInterface.OnClickListener { dialog, _ ->
                                dialog.dismiss()
                                currentSortType = 1

                                vCommentsTip.text = "最新回复"
                                vCommentsType.text = "按时间排序"

                                cb?.onTypeSwitch(currentSortType)
                            })
                            .addMenu("按热度排序", DialogInterface.OnClickListener { dialog, _ ->
                                dialog.dismiss()
                                currentSortType = 2

                                vCommentsTip.text = "最热回复"
                                vCommentsType.text = "按热度排序"

                                cb?.onTypeSwitch(currentSortType)
                            })
                            .create()
                            .show()
                }
            }

            /**
             * Rebuilds the texts from currentSortType, matching what the menu sets. Values other
             * than 1 and 2 hide the tip and leave the type text as it was.
             */
            fun refresh() {
                when (currentSortType) {
                    1 -> {
                        vCommentsTip.visibility = VISIBLE
                        vCommentsTip.text = "最新回复"
                        vCommentsType.text = "按时间排序"
                    }
                    2 -> {
                        vCommentsTip.visibility = VISIBLE
                        vCommentsTip.text = "最热回复"
                        vCommentsType.text = "按热度排序"
                    }
                    else -> {
                        vCommentsTip.visibility = GONE
                    }
                }
            }
        }
    }

    /**
     * Reply list section. set replaces the rows for offset-0 loads, add appends later pages, and
     * addFirst inserts a freshly posted reply.
     */
    inner class SubCommentsAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        val layoutHelper = LinearLayoutHelper()
        private val dataList = ArrayList<ReplyInfo>()

        fun set(sourceList: List<ReplyInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        /**
         * notifyItemInserted(0) lets the FadeInAnimator animate only the new row instead of
         * rebinding the whole list.
         */
        fun addFirst(source: ReplyInfo) {
            dataList.add(0, source)
            notifyItemInserted(0)
        }

        /**
         * Announces only the appended range. With 20 rows and 10 new ones, dataList grows to 30
         * and the range starts at 20 with count 10. An empty list gives a count of 0.
         */
        fun add(sourceList: List<ReplyInfo>) {
            dataList.addAll(sourceList)
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.reply_list_content, parent, false)
            return ViewHolder(inflate)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val o = dataList[position]
            (holder as ViewHolder).refresh(o, position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * Binds one reply. s is assigned in refresh, and the click handlers read it.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val vAvatar: ImageView
            private val vCommentsImage: ImageView
            private val vDisplayName: TextView
            private val vTime: TextView
            private val vCommentsText: TextView
            val vPraiseCount: TextView

            lateinit var s: ReplyInfo

            var pos = -1

            init {
                vAvatar = itemView.findViewById(R.id.vAvatar)
                vCommentsImage = itemView.findViewById(R.id.vCommentsImage)
                vDisplayName = itemView.findViewById(R.id.vDisplayName)
                vTime = itemView.findViewById(R.id.vTime)
                vCommentsText = itemView.findViewById(R.id.vCommentsText)
                vPraiseCount = itemView.findViewById(R.id.vPraiseCount)

                vAvatar.setOnClickListener {
                    val it = s.userObj

                    if (it != null && PersonInfo.USER_TYPE_GUIDE == it.userType) {

                        if (it.isDishonesty != 1) {
                            vAvatar.startActivity(GuideDetailActivity::class.java, mapOf(Pair("guideId", it.userId.toString())))
                        } else {
                            AlertDialog.Builder(vAvatar.context)
                                    .setMessage("这个导游已经失信，为避免更多用户被欺骗，我们将不再公开这个导游的信息！")
                                    .setPositiveButton("好的") { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .create()
                                    .show()
                        }
                    }
                }


                // Passes this reply's id and its author's name as the target, so submitting posts
                // a kind-2 reply addressed to this reply.
                itemView.setOnClickListener {
                    CommentsInputDialog.Builder(this@SubjectReplyListActivity)
                            .setTargetId(s.id, s.userObj?.displayName())
                            .setListener(object : OnInputSubmitClickListener {
                                override fun onInputSubmitClick(dialog: Dialog, content: String?, image: String?, targetId: Long?, displayName: String?) {
                                    dialog.dismiss()
                                    requestCreateSubComments(targetId, displayName, content, image)
                                }
                            })
                            .create()
                            .show()
                }

                // Same toggle as on the parent comment but through praiseSubComments. It only
                // updates the row and posts no bus event.
                vPraiseCount.setOnClickListener {
                    if (s.isPraise) {
                        requester(this).praiseSubComments(s.id, 2)
                                .requestSchedulers()
                                .attach(itemView)
                                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    override fun onSuccess(o: EmptyEntity) {
                                        s.isPraise = false
                                        val d = compatGetDrawable(R.mipmap.subject_praise_normal)
                                        vPraiseCount.setCompoundDrawables(d, null, null, null)
                                        s.praiseNum -= 1
                                        vPraiseCount.text = s.praiseNum.toString()
                                    }
                                }.ui(ReqUi().sneaker(this@SubjectReplyListActivity,
                                        "正在取消点赞", "已取消")))
                    } else {
                        requester(this).praiseSubComments(s.id, 1)
                                .requestSchedulers()
                                .attach(itemView)
                                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    override fun onSuccess(o: EmptyEntity) {
                                        s.isPraise = true
                                        val d = compatGetDrawable(R.mipmap.subject_praise_pressed)
                                        vPraiseCount.setCompoundDrawables(d, null, null, null)
                                        s.praiseNum += 1
                                        vPraiseCount.text = s.praiseNum.toString()
                                    }
                                }.ui(ReqUi().sneaker(this@SubjectReplyListActivity,
                                        "正在点赞", "已点赞")))
                    }
                }
            }

            /**
             * Fills the row. Kind-2 replies get a colored "reply to name:" prefix, and the
             * emoticon image is shown or hidden like on the parent comment.
             */
            fun refresh(replyInfo: ReplyInfo, position: Int) {
                s = replyInfo
                pos = position

                s.userObj?.apply {
                    icon.asImageInto(vAvatar, GlideOptions.Circle, R.drawable.b_gray_e3e3d3_oval)
                    vDisplayName.text = displayName()
                }

                vTime.text = (s.replyTime).secondsDayTimeInfo("comments")
                // Only replyType 2 gets the prefix; every other value shows the plain content.
                if (s.replyType != 2) {
                    vCommentsText.text = s.content
                } else {
                    val replyContent = "回复" + s.replyUserObj?.displayName() + ':'
                    val replySpannableContent = SpannableStringBuilder(replyContent + s.content).apply {
                        // The span covers only the prefix, from 0 to replyContent.length, so the
                        // reply body keeps the default color. The Long literal is above
                        // Int.MAX_VALUE, and toInt() keeps its low 32 bits as the packed color
                        // int.
                        setSpan(ForegroundColorSpan(4283408859L.toInt()), 0, replyContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    vCommentsText.text = replySpannableContent
                }

                // Visibility depends on content alone, so a kind-2 reply with empty content hides
                // the prefix too.
                vCommentsText.visibility = if (!s.content.isNullOrEmpty()) VISIBLE else GONE

                // EMOT_EMPTY hides the image view, and any other result is shown as a local
                // resource.
                val resId = EmoticonConverter.obtainResIdByName(s.image)
                if (resId == EmoticonConverter.EMOT_EMPTY) {
                    vCommentsImage.visibility = GONE
                } else {
                    vCommentsImage.visibility = VISIBLE
                    vCommentsImage.setImageResource(resId)
                }

                vPraiseCount.text = s.praiseNum.toString()

                val d = compatGetDrawable(if (s.isPraise) R.mipmap.subject_praise_pressed
                else R.mipmap.subject_praise_normal)
                vPraiseCount.setCompoundDrawables(d, null, null, null)
            }
        }
    }

    /**
     * Callback from the sort header to the activity. The activity's implementation ignores type
     * and reads currentSortType instead.
     */
    interface OnTypeSwitchListener {
        fun onTypeSwitch(type: Int)
    }
}
