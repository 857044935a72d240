/*
 * Handles a successful end-of-live-group request by showing a toast, asking listeners to refresh
 * live group lists, and then posting an event that closes screens other than MainActivity.
 */
package com.android.travelorange.business.live

import com.android.travelorange.Bus
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.postEvent
import com.android.travelorange.toast

class EndLiveGroupTripObserver: SimpleObserver<EmptyEntity, EmptyEntity>() {

    override fun onSuccess(o: EmptyEntity) {
        toast("直播团已结束")
        postEvent(Bus.LIVE_GROUP_REFRESH)
        postEvent(Bus.FINISH_EXCEPT, MainActivity::class.java.simpleName)
    }
}
