/*
 * Shows a theme's detail screen. It reads a ThemeInfo passed as JSON in the launching intent,
 * fills the header views from it, and lists that theme's content items in a RecyclerView run by a
 * VirtualLayoutManager and a DelegateAdapter. Two sub-adapters are stacked there: a one-row tip
 * header that is shown only when content exists, and the content list itself.
 * requestQueryContentList loads the list at the end of onCreate, on pull-to-refresh and on
 * reaching the bottom, and each load replaces the whole list. CONTENT_LIST_REFRESH bus events swap
 * one matching item in place, and tapping a row opens an activity chosen by the item's type.
 */
package com.android.travelorange.business.subject

import android.graphics.Color
import android.os.Build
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
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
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
import com.android.travelorange.api.resp.ContentInfo
import com.android.travelorange.api.resp.ThemeInfo
import com.android.travelorange.anim
import com.android.travelorange.asImageInto
import com.android.travelorange.fromJson
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.recyclerview.ScrollHelper

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import jp.wasabeef.recyclerview.animators.FadeInAnimator

import kotlinx.android.synthetic.main.theme_detail_activity.*

class ThemeDetailActivity : BaseActivity() {

  private lateinit var virtualLayoutManager: VirtualLayoutManager
  private lateinit var delegateAdapter: DelegateAdapter
  private lateinit var themeDetailTipAdapter: ThemeDetailTipAdapter
  private lateinit var themeDetailAdapter: ThemeDetailAdapter

  private lateinit var themeInfo: ThemeInfo

  override fun onCreate(savedInstanceState: Bundle?) {
    setStatusBackgroundColor(Color.TRANSPARENT)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.theme_detail_activity)

    // Status bar spacer height
    vFitTitle.layoutParams.height = if (isTranslucentStatus() && Build.VERSION
        .SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // The spacer takes Const.statusBarHeight only when both the translucent-status check and the
      // KitKat-or-later check pass; otherwise its height is 0.
      Const.statusBarHeight
    } else {
      0
    }

    // 主题信息
    themeInfo = fromJson(intent.getStringExtra("themeInfo"), ThemeInfo::class.java)
    // themeInfo is lateinit and is later read by requestQueryContentList and by row clicks, so it
    // must be assigned before the request at the end of onCreate.
    themeInfo.image.asImageInto(vCover)
    vTitle1.text = themeInfo.title
    vSubtitle.text = themeInfo.title
    vDesc.text = themeInfo.desc
    vDescTitle.text = themeInfo.title
    vDescText.text = themeInfo.desc
    vDescDisplay.setOnClickListener {
      layDesc.anim(R.anim.slide_in_bottom, View.VISIBLE)
    }
    vDescClose.setOnClickListener {
      // Closing leaves the panel INVISIBLE rather than GONE, so it keeps its layout space while
      // hidden.
      layDesc.anim(R.anim.slide_out_bottom, View.INVISIBLE)
    }

    // Adapter
    virtualLayoutManager = VirtualLayoutManager(vRecycler.context)
    delegateAdapter = DelegateAdapter(virtualLayoutManager)
    vRecycler.itemAnimator = FadeInAnimator()
    vRecycler.layoutManager = virtualLayoutManager
    vRecycler.adapter = delegateAdapter
    themeDetailTipAdapter = ThemeDetailTipAdapter()
    // Adapters are laid out in the order they are added, so the tip row sits above the content
    // rows.
    delegateAdapter.addAdapter(themeDetailTipAdapter)
    themeDetailAdapter = ThemeDetailAdapter()
    delegateAdapter.addAdapter(themeDetailAdapter)
    delegateAdapter.notifyDataSetChanged()

    // Refresh & Pagination
    layRefresh.apply {
      PtrHeaderHelper.initDefault(context, this)
      setPtrHandler(object : PtrHandler {
        override fun checkCanDoRefresh(
            frame: PtrFrameLayout?,
            content: View?,
            header: View?
        ): Boolean {
          // A pull starts a refresh only when vRecycler is scrolled to its top; otherwise the
          // gesture scrolls the list.
          return PtrDefaultHandler.checkContentCanBePulledDown(frame, vRecycler, header)
        }

        override fun onRefreshBegin(frame: PtrFrameLayout?) {
          requestQueryContentList()
        }
      })
    }
    ScrollHelper.init(vRecycler, virtualLayoutManager, object : ScrollHelper.OnScrollStateChangedListener {
      override fun onScrollToBottom() {
        // This calls the same request with the same arguments as a refresh, so reaching the bottom
        // reloads and replaces the list rather than appending a page.
        requestQueryContentList()
      }
    })
    requestQueryContentList()
  }

  private fun requestQueryContentList() {
    // Both leading arguments are always 0; only the theme id varies between calls.
    requester().querySubjectContentList(0, 0, themeInfo.id)
        .requestSchedulers()
        .attach(this)
        .subscribe(object : SimpleObserver<ContentInfo.Wrapper, ContentInfo>() {
          override fun onSuccess(o: ContentInfo.Wrapper) {
            // set clears the old rows first, so the result fully replaces what was shown.
            themeDetailAdapter.set(o.contentList)
            // With an empty contentList, itemCount is 0, so the empty view becomes VISIBLE and the
            // tip row is hidden; with 3 items, the empty view is GONE and the tip row is shown.
            layEmpty.visibility = if (themeDetailAdapter.itemCount < 1) {
              View.VISIBLE
            } else {
              View.GONE
            }
            themeDetailTipAdapter.setVisible(themeDetailAdapter.itemCount > 0)
          }
        }.ui(ReqUi().pull(layRefresh).sneakerError()))
  }

  override fun handleBusEventImpl(event: BusEvent) {
    super.handleBusEventImpl(event)
    when {
      event.act == Bus.CONTENT_LIST_REFRESH -> {
        // The cast is unchecked, so any CONTENT_LIST_REFRESH event must carry a ContentInfo or a
        // ClassCastException is thrown.
        val contentInfo = event.obj as ContentInfo
        // Matching uses ContentInfo.equals through indexOf; an item not in the list is ignored.
        themeDetailAdapter.refresh(contentInfo)
      }
    }
  }

  // Declared inner so its row clicks can read the activity's themeInfo.
  inner class ThemeDetailAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

    val layoutHelper = LinearLayoutHelper()
    private val dataList = ArrayList<ContentInfo>()

    override fun onCreateLayoutHelper(): LayoutHelper = this.layoutHelper

    fun set(sourceList: List<ContentInfo>) {
      dataList.clear()
      dataList.addAll(sourceList)
      notifyDataSetChanged()
    }

    fun add(sourceList: List<ContentInfo>) {
      dataList.addAll(sourceList)
      // The insert starts at the old size: with 5 rows and 3 new ones, size becomes 8 and rows 5
      // to 7 are announced.
      notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
    }

    fun refresh(contentInfo: ContentInfo) {
      val idx = dataList.indexOf(contentInfo)
      if (idx >= 0) {
        // The incoming object replaces the stored one, so later binds and clicks use its fields.
        dataList[idx] = contentInfo
        notifyItemChanged(idx)
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView
    .ViewHolder {
      return ViewHolder(
          LayoutInflater.from(parent.context).inflate(R.layout.subject_detail_list_content,
              parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      (holder as ViewHolder).refresh(dataList[position], position)
    }

    /**
     * Row positions map one-to-one to dataList indexes, as this adapter has a single view type.
     */
    override fun getItemCount() = dataList.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

      /**
       * Set in refresh during binding, which comes before any click on the row, so the click
       * handler never reads it unset.
       */
      lateinit var ci: ContentInfo

      private val vContentAvatar: ImageView = itemView.findViewById(R.id.vContentAvatar)
      private val vCoverType: ImageView = itemView.findViewById(R.id.vCoverType)
      private val vTitle: TextView = itemView.findViewById(R.id.vTitle)
      private val vState: TextView = itemView.findViewById(R.id.vState)
      private val vTime: TextView = itemView.findViewById(R.id.vTime)
      private val vSeeCount: TextView = itemView.findViewById(R.id.vSeeCount)

      /**
       * Stays -1 until the holder is first bound, then holds the bound position and is sent to the
       * video screen as cIdx.
       */
      var pos = -1

      init {
        itemView.setOnClickListener {
          when (ci.type) {
            // Only video items pass the theme id and row position; all extras go as strings, with
            // the item serialized to JSON.
            1 -> itemView.startActivity(SubjectVideoActivity::class.java, mapOf("contentInfo" to itemView.toJson(ci), "themeId" to themeInfo.id.toString(), "cIdx" to pos.toString()))
            2 -> itemView.startActivity(SubjectTextImageActivity::class.java, mapOf("contentInfo" to itemView.toJson(ci)))
            3 -> itemView.startActivity(SubjectVRWebActivity::class.java, mapOf("contentInfo" to itemView.toJson(ci)))
            else -> {
              // Ignored
            }
          }
        }
      }

      fun refresh(contentInfo: ContentInfo, position: Int) {
        ci = contentInfo
        pos = position
        ci.image.asImageInto(vContentAvatar, R.drawable.b_gray_e3e3d3_round_5_shape)
        // Types 1 to 3 get their own badge; any other type hides the badge with GONE, matching the
        // click handler, which does nothing for them.
        when (ci.type) {
          1 -> {
            vCoverType.setImageResource(R.mipmap.subject_detail_cover_video)
            vCoverType.visibility = View.VISIBLE
          }
          2 -> {
            vCoverType.setImageResource(R.mipmap.subject_detail_cover_txt_image)
            vCoverType.visibility = View.VISIBLE
          }
          3 -> {
            vCoverType.setImageResource(R.mipmap.subject_detail_cover_vr)
            vCoverType.visibility = View.VISIBLE
          }
          else -> {
            vCoverType.visibility = View.GONE
          }
        }
        vTitle.text = ci.title
        // createTime is formatted with the yyyy-MM-dd pattern by secondsDayTimeInfo.
        vTime.text = "上传时间 ${ci.createTime.secondsDayTimeInfo("yyyy-MM-dd")}"
        vSeeCount.text = "预览次数 ${ci.seeNum}"
        // isStudy values 0, 1 and 2 each set their own label and background; any other value hides
        // the label with INVISIBLE, so the row keeps its spacing.
        when (ci.isStudy) {
          0 -> {
            vState.text = "未学习"
            vState.setBackgroundResource(R.drawable.b_gray_dcdcdc_round_4_shape)
            vState.visibility = View.VISIBLE
          }
          1 -> {
            vState.text = "学习中"
            vState.setBackgroundResource(R.drawable.b_green_round_4_shape)
            vState.visibility = View.VISIBLE
          }
          2 -> {
            vState.text = "已学习"
            vState.setBackgroundResource(R.drawable.b_yellow_ffb100_round_4_shape)
            vState.visibility = View.VISIBLE
          }
          else -> {
            vState.visibility = View.INVISIBLE
          }
        }
      }

    }

  }

  // Always reports one item; hiding is done by setting the item's view to GONE, not by dropping
  // the count to 0.
  class ThemeDetailTipAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

    val layoutHelper = SingleLayoutHelper()
    /**
     * Read by each bind, so setVisible calls notifyDataSetChanged to rebind the row with the new
     * value.
     */
    private var v = false

    fun setVisible(visible: Boolean) {
      v = visible
      notifyDataSetChanged()
    }

    override fun onCreateLayoutHelper(): LayoutHelper = this.layoutHelper

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
      return ViewHolder(LayoutInflater.from(parent.context)
          .inflate(R.layout.theme_detail_list_header, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      (holder as ViewHolder).refresh()
    }

    override fun getItemCount() = 1

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

      fun refresh() {
        // Rebinding applies the flag saved by the latest setVisible call, e.g. false after an
        // empty result makes the row GONE.
        itemView.visibility = if (v) {
          View.VISIBLE
        } else {
          View.GONE
        }
      }

    }

  }

}
