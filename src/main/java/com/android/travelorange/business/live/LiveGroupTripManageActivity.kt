/*
 * Shows and edits the trip of one live group in a single RecyclerView that holds two vlayout
 * adapters: the spot rows, and one "add" row beneath them. Only the group id comes in the intent,
 * so liveGroupInfo is a bare object holding just that id, and it is passed to the detail page in
 * that form. The trip is loaded once in onCreate and again whenever Bus.LIVE_TRIP_REFRESH reaches
 * handleBusEventImpl. Applying a template posts that event instead of reloading directly. Saving a
 * template sends the live ids of the rows the adapter holds now, so it reflects the last
 * successful load.
 */
package com.android.travelorange.business.live

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.LiveScenicSpotLiveInfo
import com.android.travelorange.api.resp.LiveTripTemplateInfo
import com.android.travelorange.initialAdapter
import com.android.travelorange.postEvent
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.toast
import com.android.travelorange.view.SheetDialog
import kotlinx.android.synthetic.main.live_group_trip_manage_activity.*

/**
 * 直播团行程管理: the group's trip (its scenic spots in order). A spot is added through
 * LiveGroupScenicSpotDetailEditActivity and deleted from its detail page; the trip is saved as a
 * template, or a saved template is used for it. Extras: "liveGroupId".
 */
class LiveGroupTripManageActivity : BaseActivity() {

    // Read inside the row-click lambda. It is assigned in onCreate, before any row can exist to be
    // tapped.
    lateinit var liveGroupInfo: LiveGroupInfo

    // This initializer runs before onCreate, but the lambda reads liveGroupInfo only on a tap, and
    // by then it is set.
    val liveGroupTripScenicSpotItemAdapter = LiveGroupTripScenicSpotItemAdapter { lssi ->
        startActivity(LiveGroupScenicSpotDetailActivity::class.java, mapOf("action" to "groupTrip", "hasDelete" to "true",
                "liveInfo" to toJson(lssi), "liveGroupInfo" to toJson(liveGroupInfo)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_trip_manage_activity)
        // Only groupId is filled; every other field of LiveGroupInfo keeps its default.
        liveGroupInfo = LiveGroupInfo().also { it.groupId = intent.getStringExtra("liveGroupId") }
        // The order of this list fixes the layout: spot rows first, the single add row last.
        vRecycler.initialAdapter(listOf(liveGroupTripScenicSpotItemAdapter, LiveGroupTripScenicSpotAddAdapter(this)))
        vSubmit.setOnClickListener(SaveTemplateClickListener(this))
        // The title menu opens the template picker.
        layTitle?.vMenu?.setOnClickListener { requestTripTemplateList() }
        requestLiveGroupTripList()
    }

    private fun requestLiveGroupTripList() {
        // The answer replaces every row in the adapter. There is no paging.
        requester().liveGroupTripList(liveGroupInfo.groupId)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<LiveScenicSpotLiveInfo, LiveScenicSpotLiveInfo>() {
                    override fun onSuccess(o: LiveScenicSpotLiveInfo) {
                        liveGroupTripScenicSpotItemAdapter.set(o.liveInfoList)
                    }
                }.ui(ReqUi().toast2()))
    }

    // Sends the name with the live ids of the current rows joined by commas. Ids 3, 8 and 12 give
    // "3,8,12", and an empty trip gives an empty string.
    fun requestSaveTripTemplate(name: String) {
        requester().liveSaveTripTemplate(name, liveGroupTripScenicSpotItemAdapter.dataList.joinToString(",") { "${it.liveId}" })
                .requestSchedulers()
                .attach(this)
                .subscribe(SaveTripTemplateObserver().ui(ReqUi().loadingDialog(this, "保存中")))
    }

    /** The saved templates in a sheet; the one picked becomes the group's trip. */
    private fun requestTripTemplateList() {
        // Page 0 with Integer.MAX_VALUE as the size fetches every template in one call.
        requester().liveTripTemplateList(0, Integer.MAX_VALUE)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<LiveTripTemplateInfo, LiveTripTemplateInfo>() {
                    override fun onSuccess(o: LiveTripTemplateInfo) {
                        // With no templates only a toast shows and no sheet opens.
                        if (o.mouldList.isEmpty()) {
                            toast("还没有保存的行程模板")
                            return
                        }
                        val sheet = SheetDialog.Builder(this@LiveGroupTripManageActivity)
                        // The sheet gets one menu entry per template, labelled with its
                        // travelName.
                        o.mouldList.forEach { mould ->
                            sheet.addMenu("${mould.travelName}") { dialog, _ ->
                                dialog.dismiss()
                                // The sheet is dismissed first, so it is gone while the loading
                                // dialog of the select request shows.
                                requestSelectTemplate(mould)
                            }
                        }
                        sheet.create().show()
                    }
                }.ui(ReqUi().toast2()))
    }

    private fun requestSelectTemplate(mould: LiveTripTemplateInfo) {
        // The template id is sent as a string together with this group's id.
        requester().selectMould("${mould.id}", liveGroupInfo.groupId)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(o: EmptyEntity) {
                        // The reload goes through the bus instead of calling
                        // requestLiveGroupTripList, so every listener of the event refreshes. This
                        // activity hears it in handleBusEventImpl.
                        postEvent(Bus.LIVE_TRIP_REFRESH)
                    }
                }.ui(ReqUi().loadingDialog(this, "处理中")))
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        // Only this event reloads the trip; all others are left to the base class.
        if (event.act == Bus.LIVE_TRIP_REFRESH) requestLiveGroupTripList()
    }

    /** The trip's spots, shown as the template page shows them, with their state; a tap opens onClick. */
    class LiveGroupTripScenicSpotItemAdapter(private val onClick: (LiveScenicSpotLiveInfo) -> Unit)
        : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Public so the activity can read the live ids when saving a template. Only set changes
         * its content.
         */
        val dataList = ArrayList<LiveScenicSpotLiveInfo>()

        /**
         * Replaces the rows rather than appending, then does a full notifyDataSetChanged because
         * every position may have shifted.
         */
        fun set(sourceList: List<LiveScenicSpotLiveInfo>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        /**
         * A single-column linear section inside the vlayout list.
         */
        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        override fun getItemCount() = dataList.size

        /**
         * Reuses the ViewHolder of LiveGroupTemplateEditActivity's adapter, so rows look the same
         * as on the template page.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                LiveGroupTemplateEditActivity.LiveGroupTripScenicSpotItemAdapter.ViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.live_group_scenic_spot_list_content, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val lssi = dataList[position]
            (holder as LiveGroupTemplateEditActivity.LiveGroupTripScenicSpotItemAdapter.ViewHolder).refresh(lssi, position)
            // Status 2, 3 and 4 show explaining, paused and finished. Any other value, including
            // unknown ones, shows not started.
            holder.vState.text = when (lssi.status) {
                2 -> "讲解中"
                3 -> "已暂停"
                4 -> "已结束"
                else -> "未开始"
            }
            // The listener is set again on every bind, so a recycled row always opens the spot now
            // at its position.
            holder.itemView.setOnClickListener { onClick(lssi) }
        }
    }

    /** The row under the spots that adds one. */
    class LiveGroupTripScenicSpotAddAdapter(val activity: LiveGroupTripManageActivity) : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        /**
         * Always exactly one row.
         */
        override fun getItemCount() = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.live_group_trip_scenic_spot_add, parent, false), this)

        /**
         * Nothing to bind: the holder wires its click once, in init.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        }

        class ViewHolder(itemView: View, val adapter: LiveGroupTripScenicSpotAddAdapter) : RecyclerView.ViewHolder(itemView) {
            init {
                val vAdd = itemView.findViewById<TextView>(R.id.vAdd)
                // The listener gets the button and this holder; through holder.adapter.activity it
                // can reach the activity.
                vAdd.setOnClickListener(LiveGroupTripScenicSpotAddClickListener(vAdd, this))
            }
        }
    }
}
