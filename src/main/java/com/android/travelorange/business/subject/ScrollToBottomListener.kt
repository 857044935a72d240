package com.android.travelorange.business.subject

import com.android.travelorange.view.recyclerview.ScrollHelper

/**
 * Supplies a ScrollHelper listener whose bottom-reached callback does nothing.
 */
class ScrollToBottomListener : ScrollHelper.OnScrollStateChangedListener {
	override fun onScrollToBottom() {

	}
}
