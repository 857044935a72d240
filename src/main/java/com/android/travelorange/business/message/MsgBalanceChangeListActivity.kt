/*
 * Shows a paged list of balance-change messages fetched from the server, with pull-to-refresh and
 * load-on-scroll. A pull resets the offset to 0 and the loaded state, and reaching the bottom asks
 * for the next page starting at the current row count. Each response is handled using the offset
 * it was requested with: offset 0 replaces the rows and any other offset appends them. The nested
 * adapter picks a row layout from each message's type and hands that type's payload object to a
 * matching view holder.
 */
package com.android.travelorange.business.message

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
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.zeroTrim
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.Activity
import com.android.travelorange.api.resp.MsgBalanceInfo
import com.android.travelorange.api.resp.MsgBalanceInfo.CashInfo
import com.android.travelorange.api.resp.MsgBalanceInfo.GroupInfo
import com.android.travelorange.api.resp.MsgBalanceInfo.GroupMoney
import com.android.travelorange.api.resp.TakeObj
import com.android.travelorange.utils.AlignedTextUtils
import com.android.travelorange.view.recyclerview.NoneViewHolder
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import kotlinx.android.synthetic.main.msg_balance_change_list_activity.*

class MsgBalanceChangeListActivity : BaseActivity() {
    // Holds the message rows and is passed to the recycler before loadMoreAdapter, so the two
    // adapters share one RecyclerView.
    private val msgBalanceChangeAdapter = MsgBalanceChangeAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()
    // Set from hideRefreshing after each successful response. While true, the scroll-to-bottom
    // listener sends no request. Only a pull-to-refresh sets it back to false.
    private var fetchOver: Boolean = false
    // Offset sent as the first argument of queryMsgBalanceList. It is 0 for the first page;
    // otherwise it equals the number of rows already shown.
    private var currentIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        setAnalyticsPageName("消息(金额变动通知)")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.msg_balance_change_list_activity)
        vRecycler.initialAdapter(listOf(msgBalanceChangeAdapter, loadMoreAdapter))
        // When the list is scrolled to the bottom, the next page is requested unless fetchOver is
        // set.
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                // For example, with 20 rows loaded, the next request asks for FETCH_SIZE items
                // starting at offset 20.
                currentIndex = msgBalanceChangeAdapter.itemCount
                requestQueryMsgBalanceList()
            }
        })
        // Both fields are reset before the request, so the response replaces the list and later
        // scroll loads are allowed again.
        layRefresh.initialPullEvent(Runnable {
            currentIndex = 0
            fetchOver = false
            requestQueryMsgBalanceList()
        }, vRecycler)
        // First load. currentIndex is still 0, so the result fills the list through set.
        requestQueryMsgBalanceList()
    }

    private fun requestQueryMsgBalanceList() {
        // Captures the offset at request time. onSuccess then decides between replace and append
        // using this value, even if a pull or scroll has changed currentIndex before the response
        // arrives.
        val requestIndex = currentIndex
        // Passes true only for a first-page request, so the footer can tell a full reload from a
        // next-page load.
        loadMoreAdapter.displayRefreshing(currentIndex == 0)
        requester().queryMsgBalanceList(
            currentIndex, Const.FETCH_SIZE
        ).requestSchedulers().attach(this@MsgBalanceChangeListActivity)
            .subscribe(
                object : SimpleObserver<List<MsgBalanceInfo>, MsgBalanceInfo>() {
                    override fun onSuccess(t: List<MsgBalanceInfo>) {
                        // Offset 0 replaces all rows. Any other offset appends the page after the
                        // existing rows.
                        if (requestIndex == 0) {
                            msgBalanceChangeAdapter.set(t)
                        } else {
                            msgBalanceChangeAdapter.add(t)
                        }
                        // The empty layout is shown only when no rows remain after this response.
                        // An empty later page leaves it hidden if earlier rows exist.
                        layEmpty.visibility = if (msgBalanceChangeAdapter.itemCount < 1) View.VISIBLE else View.GONE
                        // Receives the total row count and this page's size. Its result decides
                        // whether further scroll loads are sent.
                        fetchOver = loadMoreAdapter.hideRefreshing(msgBalanceChangeAdapter.itemCount, t.size)
                    }
                }.ui(ReqUi().pull(layRefresh))
            )
    }

    // Keeps the messages in dataList and maps each message's messageType to one of several row
    // layouts, each with its own holder.
    class MsgBalanceChangeAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val layoutHelper = LinearLayoutHelper()
        val dataList = ArrayList<MsgBalanceInfo>()

        /**
         * Clears the old rows first, then signals a full data change, because the number and order
         * of rows can change completely.
         */
        fun set(orangeList: List<MsgBalanceInfo>) {
            dataList.clear()
            dataList.addAll(orangeList)
            notifyDataSetChanged()
        }

        fun add(sourceList: List<MsgBalanceInfo>) {
            dataList.addAll(sourceList)
            // The inserted range starts at the old size. For example, 20 existing rows plus 10 new
            // ones give size 30, so the insert starts at 30 - 10 = 20 with a count of 10.
            notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun getItemViewType(position: Int): Int {
            // A null messageType is treated as 0. Both onCreateViewHolder and onBindViewHolder use
            // this value.
            return dataList[position].messageType ?: 0
        }

        /**
         * A type that matches none of the listed constants gets a NoneViewHolder, so unknown
         * messages still take up a row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when {
                viewType == MsgBalanceInfo.TYPE_CASH_INFO -> CashInfoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.msg_balance_change_cash_info_list_content, parent, false))
                viewType == MsgBalanceInfo.TYPE_GROUP_MONEY -> GroupMoneyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.msg_balance_change_group_money_list_content, parent, false))
                viewType == MsgBalanceInfo.TYPE_EXPLAIN -> ExplainViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.msg_balance_change_explain_list_content, parent, false))
                viewType == MsgBalanceInfo.TYPE_ACTIVITY_ANGEL -> ActivityAngelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.msg_balance_change_activity_angel_list_content, parent, false))
                viewType == MsgBalanceInfo.TYPE_EXPLAIN_ORDER -> ExplainOrderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.msg_balance_change_explain_order_list_content, parent, false))
                else -> NoneViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_none, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The casts rely on onCreateViewHolder having built the holder from the same type
            // value. Unmatched types fall through and bind nothing, matching their NoneViewHolder.
            when (getItemViewType(position)) {
                MsgBalanceInfo.TYPE_CASH_INFO -> (holder as CashInfoViewHolder).refresh(dataList[position].cashInfo, position, dataList[position])
                MsgBalanceInfo.TYPE_GROUP_MONEY -> (holder as GroupMoneyViewHolder).refresh(dataList[position].groupMoney, position, dataList[position])
                MsgBalanceInfo.TYPE_EXPLAIN -> (holder as ExplainViewHolder).refresh(dataList[position].groupInfo, position, dataList[position])
                MsgBalanceInfo.TYPE_ACTIVITY_ANGEL -> (holder as ActivityAngelViewHolder).refresh(dataList[position].takeObj, position, dataList[position])
                MsgBalanceInfo.TYPE_EXPLAIN_ORDER -> (holder as ExplainOrderViewHolder).refresh(dataList[position].activityObj, position, dataList[position])
            }
        }

        override fun getItemCount() = dataList.size

        /**
         * Binds a cash row: status, trimmed amount, creation time, bank info and message text,
         * plus an arrival time shown only for an OK status.
         */
        class CashInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vState = itemView.findViewById<TextView>(R.id.vState)
            private val vMoney = itemView.findViewById<TextView>(R.id.vMoney)
            private val vTime = itemView.findViewById<TextView>(R.id.vTime)
            private val vArrivalTime = itemView.findViewById<TextView>(R.id.vArrivalTime)
            private val vArrivalTimeTip = itemView.findViewById<TextView>(R.id.vArrivalTimeTip)
            private val vBankInfo = itemView.findViewById<TextView>(R.id.vBankInfo)
            private val vMsg = itemView.findViewById<TextView>(R.id.vMsg)
            private lateinit var ci: CashInfo
            var pos = -1

            fun refresh(cashInfo: CashInfo, position: Int, balanceInfo: MsgBalanceInfo) {
                ci = cashInfo
                pos = position
                vState.text = balanceInfo.status()
                vMoney.text = ci.amount.zeroTrim()
                vTime.text = ci.createTime.secondsDayTimeInfo()
                // Both branches set visibility because holders are recycled. Without the GONE
                // branch, a non-OK row could keep an arrival time from an earlier OK row.
                if (ci.isStatusOk()) {
                    vArrivalTimeTip.visibility = View.VISIBLE
                    vArrivalTime.visibility = View.VISIBLE
                    vArrivalTime.text = ci.arrivalTime.secondsDayTimeInfo()
                } else {
                    vArrivalTimeTip.visibility = View.GONE
                    vArrivalTime.visibility = View.GONE
                }
                vBankInfo.text = ci.bankInfo()
                vMsg.text = balanceInfo.info()
            }
        }

        /**
         * Binds a group-money row from GroupMoney, using its balance, bonus and creation time
         * along with the shared status and message text.
         */
        class GroupMoneyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vState = itemView.findViewById<TextView>(R.id.vState)
            private val vMoney = itemView.findViewById<TextView>(R.id.vMoney)
            private val vBonusTip = itemView.findViewById<TextView>(R.id.vBonusTip)
            private val vBonus = itemView.findViewById<TextView>(R.id.vBonus)
            private val vTime = itemView.findViewById<TextView>(R.id.vTime)
            private val vMsg = itemView.findViewById<TextView>(R.id.vMsg)
            private lateinit var gm: GroupMoney
            var pos = -1

            init {
                // The label text is the same for every row, so it is set once when the holder is
                // created and not on each bind. It is justified to a width of 4.
                vBonusTip.text = AlignedTextUtils.justifyString("奖励金", 4)
            }

            fun refresh(groupMoney: GroupMoney, position: Int, balanceInfo: MsgBalanceInfo) {
                gm = groupMoney
                pos = position
                vState.text = balanceInfo.status()
                vMoney.text = gm.balance
                vBonus.text = gm.bonus
                vTime.text = gm.createTime.secondsDayTimeInfo()
                vMsg.text = balanceInfo.info()
            }
        }

        /**
         * Binds a row from GroupInfo. Its income comes from obtainPrice, while the time and
         * message text come from the outer MsgBalanceInfo.
         */
        class ExplainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vState = itemView.findViewById<TextView>(R.id.vState)
            private val vMoneyTip = itemView.findViewById<TextView>(R.id.vMoneyTip)
            private val vMoney = itemView.findViewById<TextView>(R.id.vMoney)
            private val vBonusTip = itemView.findViewById<TextView>(R.id.vBonusTip)
            private val vBonus = itemView.findViewById<TextView>(R.id.vBonus)
            private val vTime = itemView.findViewById<TextView>(R.id.vTime)
            private val vMsg = itemView.findViewById<TextView>(R.id.vMsg)
            private lateinit var gi: GroupInfo
            var pos = -1

            init {
                vMoneyTip.text = AlignedTextUtils.justifyString("总收益", 4)
                vBonusTip.text = AlignedTextUtils.justifyString("奖励金", 4)
            }

            fun refresh(groupInfo: GroupInfo, position: Int, balanceInfo: MsgBalanceInfo) {
                gi = groupInfo
                pos = position
                // The status and bonus are fixed literals and not taken from the payload, so every
                // row of this type shows the same state and a bonus of 0.
                vState.text = "已到账"
                vMoney.text = gi.obtainPrice
                vBonus.text = "0"
                vTime.text = balanceInfo.createTime.secondsDayTimeInfo()
                vMsg.text = balanceInfo.info()
            }
        }

        /**
         * Binds a row from TakeObj, showing its reward money and take time.
         */
        class ActivityAngelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vState = itemView.findViewById<TextView>(R.id.vState)
            private val vMoney = itemView.findViewById<TextView>(R.id.vMoney)
            private val vTime = itemView.findViewById<TextView>(R.id.vTime)
            private val vMsg = itemView.findViewById<TextView>(R.id.vMsg)
            private lateinit var to: TakeObj
            var pos = -1

            fun refresh(takeObj: TakeObj, position: Int, balanceInfo: MsgBalanceInfo) {
                to = takeObj
                pos = position
                vState.text = balanceInfo.status()
                // rewardMoney is turned into a String first so that zeroTrim, which the cash row
                // applies to its amount, can be used here too.
                vMoney.text = to.rewardMoney.toString().zeroTrim()
                vTime.text = to.takeTime.secondsDayTimeInfo()
                vMsg.text = balanceInfo.info()
            }
        }

        /**
         * Works like ExplainViewHolder, but the income comes from an Activity payload's income
         * field.
         */
        class ExplainOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vState = itemView.findViewById<TextView>(R.id.vState)
            private val vMoneyTip = itemView.findViewById<TextView>(R.id.vMoneyTip)
            private val vMoney = itemView.findViewById<TextView>(R.id.vMoney)
            private val vBonusTip = itemView.findViewById<TextView>(R.id.vBonusTip)
            private val vBonus = itemView.findViewById<TextView>(R.id.vBonus)
            private val vTime = itemView.findViewById<TextView>(R.id.vTime)
            private val vMsg = itemView.findViewById<TextView>(R.id.vMsg)
            private lateinit var ac: Activity
            var pos = -1

            init {
                vMoneyTip.text = AlignedTextUtils.justifyString("总收益", 4)
                vBonusTip.text = AlignedTextUtils.justifyString("奖励金", 4)
            }

            fun refresh(entity: Activity, position: Int, balanceInfo: MsgBalanceInfo) {
                ac = entity
                pos = position
                // As in ExplainViewHolder, the status and bonus are constants, and the time comes
                // from the outer message, not the Activity.
                vState.text = "已到账"
                vMoney.text = ac.income
                vBonus.text = "0"
                vTime.text = balanceInfo.createTime.secondsDayTimeInfo()
                vMsg.text = balanceInfo.info()
            }
        }
    }
}
