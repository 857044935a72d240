package com.android.travelorange.business.guidance

import com.android.travelorange.toast
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EmptyEntity

/**
 * Shows a toast when the request succeeds. Errors are handled by SimpleObserver.
 */
class OrderDetailActivityRequestWaringEva1 internal constructor() : SimpleObserver<EmptyEntity, EmptyEntity>() {
    override fun onSuccess(o: EmptyEntity) {
        toast("提醒成功")
    }
}
