/*
 * Makes one request for the point total and its records and hands both to the shared list screen,
 * one line per record.
 */
package com.android.travelorange.business.profile

import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.IntegralInfo
import com.android.travelorange.secondsDayTimeInfo

/** The user's points and how they were earned or spent. */
class IntegralActivity : ProfileListActivity() {
    override val screenTitle = "我的积分"

    override fun request() {
        requester().queryIntegralInfo().requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<IntegralInfo, IntegralInfo>() {
                    // A null total shows as 0. Each line joins content, num and the record time
                    // formatted by secondsDayTimeInfo.
                    override fun onSuccess(o: IntegralInfo) = show("积分 ${o.integral ?: 0}",
                            o.integralList.map { "${it.content}  ${it.num}  ${it.createTime.secondsDayTimeInfo()}" })
                }.ui(ReqUi().toast2()))
    }
}
