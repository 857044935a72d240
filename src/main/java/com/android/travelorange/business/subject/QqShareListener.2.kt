package com.android.travelorange.business.subject

import com.android.travelorange.isActivityAlive
import com.android.travelorange.logd
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

class QqShareListener(private val activity: SubjectTextImageActivity) : IUiListener {

    override fun onComplete(any: Any?) {
        logd("qqShareListener onComplete")
        // QQ can report completion after the activity is gone; the share is recorded only while it
        // is alive.
        if (activity.isActivityAlive()) {
            activity.requestShareContent()
        }
    }

    /**
     * Errors and cancels are only logged; no share is recorded.
     */
    override fun onError(error: UiError?) {
        logd("qqShareListener onError $error")
    }

    override fun onCancel() {
        logd("qqShareListener onCancel")
    }
}
