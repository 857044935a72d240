/*
 * On submit, closes the dialog, then sends content, image and targetId to the activity held by the
 * outer click listener.
 */
package com.android.travelorange.business.subject

import android.app.Dialog

class CreateCommentsInputListener(
	private val outer: CreateCommentsClickListener
) : OnInputSubmitClickListener {

	override fun onInputSubmitClick(dialog: Dialog, content: String?, image: String?, targetId: Long?, displayName: String?) {
		dialog.dismiss()
		outer.activity.requestCreateComments(content, image, targetId)
	}
}
