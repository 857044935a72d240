/*
 * Runs when the final submit succeeds. It sets the current user's vehicleStatus to 2, stores the
 * user back on App, posts PUSH_REFRESH_PERSON_INFO, then finishes the activity through asyncTask.
 */
package com.android.travelorange.business.profile

import com.android.travelorange.App
import com.android.travelorange.Bus
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.asyncTask
import com.android.travelorange.postEvent

class FinalSubmitObserver(
    private val activity: DriverGuideCarCertificationActivity
) : SimpleObserver<EmptyEntity, EmptyEntity>() {
    override fun onSuccess(o: EmptyEntity) {
        val self = App.get().currentUser
        self?.let {
            it.vehicleStatus = 2
        }
        // The value read above is written back even when it is null, so without a user only the
        // event and finish take effect.
        App.get().currentUser = self
        postEvent(Bus.PUSH_REFRESH_PERSON_INFO)
        activity.asyncTask(Runnable {
            activity.finish()
        })
    }
}
