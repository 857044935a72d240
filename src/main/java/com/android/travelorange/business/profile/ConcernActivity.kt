/*
 * Requests the first 50 followed guides and hands their display names to the shared list screen.
 * The header shows the follow and fan counts read from the current user.
 */
package com.android.travelorange.business.profile

import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.currUser

/** The guides the user follows, under the counts of follows and fans. */
class ConcernActivity : ProfileListActivity() {
    override val screenTitle = "我的关注"

    override fun request() {
        requester().queryConcernList(0, 50).requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<GuideInfo, GuideInfo>() {
                    // Missing counts show as 0, and a null guide list shows as no rows.
                    override fun onSuccess(o: GuideInfo) = show("关注 ${currUser().focusNum ?: 0} · 粉丝 ${currUser().fansNum ?: 0}",
                            o.guideList.orEmpty().map { it.displayName() })
                }.ui(ReqUi().toast2()))
    }
}
