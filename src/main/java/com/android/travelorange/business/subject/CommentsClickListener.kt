/*
 * Opens the comment input dialog without calling setTargetId, so a submission goes through
 * CommentsSubmitListener to the activity.
 */
package com.android.travelorange.business.subject

import android.view.View

class CommentsClickListener(val activity: SubjectPostActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        CommentsInputDialog.Builder(activity)
            .setListener(CommentsSubmitListener(this))
            .create()
            .show()
    }
}
