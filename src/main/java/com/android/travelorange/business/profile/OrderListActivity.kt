/*
 * Requests the first 50 orders for the status given in the starting intent and shows one line per
 * order in the shared list screen, with no header.
 */
package com.android.travelorange.business.profile

import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.OrderInfo
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.zeroTrim

/** The orders bought from the guide; extra "index" is the status shown (0: all). */
class OrderListActivity : ProfileListActivity() {
    override val screenTitle = "我的订单"

    override fun request() {
        // A missing index extra falls back to 0, which stands for all statuses.
        requester().queryOrderList(0, 50, intent.getIntExtra("index", 0)).requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<OrderInfo, OrderInfo>() {
                    // The name part is visitorName, else tAName, else empty. For example, an order
                    // with no visitorName but a tAName shows the tAName.
                    override fun onSuccess(o: OrderInfo) = show(null, o.orderList.map {
                        "${it.orderNo}  ${it.visitorName ?: it.tAName ?: ""}  ${it.totalPrice.zeroTrim()}元  ${it.createTime.secondsDayTimeInfo()}"
                    })
                }.ui(ReqUi().toast2()))
    }
}
