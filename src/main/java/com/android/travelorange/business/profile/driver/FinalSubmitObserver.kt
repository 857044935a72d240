/*
 * Once the final submit succeeds, marks the cached user's car status as under audit, posts a
 * profile refresh and closes the form.
 */
package com.android.travelorange.business.profile.driver

import com.android.travelorange.App
import com.android.travelorange.Bus
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.postEvent

/** The car-guide application is sent: it is under audit now, and the screen closes. */
internal class FinalSubmitObserver(private val activity: DriverAuditActivity) : SimpleObserver<EmptyEntity, EmptyEntity>() {
    override fun onSuccess(o: EmptyEntity) {
        val self = App.get().currentUser
        self?.carStatus = GuideInfo.CAR_STATUS_AUDIT_ING
        // The same object is assigned back, so it passes through the currentUser setter. With no
        // user, null goes back, and only the event and finish take effect.
        App.get().currentUser = self
        postEvent(Bus.PERSON_PROPERTIES_REFRESH)
        activity.finish()
    }
}
