/*
 * Shows the user's apply history as a paged list, with pull-to-refresh and loading more when the
 * list is scrolled to the bottom. The history adapter and a load-more footer are joined in one
 * RecyclerView. A pull resets the offset and fetchOver, while reaching the bottom uses the current
 * item count as the next offset. Both paths then call requestApplyProductionList. A response
 * fetched from offset 0 replaces the rows, any other response appends them, and the footer's
 * hideRefreshing result decides whether later scrolls fetch more.
 */
package com.android.travelorange.business.explain

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.ApplyHistory
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter

import `in`.srain.cube.views.ptr.PtrFrameLayout

class ApplyProductListActivity : BaseActivity() {

    /**
     * The footer sits after the history rows; it shows loading state, and its hideRefreshing
     * result ends paging.
     */
    private val loadMoreAdapter = LoadMoreAdapter()

    private val applyProductAdapter = ApplyProductionAdapter()

    /**
     * Offset for the next request: 0 for the first page or a refresh, otherwise the number of rows
     * already shown.
     */
    private var currentIndex = 0

    /**
     * While true, reaching the bottom sends no request; only a pull refresh sets it back to false.
     */
    private var fetchOver = false

    /**
     * Increases with every request, so a response can tell whether a newer request has been sent
     * since it started.
     */
    private var requestSerial = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_product_list)
        findViewById<LinearLayout>(R.id.layEmpty).setBackgroundColor(0xFFF0F0F0.toInt())

        initialAdapter(findViewById(R.id.vRecycler), listOf(applyProductAdapter, loadMoreAdapter))
        findViewById<RecyclerView>(R.id.vRecycler).addScrollToBottomListener {
            if (!fetchOver) {
                // Example: with 20 rows shown, the next page is requested from offset 20.
                currentIndex = applyProductAdapter.itemCount
                requestApplyProductionList()
            }
        }
        // A pull restarts paging from the beginning and re-enables loading more.
        initialPullEvent(findViewById(R.id.layRefresh), {
            currentIndex = 0
            fetchOver = false
            requestApplyProductionList()
        }, this.findViewById(R.id.vRecycler))
        requestApplyProductionList()
    }

    private fun requestApplyProductionList() {
        // The response is applied with the offset it was asked for, and only if no later request
        // was sent meanwhile.
        val index = currentIndex
        val serial = ++requestSerial
        loadMoreAdapter.displayRefreshing(index == 0)
        attach(requestSchedulers(requester(this).getApplyHistory(index, Const.FETCH_SIZE)), this)
                .subscribe(object : SimpleObserver<ApplyHistory, ApplyHistory>() {
                    override fun onSuccess(o: ApplyHistory) {
                        if (serial != requestSerial) return
                        // A response fetched from offset 0 replaces the whole list; any other
                        // offset appends to it.
                        applyProductAdapter.append(o.applyhistoryList, index == 0)
                        // The empty layout is shown only when no rows remain after this update,
                        // for example after a refresh that returns nothing.
                        findViewById<LinearLayout>(R.id.layEmpty).visibility = if (applyProductAdapter.itemCount < 1) View.VISIBLE else View.GONE
                        // hideRefreshing receives the total row count and the size of this page,
                        // and its boolean decides whether paging stops.
                        fetchOver = loadMoreAdapter.hideRefreshing(applyProductAdapter.itemCount, o.applyhistoryList?.size)
                    }
                }.ui(ReqUi().pull(findViewById<PtrFrameLayout>(R.id.layRefresh))))
    }

    /**
     * Keeps the history rows in one vertical linear section of the DelegateAdapter layout.
     */
    class ApplyProductionAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val dataList = ArrayList<ApplyHistory>()
        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        /**
         * With reset, the list is cleared and refilled with a full notify; otherwise only the new
         * range is announced. Example: 20 rows plus 10 appended gives 30, so an insert is notified
         * at position 20 with count 10.
         */
        public fun append(sourceList: List<ApplyHistory>, reset: Boolean) {
            if (reset) {
                dataList.clear()
                dataList.addAll(sourceList)
                notifyDataSetChanged()
            } else {
                dataList.addAll(sourceList)
                notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ApplyProductionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_apply_procudt, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ApplyProductionViewHolder).apply {
                refresh(dataList[position])
            }
        }

        override fun getItemCount() = dataList.size

        private inner class ApplyProductionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val title: TextView = itemView.findViewById(R.id.title)
            val statusT: TextView = itemView.findViewById(R.id.status)
            /**
             * The layout's original colors are saved when the holder is created, so a status
             * outside 2, 3 and 4 restores them after this holder was used for a coloured row.
             */
            private val defaultStatusColors = statusT.textColors
            val apply_time: TextView = itemView.findViewById(R.id.apply_time)
            val apply_reason: TextView = itemView.findViewById(R.id.apply_reason)
            val con_refuse: LinearLayout = itemView.findViewById(R.id.con_refuse)
            val refuse_reason: TextView = itemView.findViewById(R.id.refuse_reason)


            lateinit var ah: ApplyHistory

            /**
             * getStatusLabel supplies the label text for a non-null status. The refusal block is
             * hidden first and shown again only for status 3, so a recycled holder never keeps a
             * stale refusal reason.
             */
            fun refresh(entity: ApplyHistory) {
                ah = entity
                title.text = "[${ah.cityName}] ${ah.sightName}"

                statusT.text = ah.getStatusLabel(ah.status!!)
                con_refuse.visibility = View.GONE
                when (ah.status) {
                    2 -> statusT.setTextColor(0xFFFFD100.toInt())
                    3 -> {
                        statusT.setTextColor(0xFFBA0009.toInt())
                        con_refuse.visibility = View.VISIBLE
                        refuse_reason.text = ah.refusedReason
                    }
                    4 -> statusT.setTextColor(0xFF1AB30A.toInt())
                    else -> statusT.setTextColor(defaultStatusColors)
                }
                // createTime goes through secondsDayTimeInfo with a day-only pattern, so the time
                // of day is not shown.
                apply_time.text = secondsDayTimeInfo(ah.createTime, "yyyy-MM-dd")
                apply_reason.text = ah.reason

            }


        }

    }
}
