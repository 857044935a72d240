/*
 * Shows one comment with its full list of replies, in a single RecyclerView built from stacked
 * vlayout sub-adapters: the parent comment, a sort header, an empty placeholder, the replies and a
 * load-more footer. The parent comment arrives as JSON in the intent. Replies load page by page
 * through requestQuerySubCommentsList, driven by pull-to-refresh, scrolling to the bottom and the
 * sort header, with currentIndex, fetchOver and queryGeneration shared among those paths. Posting
 * a reply through requestCreateSubComments inserts a locally built reply at the top instead of
 * reloading, bumps the parent's reply count and broadcasts the changed comment over EventBus.
 */
package com.android.travelorange.business.subject

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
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
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.ApiServiceImpl
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.CommentsInfo
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.SubCommentsInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.business.guide.GuideDetailActivity
import com.android.travelorange.compatGetDrawable
import com.android.travelorange.convertToTimeInfo
import com.android.travelorange.db.PersonInfo
import com.android.travelorange.startActivity
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.AlertDialog
import com.android.travelorange.view.recyclerview.adapter.EmptyAdapter
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.android.travelorange.view.SheetDialog
import com.android.travelorange.view.recyclerview.ScrollHelper
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import jp.wasabeef.recyclerview.animators.FadeInAnimator
import org.greenrobot.eventbus.EventBus

class SubCommentsListActivity : BaseActivity() {
    /**
     * Offset of the next page to request. It is reset to 0 for a fresh first page and set to the
     * number of replies already shown before a load-more request.
     */
    private var currentIndex = 0
    /**
     * Raised each time a first-page query starts; replies from queries of an earlier round are
     * dropped.
     */
    private var queryGeneration = 0
    /**
     * Read by the header's refresh() and sent with every list query. It is changed only from the
     * sort menu, which then reloads from offset 0.
     */
    var currentSortType = 1 //排序方式 1按时间排序 2按热门程度排序

    private lateinit var virtualLayoutManager: VirtualLayoutManager
    private lateinit var delegateAdapter: DelegateAdapter

    private lateinit var singleCommentsAdapter: CommentsAdapter
    private lateinit var subCommentsTypeAdapter: SubCommentsTypeAdapter
    private lateinit var emptyAdapter: EmptyAdapter
    private lateinit var subCommentsAdapter: SubCommentsAdapter
    private lateinit var loadMoreAdapter: LoadMoreAdapter

    /**
     * Becomes true once a page comes back shorter than Const.FETCH_SIZE. While it is true,
     * scrolling to the bottom requests nothing; pull-to-refresh and a sort change clear it.
     */
    private var fetchOver = false

    /**
     * Parsed from the intent in onCreate. The same instance is bound to the header row, so reply
     * counts and praise changes made in either place land on one object, and that object is what
     * gets posted in COMMENTS_INFO_CHANGED events.
     */
    private lateinit var commentsInfo: CommentsInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sub_comments_list_activity)

        // Expects the "commentsInfo" extra to be a CommentsInfo serialized as JSON with the app's
        // shared Gson; the reply count in the title comes from it.
        commentsInfo = App.get().gson().fromJson(intent.getStringExtra("commentsInfo"), CommentsInfo::class.java)
        layTitle?.title("全部回复(${commentsInfo.replyNum})")

        val vRecycler = findViewById<RecyclerView>(R.id.vRecycler)
        vRecycler.itemAnimator = FadeInAnimator()
        virtualLayoutManager = VirtualLayoutManager(vRecycler.context)
        vRecycler.layoutManager = virtualLayoutManager
        delegateAdapter = DelegateAdapter(virtualLayoutManager)
        vRecycler.adapter = delegateAdapter

        // The order of addAdapter calls sets the order on screen: the parent comment, the sort
        // header, the empty placeholder, the replies, then the load-more footer.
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

        delegateAdapter.notifyDataSetChanged()

        val vRefreshLayout = findViewById<PtrFrameLayout>(R.id.layRefresh)
        PtrHeaderHelper.initDefault(vRefreshLayout.context, vRefreshLayout)
        vRefreshLayout.setPtrHandler(object : PtrHandler {
            // A pull may start only when the list is already scrolled to its top, so pulling
            // inside a scrolled list keeps scrolling it.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, vRecycler, header)
            }

            // A refresh starts over from the first page and re-enables paging. The request itself
            // raises queryGeneration, so late replies from the old round are dropped.
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                currentIndex = 0
                fetchOver = false
                requestQuerySubCommentsList()
            }
        })
        ScrollHelper.init(vRecycler, virtualLayoutManager, object : ScrollHelper.OnScrollStateChangedListener {
            // Uses the current reply count as the offset. For example, with 20 replies shown the
            // request asks for items from offset 20.
            override fun onScrollToBottom() {
                if (fetchOver.not()) {
                    currentIndex = subCommentsAdapter.itemCount
                    requestQuerySubCommentsList()
                }
            }
        })
        findViewById<TextView>(R.id.vToComments).setOnClickListener {
            // No target id is given to this builder, unlike the one on a reply row, so a submit
            // from here normally goes down the reply-to-the-parent-comment path.
            CommentsInputDialog.Builder(this@SubCommentsListActivity)
                    .setListener(object : OnInputSubmitClickListener {
                        override fun onInputSubmitClick(dialog: Dialog, content: String?, image: String?, targetId: Long?, displayName: String?) {
                            dialog.dismiss()
                            requestCreateSubComments(targetId, displayName, content, image)
                        }

                    })
                    .create()
                    .show()
        }
        subCommentsTypeAdapter.setListener(object : OnTypeSwitchListener {
            // The type argument is ignored; the request reads currentSortType, which the menu has
            // already updated.
            override fun onTypeSwitch(type: Int) {
                currentIndex = 0
                fetchOver = false
                requestQuerySubCommentsList()
            }
        })
        singleCommentsAdapter.set(commentsInfo)
        requestQuerySubCommentsList()
    }

    /**
     * Picks the request by targetId. Null posts with type 1 against the parent comment's id, and
     * anything else posts with type 2 against that reply id. Null text or picture is sent as an
     * empty string. On success, the reply is built locally from the returned replyId and what was
     * submitted, so the list is not re-queried.
     */
    fun requestCreateSubComments(targetId: Long?, displayName: String?, text: String?, pic: String?) {
        if (targetId == null) {
            ApiServiceImpl.get()
                    .createSubComments(this, 1, commentsInfo.id, text ?: "", pic ?: "", object : SimpleObserver<SubCommentsInfo.Wrapper, SubCommentsInfo>() {
                        override fun onSuccess(o: SubCommentsInfo.Wrapper) {
                            // The local copy gets the current time in seconds, the current user as
                            // author, and the parent comment's author as the one replied to.
                            // replyType 1 shows the content without a reply prefix.
                            val subCommentsInfo = SubCommentsInfo()
                            subCommentsInfo.id = o.replyId
                            subCommentsInfo.image = pic
                            subCommentsInfo.content = text
                            subCommentsInfo.replyTime = System.currentTimeMillis() / 1000
                            val replyUserObj = PersonInfo()
                            replyUserObj.nickName = commentsInfo.userObj?.displayName() ?: ""
                            subCommentsInfo.replyUserObj = replyUserObj
                            subCommentsInfo.replyType = 1
                            subCommentsInfo.userObj = App.get().currentUser
                            // The placeholder is hidden first because the list is about to become
                            // non-empty. addFirst then animates the new row in at position 0.
                            emptyAdapter.contentVisibility(View.GONE)
                            subCommentsAdapter.addFirst(subCommentsInfo)

                            // Keeps the title and the shared CommentsInfo in step. The event gives
                            // other listeners the same object with its raised replyNum.
                            commentsInfo.replyNum++
                            layTitle?.title("全部回复(${commentsInfo.replyNum})")
                            EventBus.getDefault().post(BusEvent(Bus.COMMENTS_INFO_CHANGED, commentsInfo))
                        }
                    }.sneaker(this, "正在回复", "已回复"))
        } else {
            ApiServiceImpl.get()
                    .createSubComments(this, 2, targetId, text ?: "", pic ?: "", object : SimpleObserver<SubCommentsInfo.Wrapper, SubCommentsInfo>() {
                        override fun onSuccess(o: SubCommentsInfo.Wrapper) {
                            // For a reply to a reply, the addressee is the displayName handed back
                            // by the input dialog. replyType 2 makes the row render a coloured
                            // reply prefix.
                            val subCommentsInfo = SubCommentsInfo()
                            subCommentsInfo.id = o.replyId
                            subCommentsInfo.image = pic
                            subCommentsInfo.content = text
                            subCommentsInfo.replyTime = System.currentTimeMillis() / 1000
                            val replyUserObj = PersonInfo()
                            replyUserObj.nickName = displayName
                            subCommentsInfo.replyUserObj = replyUserObj
                            subCommentsInfo.replyType = 2
                            subCommentsInfo.userObj = App.get().currentUser
                            emptyAdapter.contentVisibility(View.GONE)
                            subCommentsAdapter.addFirst(subCommentsInfo)
                            commentsInfo.replyNum++
                            layTitle?.title("全部回复(${commentsInfo.replyNum})")
                            EventBus.getDefault().post(BusEvent(Bus.COMMENTS_INFO_CHANGED, commentsInfo))
                        }
                    }.sneaker(this, "正在回复", "已回复"))
        }
    }

    /**
     * Loads one page at offset currentIndex with the current sort type. The footer is shown in its
     * loading state only for load-more requests. index and generation are captured now so the
     * callback can tell whether its result still fits the list.
     */
    private fun requestQuerySubCommentsList() {
        loadMoreAdapter.refresh(true)
        loadMoreAdapter.contentVisibility(if (currentIndex == 0) View.GONE else View.VISIBLE)
        val index = currentIndex
        // Only first-page queries start a new round. A load-more shares the round of the refresh
        // it follows, and a newer refresh or sort switch makes it stale.
        if (index == 0) queryGeneration++
        val generation = queryGeneration
        ApiServiceImpl.get()
                .querySubCommentsList(this, currentIndex, Const.FETCH_SIZE, commentsInfo.id, currentSortType, object : SimpleObserver<SubCommentsInfo.Wrapper, SubCommentsInfo>() {
                    override fun onSuccess(o: SubCommentsInfo.Wrapper) {
                        if (generation != queryGeneration) return
                        // A first page replaces the list. A later page is appended only if the
                        // list still has exactly the size it had when requested. For example, if a
                        // page is asked for at offset 20 and the user posts a reply meanwhile, the
                        // list has 21 rows and that page is dropped instead of being appended at
                        // the wrong point.
                        if (index == 0) {
                            subCommentsAdapter.set(o.replyList)
                        } else if (index == subCommentsAdapter.itemCount) {
                            subCommentsAdapter.add(o.replyList)
                        }
                        // Both visibilities are worked out from the list after the update. The
                        // footer stays hidden while fewer than Const.FETCH_SIZE replies are shown
                        // in total.
                        emptyAdapter.contentVisibility(if (subCommentsAdapter.itemCount == 0) View.VISIBLE else View.GONE)
                        loadMoreAdapter.contentVisibility(if (subCommentsAdapter.itemCount < Const.FETCH_SIZE) View.GONE else View.VISIBLE)
                        // A short page means the server has no more rows. Paging stops and the
                        // footer leaves its loading state.
                        if (o.replyList.size < Const.FETCH_SIZE) {
                            fetchOver = true
                            loadMoreAdapter.refresh(false)
                        }
                    }
                }.pull(findViewById(R.id.layRefresh)).errorSneaker(true))
    }

    /**
     * Holds at most the one parent comment shown at the top, bound from the activity's
     * CommentsInfo.
     */
    inner class CommentsAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        val layoutHelper = LinearLayoutHelper().apply {
        }
        private val dataList = mutableListOf<CommentsInfo>()

        /**
         * Replaces any earlier item, so the adapter never holds more than one row.
         */
        fun set(source: CommentsInfo) {
            dataList.clear()
            dataList.addAll(listOf(source))
            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.subject_text_image_comments, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as ViewHolder
            holder.refresh(dataList[position], position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vLine = itemView.findViewById<View>(R.id.vLine)
            private val vAvatar = itemView.findViewById<ImageView>(R.id.vAvatar)
            private val vCommentsImage = itemView.findViewById<ImageView>(R.id.vCommentsImage)
            private val vDisplayName = itemView.findViewById<TextView>(R.id.vDisplayName)
            private val vTime = itemView.findViewById<TextView>(R.id.vTime)
            private val vCommentsText = itemView.findViewById<TextView>(R.id.vCommentsText)
            private val vCommentsCount = itemView.findViewById<TextView>(R.id.vCommentsCount)
            val vPraiseCount = itemView.findViewById<TextView>(R.id.vPraiseCount)
            lateinit var c: CommentsInfo
            var pos = -1

            /**
             * The comment count view is hidden in this row. If userObj is null the avatar and name
             * are left as they were. The image field holds an emoticon name that EmoticonConverter
             * maps to a drawable, and EMOT_EMPTY means there is none to show.
             */
            fun refresh(commentsInfo: CommentsInfo, position: Int) {
                this.c = commentsInfo
                pos = position
                vCommentsCount.visibility = View.INVISIBLE

                c.userObj?.run {
                    icon.asImageInto(vAvatar, GlideOptions.Circle, R.drawable.default_picture_circle)
                    vDisplayName.text = displayName()
                }

                vTime.text = c.commentTime.convertToTimeInfo("comments")
                vCommentsText.text = c.content
                vCommentsText.visibility = if (c.content.isNullOrEmpty()) View.GONE else View.VISIBLE

                val resId = EmoticonConverter.obtainResIdByName(c.image)
                if (resId == EmoticonConverter.EMOT_EMPTY) {
                    vCommentsImage.visibility = View.GONE
                } else {
                    vCommentsImage.visibility = View.VISIBLE
                    vCommentsImage.setImageResource(resId)
                }
                vPraiseCount.text = c.praiseNum.toString()
                vPraiseCount.setCompoundDrawables(compatGetDrawable(if (c.isPraise) R.mipmap.training_txt_image_praise_pressed else R.mipmap.training_txt_image_praise), null, null, null)
            }

            init {
                vLine.visibility = View.GONE
                // Tapping the parent comment opens the same input dialog as the bottom button,
                // with no target id set.
                itemView.setOnClickListener {
                    CommentsInputDialog.Builder(this@SubCommentsListActivity)
                            .setListener(object : OnInputSubmitClickListener {
                                override fun onInputSubmitClick(dialog: Dialog, content: String?, image: String?, targetId: Long?, displayName: String?) {
                                    dialog.dismiss()
                                    requestCreateSubComments(targetId, displayName, content, image)
                                }
                            })
                            .create()
                            .show()
                }
                // Only guide authors react to an avatar tap. A guide with isDishonesty == 1 gets a
                // notice dialog and the click ends there. Any other guide opens
                // GuideDetailActivity with the userId passed as a string "guideId" extra.
                vAvatar.setOnClickListener {
                    c.userObj?.run {
                        if (PersonInfo.USER_TYPE_GUIDE == userType) {
                            if (isDishonesty == 1) {
                                AlertDialog.Builder(it.context)
                                        .setMessage("这个导游已经失信，为避免更多用户被欺骗，我们将不再公开这个导游的信息！")
                                        .setPositiveButton("好的", object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {
                                                dialog.dismiss()
                                            }
                                        })
                                        .create()
                                        .show()
                                return@setOnClickListener
                            }
                            it.startActivity(GuideDetailActivity::class.java, false, arrayOf("guideId"), arrayOf(userId.toString()))
                        }
                    }
                }
                // Toggles praise for the parent comment. Action 2 is sent when it is already
                // praised and action 1 when it is not. State, icon and count change only after the
                // server succeeds, and the shared comment is then broadcast.
                vPraiseCount.setOnClickListener {
                    if (c.isPraise) {
                        ApiServiceImpl.get()
                                .praiseComments(this@SubCommentsListActivity, c.id, 2, object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    override fun onSuccess(o: EmptyEntity) {
                                        c.isPraise = false
                                        vPraiseCount.setCompoundDrawables(compatGetDrawable(R.mipmap.training_txt_image_praise), null, null, null)
                                        c.praiseNum--
                                        vPraiseCount.text = c.praiseNum.toString()
                                        EventBus.getDefault().post(BusEvent(Bus.COMMENTS_INFO_CHANGED, c))
                                    }
                                }.sneaker(this@SubCommentsListActivity, "正在取消点赞", "已取消"))
                    } else {
                        ApiServiceImpl.get()
                                .praiseComments(this@SubCommentsListActivity, c.id, 1, object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    override fun onSuccess(o: EmptyEntity) {
                                        c.isPraise = true
                                        vPraiseCount.setCompoundDrawables(compatGetDrawable(R.mipmap.training_txt_image_praise_pressed), null, null, null)
                                        c.praiseNum++
                                        vPraiseCount.text = c.praiseNum.toString()
                                        EventBus.getDefault().post(BusEvent(Bus.COMMENTS_INFO_CHANGED, c))
                                    }
                                }.sneaker(this@SubCommentsListActivity, "正在点赞", "已点赞"))
                    }
                }
            }
        }
    }

    /**
     * A single header row that shows the current sort order and opens a menu to change it. It
     * reports the change through cb.
     */
    inner class SubCommentsTypeAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        val layoutHelper = SingleLayoutHelper()
        private var t = 0L
        var cb: OnTypeSwitchListener? = null

        fun setListener(listener: OnTypeSwitchListener) {
            this.cb = listener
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

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sub_comments_list_type, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as ViewHolder
            holder.refresh()
        }

        /**
         * Always exactly one row, so the header stays visible even when there are no replies.
         */
        override fun getItemCount(): Int {
            return 1
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vCommentsTip = itemView.findViewById<TextView>(R.id.vCommentsTip)
            private val vCommentsType = itemView.findViewById<TextView>(R.id.vCommentsType)

            /**
             * Any sort value other than 1 or 2 hides the tip text and leaves the type label
             * unchanged.
             */
            fun refresh() {
                when (currentSortType) {
                    1 -> {
                        vCommentsTip.visibility = View.VISIBLE
                        vCommentsTip.text = "最新回复"
                        vCommentsType.text = "按时间排序"
                    }
                    2 -> {
                        vCommentsTip.visibility = View.VISIBLE
                        vCommentsTip.text = "最热回复"
                        vCommentsType.text = "按热度排序"
                    }
                    else -> vCommentsTip.visibility = View.GONE
                }
            }

            init {
                // Each menu entry sets currentSortType and updates the labels directly, without
                // rebinding. The callback then triggers a reload from offset 0.
                vCommentsType.setOnClickListener {
                    SheetDialog.Builder(it.context)
                            .addMenu("按时间排序", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    dialog.dismiss()
                                    currentSortType = 1
                                    vCommentsTip.text = "最新回复"
                                    vCommentsType.text = "按时间排序"
                                    cb?.onTypeSwitch(currentSortType)
                                }
                            })
                            .addMenu("按热度排序", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    dialog.dismiss()
                                    currentSortType = 2
                                    vCommentsTip.text = "最热回复"
                                    vCommentsType.text = "按热度排序"
                                    cb?.onTypeSwitch(currentSortType)
                                }
                            })
                            .create()
                            .show()
                }
            }
        }
    }

    /**
     * The list of replies in display order. set replaces it for a first page, add appends a later
     * page, and addFirst inserts a reply just posted.
     */
    inner class SubCommentsAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        val layoutHelper = LinearLayoutHelper().apply {
        }
        private val dataList = mutableListOf<SubCommentsInfo>()

        fun set(sourceList: List<SubCommentsInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        fun addFirst(source: SubCommentsInfo) {
            dataList.add(0, source)
            notifyItemInserted(0)
        }

        /**
         * Notifies only the appended range. For example, with 20 rows and 10 added this reports 10
         * inserted at position 20.
         */
        fun add(sourceList: List<SubCommentsInfo>) {
            dataList.addAll(sourceList)
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sub_comments_list_content, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as ViewHolder
            holder.refresh(dataList[position], position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vAvatar = itemView.findViewById<ImageView>(R.id.vAvatar)
            private val vCommentsImage = itemView.findViewById<ImageView>(R.id.vCommentsImage)
            private val vDisplayName = itemView.findViewById<TextView>(R.id.vDisplayName)
            private val vTime = itemView.findViewById<TextView>(R.id.vTime)
            private val vCommentsText = itemView.findViewById<TextView>(R.id.vCommentsText)
            val vPraiseCount = itemView.findViewById<TextView>(R.id.vPraiseCount)
            lateinit var s: SubCommentsInfo
            var pos = -1

            /**
             * Replies with replyType 2 get a reply prefix naming the addressee, and other types
             * show the content alone. The text view's visibility depends on content only, so a
             * reply with empty content hides the prefix as well.
             */
            fun refresh(subCommentsInfo: SubCommentsInfo, position: Int) {
                this.s = subCommentsInfo
                pos = position

                s.userObj?.run {
                    icon.asImageInto(vAvatar, GlideOptions.Circle, R.drawable.default_picture_circle)
                    vDisplayName.text = displayName()
                }

                vTime.text = s.replyTime.convertToTimeInfo("comments")
                if (s.replyType == 2) {
                    val text = "回复${s.replyUserObj?.displayName()}:${s.content}"
                    val c = SpannableStringBuilder(text)
                    // The span covers only the prefix through the colon. Its length is computed
                    // from the same string, so it matches the start of text exactly.
                    c.setSpan(ForegroundColorSpan(0xFF4FA1DB.toInt()), 0, "回复${s.replyUserObj?.displayName()}:".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    vCommentsText.text = c
                } else {
                    vCommentsText.text = s.content
                }
                vCommentsText.visibility = if (s.content.isNullOrEmpty()) View.GONE else View.VISIBLE

                val resId = EmoticonConverter.obtainResIdByName(s.image)
                if (resId == EmoticonConverter.EMOT_EMPTY) {
                    vCommentsImage.visibility = View.GONE
                } else {
                    vCommentsImage.visibility = View.VISIBLE
                    vCommentsImage.setImageResource(resId)
                }
                vPraiseCount.text = s.praiseNum.toString()
                vPraiseCount.setCompoundDrawables(compatGetDrawable(if (s.isPraise()) R.mipmap.training_txt_image_praise_pressed else R.mipmap.training_txt_image_praise), null, null, null)
            }

            init {
                vAvatar.setOnClickListener {
                    s.userObj?.run {
                        if (PersonInfo.USER_TYPE_GUIDE == userType) {
                            if (isDishonesty == 1) {
                                AlertDialog.Builder(it.context)
                                        .setMessage("这个导游已经失信，为避免更多用户被欺骗，我们将不再公开这个导游的信息！")
                                        .setPositiveButton("好的", object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {
                                                dialog.dismiss()
                                            }
                                        })
                                        .create()
                                        .show()
                                return@setOnClickListener
                            }
                            it.startActivity(GuideDetailActivity::class.java, false, arrayOf("guideId"), arrayOf(userId.toString()))
                        }
                    }
                }
                // Unlike the parent row, this sets this reply's id and author name as the target,
                // so a submit goes down the type-2 reply-to-reply path.
                itemView.setOnClickListener {
                    CommentsInputDialog.Builder(this@SubCommentsListActivity)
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
                // Same toggle as the parent comment, with action 2 to unpraise and 1 to praise,
                // changing state only on success. No event is posted for a reply's praise.
                vPraiseCount.setOnClickListener {
                    if (s.isPraise()) {
                        ApiServiceImpl.get()
                                .praiseSubComments(this@SubCommentsListActivity, s.id, 2, object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    override fun onSuccess(o: EmptyEntity) {
                                        s.setPraise(false)
                                        vPraiseCount.setCompoundDrawables(compatGetDrawable(R.mipmap.training_txt_image_praise), null, null, null)
                                        s.praiseNum--
                                        vPraiseCount.text = s.praiseNum.toString()
                                    }
                                }.sneaker(this@SubCommentsListActivity, "正在取消点赞", "已取消"))
                    } else {
                        ApiServiceImpl.get()
                                .praiseSubComments(this@SubCommentsListActivity, s.id, 1, object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    override fun onSuccess(o: EmptyEntity) {
                                        s.setPraise(true)
                                        vPraiseCount.setCompoundDrawables(compatGetDrawable(R.mipmap.training_txt_image_praise_pressed), null, null, null)
                                        s.praiseNum++
                                        vPraiseCount.text = s.praiseNum.toString()
                                    }
                                }.sneaker(this@SubCommentsListActivity, "正在点赞", "已点赞"))
                    }
                }
            }
        }
    }

    /**
     * Called by the sort header after the user picks a sort order; the argument is the newly
     * chosen sort type.
     */
    interface OnTypeSwitchListener {
        fun onTypeSwitch(type: Int)
    }
}
