/*
 * Opens a comment input dialog on click and passes its submission to CreateCommentsInputListener.
 */
package com.android.travelorange.business.subject

import android.view.View

class CreateCommentsClickListener(
	val activity: SubjectVideoActivity
) : View.OnClickListener {
	override fun onClick(it: View) {
		CommentsInputDialog.Builder(activity)
			.setListener(CreateCommentsInputListener(this))
			.create()
			.show()
	}
}
