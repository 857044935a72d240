/*
 * Observer for the save-template request; on success it only shows a saved toast.
 */
package com.android.travelorange.business.live

import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.toast

class SaveTripTemplateObserver: SimpleObserver<EmptyEntity, EmptyEntity>() {

    override fun onSuccess(o: EmptyEntity) {
        toast("已保存")
    }
}
