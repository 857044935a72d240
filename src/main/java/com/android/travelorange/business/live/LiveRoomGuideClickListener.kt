/*
 * Click handler that turns the activity's liveStatus into a server request. Status 1 or 3 requests
 * state 2 and hands the result to LiveJoinObserver. Status 2 requests state 3 and hands the result
 * to LiveLeaveObserver. Status 4 only shows a toast. The local status is changed only in those
 * observers' onSuccess, not here.
 */
package com.android.travelorange.business.live

import android.view.View
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.toast

class LiveRoomGuideClickListener(val activity: LiveRoomGuideActivity1): View.OnClickListener {

    override fun onClick(v: View) {
        // Any other status value does nothing.
        if (activity.liveStatus == 1
            || activity.liveStatus == 3) {
            // 景点ID无效时传空
            val sightId = if (activity.currLiveInfo.sightId!! > 0) {
                activity.currLiveInfo.sightId.toString()
            }else {
                ""
            }
            // The last argument is the requested state, and it equals the liveStatus that the
            // observer sets on success.
            activity.requester()
                    .liveScenicSpotStateChange(activity.liveGroupInfo.groupId
                            , sightId
                            , activity.currLiveInfo.isCustomizeSight!!
                            , 2)
                    .requestSchedulers()
                    .attach(activity)
                    .subscribe(LiveJoinObserver(this@LiveRoomGuideClickListener).ui(ReqUi().toast2()))
        }
        else if (activity.liveStatus == 2) {
            // 暂停直播
            val sightId = if (activity.currLiveInfo.sightId!! > 0) {
                activity.currLiveInfo.sightId.toString()
            }else {
                ""
            }
            activity.requester()
                    .liveScenicSpotStateChange(activity.liveGroupInfo.groupId
                            , sightId
                            , activity.currLiveInfo.isCustomizeSight!!
                            , 3)
                    .requestSchedulers()
                    .attach(activity)
                    .subscribe(LiveLeaveObserver(this@LiveRoomGuideClickListener).ui(ReqUi().toast2()))
        }
        else if (activity.liveStatus == 4) {
            // 直播已经结束
            activity.toast("直播讲解已结束")
        }
    }
}
