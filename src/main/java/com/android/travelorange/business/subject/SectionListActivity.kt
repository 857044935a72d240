/*
 * Builds a screen whose single RecyclerView stacks three vlayout sections through one
 * DelegateAdapter: a one-row banner, a list of section cover tiles and a load-more footer. They
 * are added in that order, which is the order they appear top to bottom. onCreate fills the tile
 * list with six strings, but each tile's image is chosen by its position, not its string. The
 * banner row collapses itself when the banner view reports no data and restores the height it
 * recorded earlier.
 */
package com.android.travelorange.business.subject

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.extractActivity
import com.android.travelorange.startActivity
import com.android.travelorange.utils.HzUtil
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.hdhz.hezisdk.bean.HzSDKBean
import com.hdhz.hezisdk.listener.HzSDkBannerListener
import com.hdhz.hezisdk.views.HzSDKBannerView

import jp.wasabeef.recyclerview.animators.FadeInAnimator

class SectionListActivity : BaseActivity() {

    private lateinit var virtualLayoutManager: VirtualLayoutManager
    private lateinit var delegateAdapter: DelegateAdapter
    private lateinit var hzAdapter: HzAdapter
    private lateinit var loadMoreAdapter: LoadMoreAdapter
    private lateinit var trainingRootListAdapter: TrainingRootListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.section_list_activity)

        val recycler: RecyclerView = findViewById(R.id.vRecycler)
        // The DelegateAdapter is built around this layout manager, so both must be attached to the
        // same recycler.
        virtualLayoutManager = VirtualLayoutManager(recycler.context)
        delegateAdapter = DelegateAdapter(virtualLayoutManager)

        recycler.itemAnimator = FadeInAnimator()
        recycler.layoutManager = virtualLayoutManager
        recycler.adapter = delegateAdapter

        hzAdapter = HzAdapter()
        // Sections render in the order they are added: banner first, tiles next, load-more last.
        delegateAdapter.addAdapter(hzAdapter)

        trainingRootListAdapter = TrainingRootListAdapter()
        delegateAdapter.addAdapter(trainingRootListAdapter)

        loadMoreAdapter = LoadMoreAdapter()
        delegateAdapter.addAdapter(loadMoreAdapter)

        delegateAdapter.notifyDataSetChanged()
        // This replaces the tile list and notifies through the child adapter, so six tiles appear
        // after the sections are registered.
        trainingRootListAdapter.set(listOf("1", "2", "3", "4", "5", "6"))
    }

    /**
     * Linear section of cover tiles backed by dataList; set and add are the only methods here that
     * change the list and notify.
     */
    class TrainingRootListAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val layoutHelper = LinearLayoutHelper()
        val dataList = ArrayList<String>()

        /**
         * Full replacement: the old contents are dropped and every row is rebound.
         */
        fun set(sourceList: List<String>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        fun add(sourceList: List<String>) {
            // Read before addAll so the inserted range starts at the old end; for example, 6 items
            // plus 3 new gives notifyItemRangeInserted(6, 3).
            val start = dataList.size
            dataList.addAll(sourceList)
            notifyItemRangeInserted(start, sourceList.size)
        }

        /**
         * The same helper instance is returned on every call, so the section keeps one linear
         * layout.
         */
        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.section_list_content, parent, false)
            return ViewHolder(itemView)
        }

        /**
         * The cast holds because onCreateViewHolder only creates this ViewHolder type.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(dataList[position], position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val vCover: ImageView = itemView.findViewById(R.id.vCover)

            private var c: String? = null
            /**
             * Stays -1 until the first refresh; the click listener reads it at click time, so a
             * recycled holder acts on its latest bound position.
             */
            var pos: Int = -1

            init {
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        // Only the first tile navigates, opening CommunityListActivity with the
                        // two shown arrays.
                        if (pos == 0) {
                            itemView.startActivity(
                                    CommunityListActivity::class.java,
                                    false,
                                    arrayOf("title"),
                                    arrayOf("get新技能"))
                        }else {
                            // When extractActivity returns null, no notice is shown.
                            itemView.extractActivity()?.let { Const.sneaker(it,"敬请期待") }
                        }
                    }
                })
            }

            fun refresh(string: String, position: Int) {
                c = string
                pos = position

                // Position picks a fixed cover; for example, position 0 shows section_3. Positions
                // above 5 leave whatever image the view already had.
                when (position) {
                    0 -> vCover.setImageResource(R.mipmap.section_3)
                    1 -> vCover.setImageResource(R.mipmap.section_2)
                    2 -> vCover.setImageResource(R.mipmap.section_1)
                    3 -> vCover.setImageResource(R.mipmap.section_4)
                    4 -> vCover.setImageResource(R.mipmap.section_5)
                    5 -> vCover.setImageResource(R.mipmap.section_6)
                    else -> Unit
                }

            }
        }
    }

    /**
     * Banner section that always has exactly one row.
     */
    class HzAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val layoutHelper = LinearLayoutHelper()

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.section_list_banner, parent, false)
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(position)
        }

        override fun getItemCount(): Int {
            return 1
        }

        /**
         * Declared inner so the banner callback can call notifyItemChanged on the enclosing
         * adapter.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vBanner: HzSDKBannerView = itemView.findViewById(R.id.vBanner)

            var pos: Int = -1

            /**
             * A value of 0 means no height has been recorded yet.
             */
            var contentHeight: Int = 0

            init {
                vBanner.setDefaultLoadingBg(R.mipmap.default_avatar_group)

                val hzSDKBean: HzSDKBean = HzUtil.generateBannerEvent("YOUR_HZ_BANNER_EVENT_KEY")

                vBanner.setAutoLoop(true)
                vBanner.setDefaultLoadingBg(R.mipmap.ic_launcher)
                // Margins and dot size are given in dp and converted to pixels before they are
                // passed to the banner.
                vBanner.setPointBottomMargin(Const.convertDpToPx(10f))
                vBanner.setPointRightMargin(Const.convertDpToPx(6f))
                vBanner.setPointSize(Const.convertDpToPx(6f))
                // These ARGB literals exceed Int range in Kotlin, so they are typed as Long; toInt
                // keeps the same bits as a negative Int colour.
                vBanner.setNomalPointBgColor(0xffBBBBBB.toInt())
                vBanner.setSelectPointBgColor(0xff8B8B8B.toInt())
                vBanner.disPlayWithBean(hzSDKBean)
                vBanner.setImgScaleType(ImageView.ScaleType.CENTER_CROP)
                vBanner.setBannerListener(object : HzSDkBannerListener {
                    override fun onBannerClick(view: View, position: Int, text: String): Boolean {
                        // Logs the text of the clicked banner item.
                        Const.logd("HzSDKBannerView onBannerClick [$text]")
                        return true
                    }

                    // Collapse the banner row while there is nothing to show, restore its height otherwise
                    override fun bannerDataIsEmpty(view: View, isEmpty: Boolean) {
                        // A height is recorded only while none is stored, so a later collapse to 0
                        // cannot overwrite the height to restore.
                        if (contentHeight == 0) {
                            contentHeight = view.layoutParams.height
                        }

                        if (isEmpty) {
                            itemView.visibility = View.GONE
                            itemView.layoutParams.height = 0
                        } else {
                            itemView.visibility = View.VISIBLE
                            itemView.layoutParams.height = contentHeight
                        }

                        // Makes the adapter lay out the row again at its new height; pos comes
                        // from refresh and is still -1 if this runs before the first bind.
                        notifyItemChanged(pos)
                    }
                })
            }

            /**
             * Records the bound position so bannerDataIsEmpty can notify the right row.
             */
            fun refresh(position: Int) {
                pos = position
            }
        }
    }
}
