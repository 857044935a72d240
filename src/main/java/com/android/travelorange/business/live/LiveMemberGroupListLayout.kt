/*
 * Shows a list of groups for a tourist in a FrameLayout, with the same
 * RecyclerView-plus-load-more-footer layout as the gift list. EvaluationAdapter holds plain
 * strings and starts with two empty rows added at construction. Its ViewHolder binds nothing, so
 * each row shows the inflated layout as it is. The scroll-to-bottom listener sets currentIndex to
 * the row count and calls requestGroupList with the stored TouristInfo. requestGroupList resets
 * the offset when asked and records the TouristInfo.
 */
package com.android.travelorange.business.live

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.initialAdapter
import com.android.travelorange.api.resp.TouristInfo
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import kotlinx.android.synthetic.main.refresh_list_layout.view.*

/**
 *
 * 聚会列表
 */
class LiveMemberGroupListLayout(context: Context)
    : FrameLayout(context)
, LiveMemberInfoPageLayout.ScrollableViewProvider {

    private val evaluationAdapter = EvaluationAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()
    // Offset for the next page; the scroll listener sets it to the current row count.
    private var currentIndex = 0
    // While true, scrolling to the bottom triggers nothing.
    private var fetchOver = false

    // Stored by requestGroupList; the scroll listener calls again only when this is non-null.
    var ti : TouristInfo? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.refresh_list_layout, this)
        vRecycler.initialAdapter(listOf(evaluationAdapter, loadMoreAdapter))
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                // Equals the rows present, e.g. 2 right after construction because of the
                // placeholder rows.
                currentIndex = evaluationAdapter.itemCount
                val tmpTi = ti

                // Does nothing until requestGroupList has been called once.
                if (tmpTi != null)
                    requestGroupList(tmpTi)
            }
        })

        // Placeholder rows
        evaluationAdapter.append(listOf("", ""), true)
    }

    override fun getScrollableView(): View {
        return vRecycler
    }

    class EvaluationAdapter: DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        val dataList = mutableListOf<String>()

        /**
         * With reset, all rows are replaced and redrawn; otherwise rows are added at the end and
         * only that range is announced, e.g. 2 rows plus 3 reports an insertion at 2 of 3.
         */
        fun append(sourceList: List<String>, reset: Boolean) {
            if (reset) {
                dataList.clear()
                dataList.addAll(sourceList)
                notifyDataSetChanged()
            } else {
                dataList.addAll(sourceList)
                notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
            }
        }

        class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val vInfo: TextView = itemView.findViewById(R.id.vInfo)
            val vPrice: TextView = itemView.findViewById(R.id.vPrice)
            val vTime: TextView = itemView.findViewById(R.id.vTime)
            val vCover: ImageView = itemView.findViewById(R.id.vCover)

            /**
             * Leaves the row exactly as inflated; the string is not shown.
             */
            fun refresh(s: String) {

            }
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.live_tourist_evaluation_list_content, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder creates only this ViewHolder type.
            holder as ViewHolder
            holder.refresh(dataList[position])
        }

        override fun getItemCount(): Int = dataList.size
    }

    // With reInitial the offset returns to 0; the TouristInfo is kept so the scroll listener can
    // call this again with it.
    fun requestGroupList(touristInfo: TouristInfo, reInitial: Boolean = false) {
        if (reInitial) {
            currentIndex = 0
        }

        this.ti = touristInfo
    }
}
