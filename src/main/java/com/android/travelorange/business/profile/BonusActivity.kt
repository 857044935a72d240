/*
 * Fills the shared list screen with one request for the first 50 bonus records. The header takes
 * the total from the current user, not from the reply, so it can differ from the records shown.
 */
package com.android.travelorange.business.profile

import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.BonusLogInfo
import com.android.travelorange.currUser
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.zeroTrim

/** The user's bonus and its records. */
class BonusActivity : ProfileListActivity() {
    override val screenTitle = "奖励金"

    override fun request() {
        requester().queryBonusLog(0, 50).requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<BonusLogInfo, BonusLogInfo>() {
                    // Records of type 1 get a minus sign and every other type gets a plus. Each
                    // line is content, signed amount and time.
                    override fun onSuccess(o: BonusLogInfo) = show("奖励金 ${currUser().bonus.zeroTrim()}元", o.bonusList.map {
                        "${it.content}  ${if (it.type == 1) "-" else "+"}${it.bonus.zeroTrim()}  ${it.createTime.secondsDayTimeInfo()}"
                    })
                }.ui(ReqUi().toast2()))
    }
}
