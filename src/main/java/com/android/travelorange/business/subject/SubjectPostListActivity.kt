/*
 * Shows one community of posts: a header built from the community request, then a paged list of
 * posts, an empty view and a load-more footer. Loading is chained. The community is fetched first,
 * and its success fills the title and the description panel, redraws the header and starts the
 * post list. Later pages follow scrolling; a pull and the article-created event restart at index
 * 0. Post rows are updated in place when a POST_INFO_CHANGED event arrives, and the publish button
 * does nothing until the community has loaded.
 */
package com.android.travelorange.business.subject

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
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.anim
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.CommunityInfo
import com.android.travelorange.api.resp.ContentInfo
import com.android.travelorange.api.resp.ThemeInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.compatGetDrawable
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.recyclerview.adapter.EmptyAdapter
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import kotlinx.android.synthetic.main.subject_post_list_activity.*

/**
 * A community of posts ("communityInfoId"): its header (follow or leave it, its description) and
 * its posts, paged; the button writes a new post.
 */
class SubjectPostListActivity : BaseActivity() {

    // The loaded community; null until the first request succeeds, which keeps the header hidden
    // and the publish button inert.
    var ci: CommunityInfo? = null
    // Offset of the next page of posts; 0 restarts the list.
    var currentIndex = 0
    // While true, reaching the bottom loads no more posts; restarts set it back to false.
    var fetchOver = false
    val themeHeaderAdapter = ThemeHeaderAdapter()
    val themeItemAdapter = ThemeItemAdapter()
    val emptyAdapter = EmptyAdapter()
    val loadMoreAdapter = LoadMoreAdapter()
    private var communityId = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subject_post_list_activity)
        // The id comes as a string extra, the way SubjectCommunityListActivity sends it, and must
        // hold a whole number for toLong to succeed.
        communityId = intent.getStringExtra("communityInfoId").toLong()
        vRecycler.initialAdapter(listOf(themeHeaderAdapter, themeItemAdapter, emptyAdapter, loadMoreAdapter))
        // A pull fetches the community again, and its success then reloads the posts from index 0.
        layRefresh.initialPullEvent(Runnable {
            currentIndex = 0
            fetchOver = false
            requestQueryCommunityInfo()
        }, vRecycler)
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                // The next page starts after the posts already shown: with 20 posts, it asks from
                // 20.
                currentIndex = themeItemAdapter.itemCount
                requestQueryThemeList()
            }
        })
        vPublish.setOnClickListener {
            // Before the community loads, a tap does nothing; afterwards the community goes to
            // ArticleCreateActivity as JSON.
            ci?.let { startActivity(ArticleCreateActivity::class.java, mapOf("communityInfo" to toJson(it))) }
        }
        // Slides the description panel out and leaves it INVISIBLE, so it keeps its space in the
        // layout.
        vDescClose.setOnClickListener { layDesc.anim(R.anim.slide_out_bottom, View.INVISIBLE) }
        requestQueryCommunityInfo()
    }

    private fun requestQueryCommunityInfo() {
        requester().queryCommunityInfo(communityId).requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<CommunityInfo.Wrapper, CommunityInfo>() {
                    override fun onSuccess(o: CommunityInfo.Wrapper) {
                        ci = o.communityInfo
                        // A null title is shown as an empty string.
                        layTitle?.title(o.communityInfo.title ?: "")
                        vDescTitle.text = o.communityInfo.title
                        vDescText.text = o.communityInfo.desc
                        themeHeaderAdapter.notifyDataSetChanged()
                        // Posts are requested only after the community succeeds, so a failed
                        // community request leaves the list as it was.
                        requestQueryThemeList()
                    }
                }.ui(ReqUi().pull(layRefresh).sneakerError()))
    }

    private fun requestQueryThemeList() {
        loadMoreAdapter.refresh(true)
        loadMoreAdapter.contentVisibility(if (currentIndex == 0) View.GONE else View.VISIBLE)
        // ThemeListObserver receives this activity, whose adapters and paging fields are public.
        requester().queryThemeList(currentIndex, Const.FETCH_SIZE, communityId).requestSchedulers().attach(this)
                .subscribe(ThemeListObserver(this).ui(ReqUi().pull(layRefresh)))
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        when (event.act) {
            // a post just published here: the list is read again from its start
            Bus.ARTICLE_CREATED -> {
                currentIndex = 0
                fetchOver = false
                requestQueryThemeList()
            }
            Bus.POST_INFO_CHANGED -> themeItemAdapter.refresh(event.obj as ContentInfo)
        }
    }

    /** The community: cover, name, number of posts, description and the follow button. */
    inner class ThemeHeaderAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        val activity get() = this@SubjectPostListActivity
        /**
         * The post count shown in the header; it stays 0 until setCount is called, and a null
         * count is stored as 0.
         */
        private var count: Long = 0

        fun setCount(c: Long?) {
            count = c ?: 0
            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper = SingleLayoutHelper()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.subject_post_list_header, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder as ViewHolder).refresh()

        /**
         * Hidden until ci is set.
         */
        override fun getItemCount(): Int = if (ci == null) 0 else 1

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val adapter get() = this@ThemeHeaderAdapter
            private val vCover: ImageView = itemView.findViewById(R.id.vCover)
            private val vTitle: TextView = itemView.findViewById(R.id.vTitle)
            private val vCount: TextView = itemView.findViewById(R.id.vCount)
            private val vDesc: TextView = itemView.findViewById(R.id.vDesc)
            val vConcern: TextView = itemView.findViewById(R.id.vConcern)

            init {
                vConcern.setOnClickListener(ThemeHeaderConcernClickListener(this, itemView))
                vDesc.setOnClickListener(ThemeHeaderDescClickListener(this))
            }

            fun refresh() {
                val c = ci ?: return
                c.icon.asImageInto(vCover, GlideOptions.CenterCrop, R.drawable.b_gray_e3e3d3_round_5_shape)
                vTitle.text = c.title
                vCount.text = "${count}篇帖子"
                vDesc.text = c.desc
                // The text and the background both follow isFocus, switching between the two
                // drawables together.
                vConcern.text = if (c.isFocus()) "已关注" else "关注"
                vConcern.setBackgroundResource(if (c.isFocus()) R.drawable.b_gray_dcdcdc_round_20_selector else R.drawable.b_yellow_ffd100_round_20_75_selector)
            }
        }
    }

    /** The posts: author, time, title, first text and picture, comments and praises. */
    inner class ThemeItemAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        val activity get() = this@SubjectPostListActivity
        private val dataList = arrayListOf<ThemeInfo>()

        fun set(sourceList: List<ThemeInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        fun add(sourceList: List<ThemeInfo>) {
            dataList.addAll(sourceList)
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
        }

        /** Takes the praise state of a post changed on its own screen. */
        fun refresh(content: ContentInfo) {
            // Finds the row whose content equals the given one, as ContentInfo's equals defines
            // it; no match changes nothing.
            val idx = dataList.indexOfFirst { it.content == content }
            if (idx >= 0) {
                // The row takes the new object, so its counts and praise flag are drawn from it on
                // rebind.
                dataList[idx].content = content
                notifyItemChanged(idx)
            }
        }

        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper(1)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.subject_post_list_content, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder as ViewHolder).refresh(dataList[position])

        override fun getItemCount(): Int = dataList.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val adapter get() = this@ThemeItemAdapter
            /**
             * Set in refresh; the tap handlers read it when tapped.
             */
            lateinit var ti: ThemeInfo
            private val vAvatar: ImageView = itemView.findViewById(R.id.vAvatar)
            private val vDisplayName: TextView = itemView.findViewById(R.id.vDisplayName)
            private val vTime: TextView = itemView.findViewById(R.id.vTime)
            private val vTitle: TextView = itemView.findViewById(R.id.vTitle)
            private val vDesc: TextView = itemView.findViewById(R.id.vDesc)
            private val vCover: ImageView = itemView.findViewById(R.id.vCover)
            private val vCommentsCount: TextView = itemView.findViewById(R.id.vCommentsCount)
            val vPraiseCount: TextView = itemView.findViewById(R.id.vPraiseCount)

            init {
                vPraiseCount.setOnClickListener(ThemeItemPraiseListener(this))
                itemView.setOnClickListener {
                    // A row without content opens nothing.
                    ti.content?.let { startActivity(SubjectPostActivity::class.java, mapOf("msgContentId" to it.id)) }
                }
            }

            fun refresh(themeInfo: ThemeInfo) {
                ti = themeInfo
                val content = ti.content
                content?.userObj?.let {
                    it.icon.asImageInto(vAvatar, GlideOptions.Circle, R.drawable.b_gray_e3e3d3_oval)
                    vDisplayName.text = it.displayName()
                }
                vTime.text = content?.createTime.secondsDayTimeInfo("comments")
                // Title and image fall back on the theme's own values when there is no content;
                // the other fields then show empty or 0.
                vTitle.text = content?.title ?: ti.title
                vDesc.text = content?.desc
                vDesc.visibility = if (content?.desc.isNullOrEmpty()) View.GONE else View.VISIBLE
                val image = content?.image ?: ti.image
                // With no image the cover is hidden, and the load is still requested with that
                // empty value.
                vCover.visibility = if (image.isNullOrEmpty()) View.GONE else View.VISIBLE
                image.asImageInto(vCover, GlideOptions.CenterCrop)
                vCommentsCount.text = "${content?.commentNum ?: 0}条评论"
                vPraiseCount.text = "${content?.praiseNum ?: 0}"
                // Rows use the tiny praise icons, chosen by isPraise; a missing content counts as
                // not praised.
                vPraiseCount.setCompoundDrawablesWithIntrinsicBounds(compatGetDrawable(
                        if (content?.isPraise == true) R.mipmap.subject_praise_pressed_tiny else R.mipmap.subject_praise_normal_tiny), null, null, null)
            }
        }
    }
}
