package com.android.travelorange.business.subject

import com.android.travelorange.isActivityAlive
import com.android.travelorange.logd
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

class QqShareListener(
	private val activity: SubjectVideoActivity
) : IUiListener {
	override fun onComplete(response: Any?) {
		logd(this, "qqShareListener onComplete")
		// The share callback can arrive after the activity is gone, so the share is reported only
		// while it is alive.
		if (activity.isActivityAlive()) {
			activity.contentHeaderAdapter.requestShareContent()
		}
	}

	/**
	 * Errors and cancels are only logged.
	 */
	override fun onError(error: UiError?) {
		logd(this, "qqShareListener onError $error")
	}

	override fun onCancel() {
		logd(this, "qqShareListener onCancel")
	}
}
