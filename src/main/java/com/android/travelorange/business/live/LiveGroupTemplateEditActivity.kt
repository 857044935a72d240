/*
 * Shows a trip template, passed in as JSON in the "editMouldInfo" extra, as a name plus a vlayout
 * list of its scenic-spot live entries, and lets the user delete it. onCreate parses the extra,
 * wires the submit button, registers the nested adapter through initialAdapter, and only then
 * fills that adapter with reset set to true. The submit button deletes the template by id. On
 * success it posts LIVE_TEMPLATE_REFRESH and finishes. Tapping a row opens
 * LiveGroupScenicSpotDetailActivity for result, with that entry serialized back to JSON and the
 * action "template".
 */
package com.android.travelorange.business.live

import android.annotation.SuppressLint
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
import com.android.travelorange.Bus
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.LiveScenicSpotLiveInfo
import com.android.travelorange.api.resp.LiveTripTemplateInfo
import com.android.travelorange.centerCrop
import com.android.travelorange.fromJson
import com.android.travelorange.initialAdapter
import com.android.travelorange.load
import com.android.travelorange.postEvent
import com.android.travelorange.startActivityForResult
import com.android.travelorange.toJson
import com.android.travelorange.toast
import com.google.gson.reflect.TypeToken

class LiveGroupTemplateEditActivity : BaseActivity() {
    class LiveGroupTripScenicSpotItemAdapter
        : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        // Kept private and mutable so that every change goes through append, which sends the
        // matching notify call.
        private val mutableDataList = ArrayList<LiveScenicSpotLiveInfo>()
        val dataList: List<LiveScenicSpotLiveInfo>
            get() = mutableDataList

        // With reset, the contents are replaced and every row rebinds. Otherwise the items are
        // added at the end and only the new range is announced.
        fun append(
            sourceList: List<LiveScenicSpotLiveInfo>,
            reset: Boolean
        ) {
            if (reset) {
                mutableDataList.clear()
                mutableDataList += sourceList
                notifyDataSetChanged()
            } else {
                mutableDataList += sourceList
                // The start index is computed after adding. For example, with 3 items and 2
                // appended, the size is 5, so this calls notifyItemRangeInserted(3, 2).
                notifyItemRangeInserted(
                    mutableDataList.size - sourceList.size,
                    sourceList.size
                )
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder = ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.live_group_scenic_spot_list_content,
                    parent,
                    false
                )
        )

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            (holder as ViewHolder).refresh(mutableDataList[position], position)
        }

        override fun getItemCount() = mutableDataList.size

        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val vCover = itemView.findViewById<ImageView>(R.id.vCover)
            val vTitle = itemView.findViewById<TextView>(R.id.vTitle)
            val vTime = itemView.findViewById<TextView>(R.id.vTime)
            val vState = itemView.findViewById<TextView>(R.id.vState)

            private var pos = -1
            // It is set in refresh and read by the click listener, so a row must be bound before
            // it can be tapped.
            private lateinit var lssi: LiveScenicSpotLiveInfo

            init {
                // The listener is installed once per holder but reads lssi when clicked, so a
                // recycled holder sends the item it was bound to last.
                itemView.setOnClickListener {
                    itemView.startActivityForResult(
                        LiveGroupScenicSpotDetailActivity::class.java,
                        RequestCode.LIVE_GROUP_TRIP_SCENIC_SPOT_DEL,
                        arrayOf("liveInfo", "hasDelete", "action"),
                        arrayOf(itemView.toJson(lssi), "false", "template")
                    )
                }
            }

            @SuppressLint("SetTextI18n")
            fun refresh(
                aa: LiveScenicSpotLiveInfo,
                position: Int
            ) {
                pos = position
                lssi = aa

                // A null or empty sightImage shows the blurred placeholder cover.
                lssi.sightObj?.sightImage.let {
                    if (it.isNullOrEmpty()) {
                        vCover.setImageResource(R.mipmap.live_scenic_cover_blur)
                    } else {
                        try {
                            // The image is either a direct URL or a JSON array of URLs
                            if (lssi.sightObj?.sightImage!!.startsWith("http")) {
                                vCover.load(
                                    lssi.sightObj?.sightImage!!,
                                    lssi.centerCrop()
                                )
                            } else {
                                // A value that does not start with "http" is parsed as a JSON
                                // string array, and only its first URL is loaded. An empty array
                                // loads nothing.
                                val ll: List<String> =
                                    lssi.fromJson(
                                        lssi.sightObj!!.sightImage!!,
                                        object : TypeToken<List<String>>() {}.type
                                    )
                                if (ll.isNotEmpty()) {
                                    vCover.load(ll[0])
                                }
                            }
                        } catch (ex: Exception) {
                            // A malformed JSON value, or any other failure while loading, falls
                            // back to the placeholder cover.
                            ex.printStackTrace()
                            vCover.setImageResource(
                                R.mipmap.live_scenic_cover_blur
                            )
                        }
                    }
                }

                val city = lssi.sightObj?.cityName
                val ss = lssi.sightObj?.sightName
                // The city becomes a bracketed prefix only when present. For example, city "A" and
                // sight "B" give "[A] B", and a missing city gives just "B".
                vTitle.text = if (city.isNullOrEmpty()) ss else "[$city] $ss"

                // showTime is shown as a count of minutes inside a fixed label.
                vTime.text = "预计讲解 ${lssi.showTime}分"
            }
        }
    }

    private val liveGroupTripScenicSpotItemAdapter =
        LiveGroupTripScenicSpotItemAdapter()

    /**
     * It is assigned at the start of onCreate, before any listener that reads it can fire.
     */
    private lateinit var editMouldInfo: LiveTripTemplateInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_template_edit_activity)

        // The declared non-null type makes a missing extra throw here, outside the try block
        // below.
        val als: String = intent.getStringExtra("editMouldInfo")
        editMouldInfo = fromJson(als, LiveTripTemplateInfo::class.java)
        findViewById<TextView>(R.id.vSubmit).setOnClickListener {
            // The request shows a loading dialog with the given text. Only onSuccess is
            // overridden, so success toasts, notifies listeners through the bus and closes the
            // screen.
            requester().liveTripTemplateDel(editMouldInfo.id)
                .requestSchedulers()
                .attach(this)
                .subscribe(
                    object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        override fun onSuccess(o: EmptyEntity) {
                            toast("删除完成")
                            postEvent(Bus.LIVE_TEMPLATE_REFRESH)
                            finish()
                        }
                    }.ui(ReqUi().loadingDialog(this, "删除中"))
                )
        }
        // The adapter is registered with the RecyclerView before append runs below.
        initialAdapter(
            findViewById(R.id.vRecycler),
            listOf(liveGroupTripScenicSpotItemAdapter)
        )
        // Any error while filling the name or the list shows an error toast and closes the
        // activity.
        try {
            findViewById<TextView>(R.id.vTemplateName).text =
                editMouldInfo.travelName
            liveGroupTripScenicSpotItemAdapter.append(
                this.editMouldInfo.liveInfoList ?: ArrayList(),
                true
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
            toast("数据错误live 103")
            finish()
        }
    }
}
