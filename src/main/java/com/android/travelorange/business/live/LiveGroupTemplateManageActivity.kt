/*
 * Lists live group trip templates in a pull-to-refresh recycler and opens the template editor when
 * a row is tapped. onCreate wires up the adapter and the pull gesture, then loads once. The same
 * load runs again on pull and on a LIVE_TEMPLATE_REFRESH bus event. Each load replaces the
 * adapter's whole list and toggles the empty placeholder. Each row summarizes a template's
 * distinct destination cities and scenic spots.
 */
package com.android.travelorange.business.live

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.LiveTripTemplateInfo
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.startActivity
import com.android.travelorange.toJson

import kotlinx.android.synthetic.main.live_group_template_manage_activity.*

class LiveGroupTemplateManageActivity: BaseActivity() {

    // One adapter instance is reused by every load, so a reload replaces its contents instead of
    // building a new adapter.
    private val liveGroupTripTemplateAdapter: LiveGroupTripTemplateAdapter = LiveGroupTripTemplateAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_template_manage_activity)

        with(vRecycler) {
            initialAdapter(listOf(liveGroupTripTemplateAdapter))
        }

        with(layRefresh) {
            initialPullEvent(Runnable { requestLiveTripTemplateList() }, vRecycler)
        }

        // This is the initial load; later loads come from the pull gesture or the bus event.
        requestLiveTripTemplateList()
    }

    private fun requestLiveTripTemplateList() {
        // The call passes 0 and Integer.MAX_VALUE, and the result always resets the adapter, so
        // every call rebuilds the list from that response alone.
        requestSchedulers(requester(this).liveTripTemplateList(0, Integer.MAX_VALUE))
                .attach(this)
                .subscribe(object : SimpleObserver<LiveTripTemplateInfo, LiveTripTemplateInfo>() {

                    override fun onSuccess(o: LiveTripTemplateInfo) {
                        liveGroupTripTemplateAdapter.append(o.mouldList, true)
                        // This runs after the reset, so an empty response shows the placeholder
                        // and any row hides it.
                        layEmpty.visibility = if (liveGroupTripTemplateAdapter.itemCount < 1) View.VISIBLE else View.GONE
                    }
                }.ui(ReqUi().pull(layRefresh)))
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        when (event.act) {
            // Other events are left to the base class handler called above.
            Bus.LIVE_TEMPLATE_REFRESH -> requestLiveTripTemplateList()
        }
    }

    class LiveGroupTripTemplateAdapter: DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        val dataList: MutableList<LiveTripTemplateInfo> = mutableListOf()

        override fun onCreateLayoutHelper(): LinearLayoutHelper = LinearLayoutHelper()

        /**
         * With reset, the list is replaced and fully redrawn; otherwise items go on the end and
         * only the new range is announced.
         */
        fun append(sourceList: List<LiveTripTemplateInfo>, reset: Boolean) {
            if (reset) {
                dataList.clear()
                dataList.addAll(sourceList)
                notifyDataSetChanged()
            } else {
                dataList.addAll(sourceList)
                // The insert starts at the old size: with 5 items and 3 appended, the size becomes
                // 8 and positions 5 to 7 are reported.
                notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.live_group_template_list_content, parent, false)
            return ViewHolder(view)
        }

        /**
         * The cast holds because onCreateViewHolder only creates this ViewHolder type.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(dataList[position], position)
        }

        override fun getItemCount(): Int = dataList.size

        class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

            val vTitle: TextView = itemView.findViewById(R.id.vTitle)
            val vInfo: TextView = itemView.findViewById(R.id.vInfo)
            private var pos: Int = -1
            /**
             * This is set on each bind and read when the row is tapped, so a recycled row always
             * opens the template it currently shows.
             */
            private lateinit var ltti: LiveTripTemplateInfo

            init {
                with(itemView) {
                    // The template is sent to the editor as JSON under the key editMouldInfo.
                    setOnClickListener { startActivity(LiveGroupTemplateEditActivity::class.java, mapOf("editMouldInfo" to toJson(ltti))) }
                }
            }

            fun refresh(aa: LiveTripTemplateInfo, position: Int) {
                ltti = aa
                pos = position

                vTitle.text = ltti.travelName
                // Distinct destination cities; more than three are shortened to the first three plus a count
                val cityDesc = run {
                    val cityList = mutableListOf<String>()
                    ltti.liveInfoList?.forEach {
                        // Every entry needs a non-null sightObj; blank names are skipped and
                        // repeats dropped, keeping first-seen order.
                        if (!it.sightObj!!.cityName.isNullOrEmpty() && !cityList.contains(it.sightObj!!.cityName)) {
                            cityList.add(it.sightObj!!.cityName!!)
                        }
                    }
                    // For example, cities A, B, C, D and E give the first three plus a count of 5,
                    // two cities are simply joined, and none leaves only the label.
                    if (cityList.size > 3) "目的地城市：" + cityList[0] + "、" + cityList[1] + "、" + cityList[2] + "等" + cityList.size + "个城市" else "目的地城市：" + cityList.joinToString("、")
                }
                // Distinct scenic spots, shortened the same way
                val scenicSpotDesc = run {
                    val scenicSpotList = mutableListOf<String>()
                    ltti.liveInfoList?.forEach {
                        if (!it.sightObj!!.sightName.isNullOrEmpty() && !scenicSpotList.contains(it.sightObj!!.sightName)) {
                            scenicSpotList.add(it.sightObj!!.sightName!!)
                        }
                    }
                    // Unlike the city line, this one has no label, so zero spots yield an empty
                    // string.
                    if (scenicSpotList.size > 3) scenicSpotList[0] + "、" + scenicSpotList[1] + "、" + scenicSpotList[2] + "等" + scenicSpotList.size + "个景区" else scenicSpotList.joinToString("、")
                }
                vInfo.text = cityDesc + "\n" + scenicSpotDesc
            }
        }
    }
}
