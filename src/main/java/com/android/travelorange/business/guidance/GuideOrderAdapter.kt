/*
 * Shows travel orders as one linear section of a vlayout DelegateAdapter, one row per
 * TravelOrderInfo drawn by the nested ViewHolder. set replaces the whole list and add appends a
 * page. onBindViewHolder passes each order to ViewHolder.refresh, which stores it in o so the
 * click listeners created once in init act on whatever order the recycled row now shows. A row tap
 * opens order details, the phone icon dials the visitor's platformId, and the other icon opens a
 * private chat. refresh fills in dates, city, visitor data and price, then picks a status label
 * from status, time and settlement fields.
 */
package com.android.travelorange.business.guidance

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.App
import com.android.travelorange.R
import com.android.travelorange.api.resp.TravelOrderInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.business.message.chat.ConversationActivity
import com.android.travelorange.calendar
import com.android.travelorange.compatGetColor
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.toDecimal
import com.android.travelorange.utils.GlideOptions
import io.rong.imlib.model.Conversation

class GuideOrderAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

    var status = 0

    /**
     * Returned by onCreateLayoutHelper, so this adapter's rows are laid out as a single vertical
     * linear block.
     */
    val layoutHelper = LinearLayoutHelper()

    val dataList = mutableListOf<TravelOrderInfo>()

    override fun onCreateLayoutHelper(): LayoutHelper = layoutHelper

    /**
     * Copies the elements into dataList, so later changes to sourceList do not reach the adapter;
     * every row is redrawn.
     */
    fun set(sourceList: MutableList<TravelOrderInfo>) {
        dataList.clear()
        dataList.addAll(sourceList)
        notifyDataSetChanged()
    }

    fun add(sourceList: MutableList<TravelOrderInfo>) {
        val start = dataList.size
        dataList.addAll(sourceList)
        // start is read before addAll so it marks the first new slot: with 10 rows and 5 added,
        // rows 10 to 14 are announced; an empty list announces nothing.
        notifyItemRangeInserted(start, sourceList.size)
    }


    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.my_order_list_item_layout, parent, false)
        return ViewHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).refresh(dataList[position], position)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set by refresh and read at click time, so a click before any bind would throw; after
         * recycling it always points at the currently bound order.
         */
        private lateinit var o: TravelOrderInfo

        private val tvDemandStartDate: TextView = itemView.findViewById(R.id.tvDemandStartDate)
        private val tvDemandEndDate: TextView = itemView.findViewById(R.id.tvDemandEndDate)
        private val tvDemandCity: TextView = itemView.findViewById(R.id.tvDemandCity)
        private val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        private val ivGuidePhoto: ImageView = itemView.findViewById(R.id.ivGuidePhoto)
        private val tvPhone: ImageView = itemView.findViewById(R.id.tvPhone)
        private val tvWeixin: ImageView = itemView.findViewById(R.id.tvWeixin)
        private val tvGuideName: TextView = itemView.findViewById(R.id.tvGuideName)
        private val ivGuideGende: ImageView = itemView.findViewById(R.id.ivGuideGende)
        private val tvGuideInfo: TextView = itemView.findViewById(R.id.tvGuideInfo)
        private val tvOrderTotalMoney: TextView = itemView.findViewById(R.id.tvOrderTotalMoney)

        var pos = -1

        init {
            itemView.setOnClickListener {
                // orderNo goes through a string template, so a null value arrives as the text
                // "null".
                itemView.startActivity(OrderDetailActivity::class.java, mapOf("orderNo" to "${o.orderNo}"))
            }
            tvPhone.setOnClickListener {
                // Throws if the order has no visitorObj.
                val telephoneNumber = o.visitorObj!!.platformId
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephoneNumber))
                // Needed because the dial screen is started from the application context, not from
                // an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                App.get().baseContext.startActivity(intent)
            }
            tvWeixin.setOnClickListener {
                // Chat opens only when a visitor exists; the title is realName when it is
                // non-empty, otherwise nickName, which must then be non-null.
                if (o?.visitorObj != null) {
                    val user = o?.visitorObj!!
                    if (!user?.realName.isNullOrEmpty()) {
                        tvWeixin.startActivity(ConversationActivity::class.java, mapOf(
                                "targetId" to "${user.userId}",
                                "conversationType" to Conversation.ConversationType.PRIVATE.name,
                                "conversationTitle" to user.realName!!
                        ))
                    } else {
                        tvWeixin.startActivity(ConversationActivity::class.java, mapOf(
                                "targetId" to "${user.userId}",
                                "conversationType" to Conversation.ConversationType.PRIVATE.name,
                                "conversationTitle" to user.nickName!!
                        ))
                    }
                }
            }
        }

        @SuppressLint("SetTextI18n")
        fun refresh(travelOrderInfo: TravelOrderInfo, position: Int) {
            o = travelOrderInfo
            pos = position
            // The start date shows the year and the end date shows only month and day. Both times
            // are in seconds, as the comparison with nowTime shows.
            tvDemandStartDate.text = secondsDayTimeInfo(o.startTime, "yyyy-MM-dd")
            tvDemandEndDate.text = secondsDayTimeInfo(o.endTime, "MM-dd")
            if (o.cityName!!.isNotEmpty()) {
                // Puts a full-width comma before the city and removes every 市 character. A null
                // cityName throws here.
                tvDemandCity.text = "，${o.cityName!!.replace("市", "")}"
            } else {
                tvDemandCity.text = ""
            }
            // refresh also throws when visitorObj is null, so every bound order needs a visitor.
            val user = o.visitorObj!!
            user.icon.asImageInto(ivGuidePhoto, GlideOptions.Circle, R.mipmap.default_avatar_183_test)
            tvGuideName.text = user.realName
            // Only 0 shows the female icon; any other value, unknown ones included, shows the male
            // icon.
            if (user.gender == 0) {
                ivGuideGende.setImageResource(R.mipmap.gender_female)
            } else {
                ivGuideGende.setImageResource(R.mipmap.gender_male)
            }
            // totalPrice must be non-null. It is converted to Float before toDecimal(2).
            tvOrderTotalMoney.text = o.totalPrice!!.toFloat().toDecimal(2)
            // This overrides the name set above, so a visitor with an empty realName shows their
            // nickName.
            if (!user.realName.isNullOrEmpty()) {
                tvGuideName.text = user.realName
            } else {
                tvGuideName.text = user.nickName
            }
            tvGuideInfo.text = "${user.platformId}"
            // Converts milliseconds to seconds to match startTime and endTime.
            val nowTime = calendar().timeInMillis / 1000

            // Status label depends on the order status, the service period and the settlement state
            tvStatus.text = ""
            // Statuses 1 and 2 always get the awaiting-payment label, whatever the time or
            // settlement state.
            when (o.status) {
                1, 2 -> {
                    tvStatus.text = "已接派单，等待游客支付"
                    tvStatus.setTextColor(compatGetColor(R.color.q_red))
                }
                else -> {
                    // Checks run in order and the first match returns. With status 3 or 9, the
                    // order counts as in service while now lies strictly inside the period, and as
                    // paid while now is before the start. Exactly at startTime neither check
                    // matches, so settlement decides. Example: status 9, now past endTime and
                    // isCheck "0" gives the unsettled label.
                    if ((o.status == 3 || o.status == 9) && nowTime > o.startTime!! && nowTime < o.endTime!!) {
                        tvStatus.text = "导服中"
                        tvStatus.setTextColor(compatGetColor(R.color.q_red))
                        // Returning ends refresh, which is safe because nothing follows the status
                        // logic.
                        return
                    }
                    if ((o.status == 3 || o.status == 9) && nowTime < o.startTime!!) {
                        tvStatus.text = "已接派单，游客已支付"
                        tvStatus.setTextColor(compatGetColor(R.color.q_red))
                        return
                    }
                    if (o.status == 0) {
                        tvStatus.text = "游客已取消订单"
                        tvStatus.setTextColor(compatGetColor(R.color.hint))
                        return
                    }
                    if ((o.status == 3 || o.status == 9) && o.isCheck == "0") {
                        tvStatus.text = "未结算"
                        tvStatus.setTextColor(compatGetColor(R.color.hint))
                        return
                    }
                    // This depends on demandStaus and isCheck only, so any status not handled
                    // above can reach it.
                    if (o.demandStaus == "4" && o.isCheck == "1") {
                        tvStatus.text = "已结算"
                        tvStatus.setTextColor(compatGetColor(R.color.hint))
                        return
                    }
                    // Fallback labels for refund and expiry. Any other status keeps the empty text
                    // set before the when, and the colour left from the previous bind.
                    when (o.status) {
                        5 -> {
                            tvStatus.text = "游客申请退款"
                            tvStatus.setTextColor(compatGetColor(R.color.orange))
                        }
                        7, 8 -> {
                            tvStatus.text = "游客已退款"
                            tvStatus.setTextColor(compatGetColor(R.color.orange))
                        }
                        10 -> {
                            tvStatus.text = "已过期"
                            tvStatus.setTextColor(compatGetColor(R.color.orange))
                        }
                    }
                }
            }
        }

    }
}
