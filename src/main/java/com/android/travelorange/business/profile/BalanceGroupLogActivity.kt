/*
 * Shows a paged, pull-to-refresh list of balance log entries for the group whose id arrives in the
 * intent extra "groupId". currentIndex is the offset of the next page and fetchOver stops further
 * loading. Pull-to-refresh resets both, scrolling to the bottom advances the offset, and every
 * load goes through requestQueryWithdrawLog. The recycler holds two delegate adapters in order:
 * the log rows, then the load-more footer. Each response either replaces or extends the rows, and
 * the footer's answer then decides whether more can be fetched.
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
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.GroupBalanceLogInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.android.travelorange.zeroTrim
import `in`.srain.cube.views.ptr.PtrFrameLayout

class BalanceGroupLogActivity : BaseActivity() {

    /**
     * Offset sent as the start of the next page; 0 means the first page.
     */
    private var currentIndex = 0

    private var groupId : String = ""

    /**
     * Set from the footer after each response; while it is true, bottom scrolls trigger no request
     * until a pull resets it.
     */
    private var fetchOver = false

    private val loadMoreAdapter = LoadMoreAdapter()

    private val withDrawGroupViewHolder = WithDrawGroupLogAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.balance_group_log_activity)

        groupId = intent.getStringExtra("groupId")

        findViewById<RecyclerView>(R.id.vRecycler).initialAdapter(listOf(withDrawGroupViewHolder, loadMoreAdapter))

        findViewById<RecyclerView>(R.id.vRecycler).addScrollToBottomListener {
            if (fetchOver) {

            } else {
                // The next page starts after the rows already shown; for example, 20 loaded rows
                // give an offset of 20.
                currentIndex = withDrawGroupViewHolder.itemCount

                requestQueryWithdrawLog()
            }
        }

        findViewById<PtrFrameLayout>(R.id.layRefresh).initialPullEvent({

            // A pull reloads from offset 0 and clears fetchOver, so bottom scrolls can load again.
            currentIndex = 0

            fetchOver = false

            requestQueryWithdrawLog()
        },findViewById<RecyclerView>(R.id.vRecycler))

        requestQueryWithdrawLog()
    }

    private fun requestQueryWithdrawLog() {
        // The footer is told whether this is a first-page load.
        loadMoreAdapter.displayRefreshing(currentIndex == 0)

        val requestIndex = currentIndex

        requester().queryGroupBalanceLog(groupId,"","",currentIndex, Const.FETCH_SIZE).requestSchedulers().attach(this@BalanceGroupLogActivity).subscribe(object : SimpleObserver<List<GroupBalanceLogInfo>, GroupBalanceLogInfo>() {
            override fun onSuccess(o: List<GroupBalanceLogInfo>) {
                // The offset is taken when the request is sent, so only a first-page response
                // replaces the list.
                if (requestIndex == 0) {
                    withDrawGroupViewHolder.set(o)
                } else {
                    withDrawGroupViewHolder.add(o)
                }

                // The empty placeholder shows only when no rows remain after the merge.
                findViewById<LinearLayout>(R.id.layEmpty).visibility = when (withDrawGroupViewHolder.itemCount < 1) {
                    true -> View.VISIBLE
                    false -> View.GONE
                }

                // hideRefreshing receives the total row count and this page's size, and its result
                // decides whether paging stops.
                fetchOver = loadMoreAdapter.hideRefreshing(withDrawGroupViewHolder.itemCount,o.size)
            }
        }.ui(ReqUi().pull(findViewById<PtrFrameLayout>(R.id.layRefresh))))
    }


    class WithDrawGroupLogAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        private var dataList = ArrayList<GroupBalanceLogInfo>()

        private val layoutHelper = SingleLayoutHelper()

        /**
         * Replaces all rows; an empty list leaves the adapter empty.
         */
        fun set(sourceList: List<GroupBalanceLogInfo>) {
            dataList.clear()
            if (sourceList.isNotEmpty()) {
                dataList.addAll(sourceList)
            }
            notifyDataSetChanged()
        }

        /**
         * Appends after the existing rows; with an empty page nothing changes except a redraw.
         */
        fun add(sourceList: List<GroupBalanceLogInfo>) {
            if (sourceList.isNotEmpty()) {
                dataList.addAll(sourceList)
            }
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only builds MyViewHolder.
            holder as MyViewHolder
            val groupBalanceLogInfo = this.dataList[position]
            holder.refresh(groupBalanceLogInfo,position)
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.balance_group_log_list_item, parent, false)
            return MyViewHolder(view)
        }


        private inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            lateinit var gbli: GroupBalanceLogInfo

            val mAvatar: ImageView = itemView.findViewById(R.id.mAvatar)

            var mTime: TextView = itemView.findViewById(R.id.mTime)

            var totalPrice: TextView = itemView.findViewById(R.id.totalPrice)

            var mContent: TextView = itemView.findViewById(R.id.mContent)

            /**
             * 位置
             */
            var pos = -1

            fun refresh(groupBalanceLogInfo: GroupBalanceLogInfo,position: Int) {

                gbli = groupBalanceLogInfo
                pos = position

                gbli.visitorObj?.icon.asImageInto(mAvatar,GlideOptions.Circle,R.drawable.b_gray_e3e3e3_oval)
                mTime.text = gbli.createTime.secondsDayTimeInfo()
                totalPrice.text = "${gbli.obtainPrice.zeroTrim()}元"

                // Types 1 to 3 build a gift or paid-join message, and any other type yields an
                // empty string. A null visitor or gift inserts the text "null" through the string
                // templates.
                when {
                    gbli.orderType == 1 -> "收到${gbli.visitorObj?.nickName}赠送的${gbli.giftObj?.giftName}${gbli.typeNum}个"

                    gbli.orderType == 2 -> "${gbli.visitorObj?.nickName}通过附近的讲解付费加入直播间"

                    gbli.orderType == 3 -> "${gbli.visitorObj?.nickName}通过扫描二维码付费加入直播间"

                    else -> ""
                }.also {
                    // Set even in the empty case, so a recycled row does not keep the previous
                    // entry's text.
                    mContent.text = it
                }
            }
        }

    }

}
