/*
 * Shows a paged list of balance log entries with pull-to-refresh and loading on scroll to the
 * bottom. Every page is requested with currentIndex as the offset and Const.FETCH_SIZE as the page
 * size. A response for offset 0 replaces the list, and any other offset appends to it. fetchOver
 * stops loading on scroll until a pull refresh resets it. Rows show a signed amount, and rows with
 * belongTo 16 also show an arrow and open BalanceGroupLogActivity when tapped.
 */
package com.android.travelorange.business.profile

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.compatGetColor
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.R
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.zeroTrim
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.BalanceLogInfo
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter

import `in`.srain.cube.views.ptr.PtrFrameLayout

class BalanceLogActivity : BaseActivity() {

    /**
     * This adapter is listed after withdrawLogAdapter in the delegate adapter list, so its item
     * follows the entries.
     */
    private val loadMoreAdapter = LoadMoreAdapter()
    private val withdrawLogAdapter = WithdrawLogAdapter()

    /**
     * This is the offset of the next request, and 0 marks a fresh load whose result replaces the
     * list.
     */
    private var currentIndex = 0
    /**
     * This holds the value returned by hideRefreshing after each page, and while it is true,
     * scrolling to the bottom requests nothing.
     */
    private var fetchOver = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.balance_log_activity)

        findViewById<RecyclerView>(R.id.vRecycler).run {
            initialAdapter(listOf(withdrawLogAdapter, loadMoreAdapter))
            addScrollToBottomListener(Runnable {
                if (!fetchOver) {
                    // The next offset is the number of entries already shown, so with 20 rows
                    // loaded the request starts at 20.
                    currentIndex = withdrawLogAdapter.itemCount
                    requestQueryWithdrawLog()
                }
            })
        }

        findViewById<PtrFrameLayout>(R.id.layRefresh).run {
            initialPullEvent(Runnable {
                // Both fields are reset so the response is treated as offset 0 and scroll loading
                // is allowed again.
                currentIndex = 0
                fetchOver = false
                requestQueryWithdrawLog()
            }, this@BalanceLogActivity.findViewById<RecyclerView>(R.id.vRecycler))
        }

        requestQueryWithdrawLog()
    }

    private fun requestQueryWithdrawLog() {
        loadMoreAdapter.displayRefreshing(currentIndex == 0)
        // The offset is captured here because currentIndex can change before the response arrives,
        // and onSuccess must decide between set and add for the page it actually asked for.
        val requestIndex = currentIndex
        requester().queryBalanceLog(currentIndex, Const.FETCH_SIZE)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<List<BalanceLogInfo>, BalanceLogInfo>() {
                    override fun onSuccess(o: List<BalanceLogInfo>) {
                        if (requestIndex == 0) {
                            withdrawLogAdapter.set(o)
                        } else {
                            withdrawLogAdapter.add(o)
                        }

                        // The empty layout is shown only when no entries are held after this page
                        // is applied.
                        findViewById<LinearLayout>(R.id.layEmpty)
                                .visibility =

                                if (withdrawLogAdapter.itemCount < 1) View.VISIBLE else View.GONE

                        // hideRefreshing is given the total entry count and the size of this page,
                        // and its result decides whether later scroll loads happen.
                        fetchOver = loadMoreAdapter.hideRefreshing(withdrawLogAdapter.itemCount, o.size)
                    }
                }.ui(ReqUi().pull(findViewById(R.id.layRefresh))))
    }

    /**
     * Holds the entries in dataList and lays them all out through one SingleLayoutHelper. set
     * replaces the list and add appends to it, and both redraw everything with
     * notifyDataSetChanged.
     */
    class WithdrawLogAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        private val singleLayoutHelper = SingleLayoutHelper()

        private val dataList = ArrayList<BalanceLogInfo>()

        override fun onCreateLayoutHelper(): LayoutHelper = singleLayoutHelper

        fun set(sourceList: List<BalanceLogInfo>) {
            dataList.clear()
            if (sourceList.isNotEmpty()) dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        fun add(sourceList: List<BalanceLogInfo>) {
            if (sourceList.isNotEmpty()) dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                NoticeViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.withdraw_log_list_content, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder creates only NoticeViewHolder.
            val noticeViewHolder = holder as NoticeViewHolder
            val balanceLogInfo = dataList[position]
            noticeViewHolder.refresh(balanceLogInfo, position)
        }

        override fun getItemCount(): Int = dataList.size

        internal inner class NoticeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val vValue: TextView = itemView.findViewById(R.id.vValue)
            val vTime: TextView = itemView.findViewById(R.id.vTime)
            val vContent: TextView = itemView.findViewById(R.id.vContent)
            var vArrow: ImageView = itemView.findViewById(R.id.vArrow)

            var pos = -1

            /**
             * The click listener reads this field, so refresh must have run for the holder before
             * its row can be tapped.
             */
            lateinit var bli: BalanceLogInfo

            init {
                itemView.setOnClickListener {
                    // Entries belonging to a group open that group's balance log
                    if (bli.belongTo == 16) {
                        itemView.startActivity(BalanceGroupLogActivity::class.java,
                                mapOf("groupId" to bli.belongId.toString()))
                    }
                }
            }

            fun refresh(balanceLogInfo: BalanceLogInfo, position: Int) {
                bli = balanceLogInfo
                pos = position

                vContent.text = bli.content
                vTime.text = bli.createTime.secondsDayTimeInfo()
                // The sign comes from type: 1 gives "-", 2 gives "+", and any other type gives
                // nothing before the zeroTrim balance.
                vValue.text = "${when (bli.type) {
                    1 -> "-"
                    2 -> "+"
                    else -> ""
                }}${bli.balance.zeroTrim()}"

                // Both branches set a color because holders are reused, and a row would otherwise
                // keep the color of an earlier entry.
                if (bli.type == 2) vValue.setTextColor(compatGetColor(R.color.colorPrimary))
                else vValue.setTextColor(compatGetColor(R.color.normal))

                // The arrow follows the same belongTo 16 test as the click listener, so only rows
                // that open a group log show it.
                if (bli.belongTo == 16) vArrow.visibility = View.VISIBLE
                else vArrow.visibility = View.GONE
            }
        }
    }
}
