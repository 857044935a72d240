/*
 * Holds a list of OrderInfo records for a vlayout DelegateAdapter section, shown one per row with
 * order_list_content. set replaces the whole list and triggers a full refresh, while add appends
 * and notifies only the new range. Each view holder wires an OrderFlowMenuLayout to a callback
 * that supplies the host Activity and the holder's order. Tapping a row asks that callback to open
 * the order detail.
 */
package com.android.travelorange.business.question

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.R
import com.android.travelorange.api.resp.OrderInfo
import com.android.travelorange.business.profile.OrderFlowMenuLayout
import com.android.travelorange.extractActivity
import com.android.travelorange.utils.AlignedTextUtils

class QuestionSelfAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
    val layoutHelper = LinearLayoutHelper()
    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    /**
     * set and add copy elements into this list, so later changes to the caller's list don't show
     * up here.
     */
    private val dataList = mutableListOf<OrderInfo>()

    var status: Int = 0

    fun set(sourceList: List<OrderInfo>) {
        dataList.clear()
        dataList.addAll(sourceList)
        notifyDataSetChanged()
    }

    fun add(sourceList: List<OrderInfo>) {
        // With 5 rows held and 3 added, the size becomes 8, and the range notified starts at 8 - 3
        // = 5 with a count of 3.
        dataList.addAll(sourceList)
        // new items start right after the previous end of the list
        notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
    }


    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.order_list_content, parent, false)
        return ViewHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).refresh(dataList[position], position)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var pos = -1
        private lateinit var o: OrderInfo
        private var vLocationTip: TextView = itemView.findViewById(R.id.vLocationTip)
        private val lFlowMenu: OrderFlowMenuLayout = itemView.findViewById(R.id.layFlowMenu)
        private val funCallback = object : OrderFlowMenuLayout.SimpleCallbackImpl() {
            override fun getContext(): Activity {
                // Walks up from the row view to its Activity, and the !! throws if no Activity is
                // found.
                return itemView.extractActivity()!!
            }

            override fun getOrderInfo(): OrderInfo {
                return o
            }

        }

        init {
            itemView.setOnClickListener {
                funCallback.guideOpenDetail()
            }

            // Wired once per holder in init rather than on each bind.
            lFlowMenu.setCb(funCallback)
            lFlowMenu.setView("list")
            // Formats the label through AlignedTextUtils.justifyString with a width of 4, set once
            // here since it is the same on every row.
            vLocationTip.text = AlignedTextUtils.justifyString("目的地", 4)
        }

        fun refresh(orderInfo: OrderInfo, position: Int) {

        }
    }
}
