package com.android.travelorange.business.profile

import com.android.travelorange.App
import com.android.travelorange.Bus
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.postEvent

/** Keeps the user as queried again and lets the screens redraw their properties. */
internal class UserInfoObserver : SimpleObserver<GuideInfo, GuideInfo>() {
    override fun onSuccess(o: GuideInfo) {
        App.get().currentUser = o
        postEvent(Bus.PERSON_PROPERTIES_REFRESH)
    }
}
