package com.android.travelorange.business

import com.android.travelorange.logd
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

/** The result of a QQ share from WebActivity: a page share reports nothing back, so it is logged. */
class QqShareListener(private val activity: WebActivity) : IUiListener {

    override fun onComplete(response: Any?) {
        logd(activity, "qqShareListener onComplete")
    }

    override fun onError(error: UiError?) {
        logd(activity, "qqShareListener onError $error")
    }

    override fun onCancel() {
        logd(activity, "qqShareListener onCancel")
    }
}
