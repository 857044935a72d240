/*
 * Handles a successful request with an empty reply: posts an event to finish every screen except
 * MainActivity, then an event asking to refresh the person info.
 */
package com.android.travelorange.business.profile

import com.android.travelorange.Bus
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.postEvent

class CustomPageViewActivityModGuidePersonalise2 : SimpleObserver<EmptyEntity, EmptyEntity>() {

    override fun onSuccess(o: EmptyEntity) {
        postEvent(Bus.FINISH_EXCEPT, MainActivity::class.java.simpleName)
        postEvent(Bus.PUSH_REFRESH_PERSON_INFO)
    }

}
