/*
 * Builds one scrolling list from three adapters stacked on a VirtualLayoutManager: a single banner
 * row, six section tiles, and a load-more footer. onActivityCreated wires the recycler, registers
 * the adapters in display order, hides the refresh container and fades it in a second later, then
 * fills the tiles with six placeholder strings. Each tile's cover is chosen by its position, and
 * taps only act when assertCurrentUser passes. The banner row stays collapsed until the banner
 * view reports it has data, which it does through the bannerVisible flag on HzAdapter.
 */
package com.android.travelorange.business

import android.os.Build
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
import com.android.travelorange.BaseFragment
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.anim
import com.android.travelorange.assertCurrentUser
import com.android.travelorange.extractActivity
import com.android.travelorange.postDelayedInLifecycle
import com.android.travelorange.startActivity
import com.android.travelorange.utils.HzUtil
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.android.travelorange.business.subject.CommunityListActivity
import com.hdhz.hezisdk.listener.HzSDkBannerListener
import com.hdhz.hezisdk.views.HzSDKBannerView

import `in`.srain.cube.views.ptr.PtrFrameLayout

class MainSectionFragment : BaseFragment() {

    /**
     * These lateinit fields are assigned only in onActivityCreated, so reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var virtualLayoutManager: VirtualLayoutManager
    private lateinit var delegateAdapter: DelegateAdapter
    private lateinit var hzAdapter: HzAdapter
    private lateinit var rootListAdapter: TrainingRootListAdapter
    private lateinit var loadMoreAdapter: LoadMoreAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.main_section_fragment, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The vFit spacer is set to the status bar height only on KitKat and later; on older
        // versions it keeps its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view!!.findViewById<View>(R.id.vFit).layoutParams.height = Const.statusBarHeight
        }

        // DelegateAdapter is built around the same VirtualLayoutManager that the recycler uses, so
        // both must be set together before any sub-adapter is added.
        view!!.findViewById<RecyclerView>(R.id.vRecycler).let { recycler ->
            virtualLayoutManager = VirtualLayoutManager(recycler.context)
            delegateAdapter = DelegateAdapter(virtualLayoutManager)

            recycler.layoutManager = virtualLayoutManager
            recycler.adapter = delegateAdapter
        }

        // The order of the addAdapter calls is the order on screen: banner first, then tiles, then
        // the load-more footer.
        hzAdapter = HzAdapter()
        delegateAdapter.addAdapter(hzAdapter)

        rootListAdapter = TrainingRootListAdapter()
        delegateAdapter.addAdapter(rootListAdapter)

        loadMoreAdapter = LoadMoreAdapter()
        delegateAdapter.addAdapter(loadMoreAdapter)

        delegateAdapter.notifyDataSetChanged()

        // The refresh container starts GONE and fades in after 1000 ms, with this fragment passed
        // to postDelayedInLifecycle as the owner of the delayed runnable.
        view!!.findViewById<PtrFrameLayout>(R.id.layRefresh).visibility = View.GONE
        postDelayedInLifecycle(this, Runnable {
            anim(view!!.findViewById<PtrFrameLayout>(R.id.layRefresh), R.anim.fade_in, 0)
        }, 1000L)

        // Six entries line up with the six cover cases in ViewHolder.refresh; the string values
        // are stored but never drawn.
        rootListAdapter.set(listOf("1", "2", "3", "4", "5", "6"))
    }

    class TrainingRootListAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val layoutHelper = LinearLayoutHelper()

        val dataList = ArrayList<String>()

        /**
         * set replaces the whole list and redraws every row.
         */
        fun set(sourceList: List<String>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        /**
         * Only the new range is reported as inserted: with 6 items, adding 3 gives dataList.size
         * 9, so the start is 9 - 3 = 6 and the count is 3.
         */
        fun add(sourceList: List<String>) {
            dataList.addAll(sourceList)
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
        }

        override fun onCreateLayoutHelper(): LayoutHelper = layoutHelper

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.section_list_content, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(dataList[position], position)
        }

        override fun getItemCount(): Int = dataList.size

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private var c: String? = null
            val vCover: ImageView = itemView.findViewById(R.id.vCover)
            var pos = -1
            /**
             * The cover is picked from the position, not the string. At position 6 or higher no
             * case matches, so a recycled view keeps its last image.
             */
            fun refresh(string: String, position: Int) {
                c = string
                pos = position
                when (position) {
                    0 -> vCover.setImageResource(R.mipmap.section_3)
                    1 -> vCover.setImageResource(R.mipmap.section_2)
                    2 -> vCover.setImageResource(R.mipmap.section_1)
                    3 -> vCover.setImageResource(R.mipmap.section_4)
                    4 -> vCover.setImageResource(R.mipmap.section_5)
                    5 -> vCover.setImageResource(R.mipmap.section_6)
                }
            }

            /**
             * The click handler reads pos when the tap happens, so it follows whatever position
             * was bound last. Position 0 opens CommunityListActivity with a "title" extra, and any
             * other position passes the host activity and a fixed message to Const.sneaker.
             */
            init {
                itemView.setOnClickListener {
                    if (itemView.assertCurrentUser()) {
                        if (pos == 0) {
                            itemView.startActivity(CommunityListActivity::class.java, false, arrayOf("title"), arrayOf("get新技能"))
                        } else {
                            itemView.extractActivity()?.let { Const.sneaker(it, "敬请期待") }
                        }
                    }
                }
            }
        }
    }

    class HzAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val layoutHelper = LinearLayoutHelper()

        override fun onCreateLayoutHelper(): LayoutHelper = layoutHelper

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.section_list_banner, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(position)
        }

        /**
         * There is always exactly one banner row; hiding it is done by the view holder, not by
         * changing the item count.
         */
        override fun getItemCount(): Int = 1

        /**
         * bannerVisible stays false until the banner listener reports data, and both refresh and
         * resetVisible depend on it.
         */
        var bannerVisible = false

        /**
         * This is an inner class so the holder can write the enclosing adapter's bannerVisible.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vBanner: HzSDKBannerView = itemView.findViewById(R.id.vBanner)
            private var pos = -1
            private var contentHeight = 0

            init {
                Const.logd("HzSDKBannerView vBanner init")
                vBanner.apply {
                    setDefaultLoadingBg(R.mipmap.default_avatar_group)
                    setAutoLoop(true)
                    setDefaultLoadingBg(R.mipmap.ic_launcher)
                    setPointBottomMargin(Const.convertDpToPx(10F))
                    setPointRightMargin(Const.convertDpToPx(6F))
                    setPointSize(Const.convertDpToPx(6F))
                    setNomalPointBgColor(0xFFBBBBBB.toInt())//未选中点背景色
                    setSelectPointBgColor(0xFF8B8B8B.toInt())//选中点背景色
                    setImgScaleType(ImageView.ScaleType.CENTER_CROP)
                }
                vBanner.setBannerListener(object : HzSDkBannerListener {
                    // Installs HzUtil's listener on HzWebActivity before starting it with the
                    // clicked url, then returns false.
                    override fun onBannerClick(v: View, index: Int, url: String): Boolean {
                        Const.logd("HzSDKBannerView onBannerClick [$url]")
                        HzWebActivity.setHzSDKListener(HzUtil.getHzSDKListener())
                        vBanner.startActivity(HzWebActivity::class.java, false,
                                arrayOf("url"), arrayOf(url))
                        return false
                    }

                    // Each empty or non-empty report updates the flag and at once reapplies the
                    // row's visibility and height.
                    override fun bannerDataIsEmpty(v: View, dataIsEmpty: Boolean) {
                        Const.logd("HzSDKBannerView bannerDataIsEmpty [$dataIsEmpty]")
                        bannerVisible = !dataIsEmpty
                        resetVisible()
                    }
                })
                // If generateBannerEvent returns null, nothing is displayed here.
                HzUtil.generateBannerEvent("7c20dfd41c")?.let {
                    vBanner.disPlayWithBean(it)
                }
            }

            fun refresh(position: Int) {
                pos = position
                Const.logd("HzSDKBannerView refresh")
                // On rebind the banner is only redisplayed once it is already known to have data.
                HzUtil.generateBannerEvent("7c20dfd41c")?.let {
                    if (bannerVisible) {
                        vBanner.disPlayWithBean(it)
                    }
                }
                resetVisible()
            }

            /**
             * contentHeight is taken once from the banner's layout height and reused to restore
             * the row after it was hidden. While it is still 0, each call reads it again.
             */
            fun resetVisible() {
                if (contentHeight == 0) {
                    contentHeight = vBanner.layoutParams.height
                }
                if (bannerVisible) {
                    itemView.visibility = View.VISIBLE
                    itemView.layoutParams.height = contentHeight
                } else {
                    // Hiding sets both GONE and a zero height so the row takes no space in the
                    // list.
                    itemView.visibility = View.GONE
                    itemView.layoutParams.height = 0
                }
            }
        }
    }
}
