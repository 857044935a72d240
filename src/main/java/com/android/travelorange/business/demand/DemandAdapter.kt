/*
 * Keeps its own list of DemandInfo: set replaces it, add appends to it, and both redraw every row.
 * Each ViewHolder remembers the demand it last showed in di. Its click then opens detailScreen for
 * exactly that demand, however the view was recycled.
 */
package com.android.travelorange.business.demand

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.api.resp.DemandInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity

/**
 * Rows of demands (cover, title, state, time, views, collections); a row opens the demand in
 * detailScreen: WxDemandDetailActivity takes "demandId", DemandDetailActivity "demandInfoId".
 */
class DemandAdapter(private val detailScreen: Class<*>) : RecyclerView.Adapter<DemandAdapter.ViewHolder>() {

    /**
     * This list is changed only through set and add, so every change is followed by
     * notifyDataSetChanged.
     */
    private val demands = mutableListOf<DemandInfo>()

    /**
     * Going through add means one notify covers both the clear and the fill.
     */
    fun set(list: List<DemandInfo>) {
        demands.clear()
        add(list)
    }

    fun add(list: List<DemandInfo>) {
        demands.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = demands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.main_home_list_demand_content, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.refresh(demands[position])

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Assigned in refresh, which onBindViewHolder calls before the row is shown, so a click
        // always finds a demand.
        private lateinit var di: DemandInfo

        init {
            itemView.setOnClickListener {
                // Both extras carry the same id, once as it is and once as a String, so either
                // detail screen finds the one it reads. For example, id 42 gives 42 and "42".
                itemView.startActivity(detailScreen, mapOf("demandId" to di.id, "demandInfoId" to "${di.id}"))
            }
        }

        fun refresh(demand: DemandInfo) {
            di = demand
            demand.image.asImageInto(itemView.findViewById<ImageView>(R.id.vCover))
            itemView.findViewById<TextView>(R.id.vValue).text = demand.title
            itemView.findViewById<TextView>(R.id.vStatus).text = demand.appStatus()
            itemView.findViewById<TextView>(R.id.vTime).text = demand.createTime.secondsDayTimeInfo("messageList")
            itemView.findViewById<TextView>(R.id.vSeeCount).text = demand.seeNum.toString()
            itemView.findViewById<TextView>(R.id.vPraiseCount).text = demand.collectionNum.toString()
        }
    }
}
