/*
 * Handles a tap on the follow control of the guide detail screen. It reads the follow state from
 * the activity's oi, sends either a follow or an unfollow request, and subscribes a
 * ConcernObserver that shows progress and done messages.
 */
package com.android.travelorange.business.guide

import android.view.View
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester

internal class ConcernClickListener(
        val activity: GuideDetailActivity) : View.OnClickListener {

    override fun onClick(it: View?) {
        // The state is read once, so the request, both messages and the observer all use the same
        // value even if oi changes before the reply.
        val isOrangeFocus = activity.oi.isFocus()
        // Follows, or unfollows a followed guide. userId must be non-null, or !! throws before any
        // request is made.
        attach((if (!isOrangeFocus) requester(activity).concernGuide(activity.oi.userId!!, activity.oi.userType!!)
                else requester(activity).cancelConcernGuide(activity.oi.userId!!, activity.oi.userType!!))
                .requestSchedulers(), activity)
                .subscribe(ConcernObserver(this, isOrangeFocus).ui(ReqUi().sneaker(activity,
                        if (isOrangeFocus) "正在取消关注" else "正在关注",
                        if (isOrangeFocus) "已取消关注" else "已关注")))
    }
}
