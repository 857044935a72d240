/*
 * Opens a comment input dialog for a new top-level comment and sends the submission to the
 * activity's requestCreateComments. Unlike the reply listener, no target is set here, so targetId
 * is whatever the dialog gives back.
 */
package com.android.travelorange.business.subject

import android.app.Dialog
import android.view.View

class NewCommentClickListener(private val activity: SubjectTextImageActivity) : View.OnClickListener {

    override fun onClick(p0: View?) {
        val builder = CommentsInputDialog.Builder(activity)
        builder.setListener(object : OnInputSubmitClickListener {
            override fun onInputSubmitClick(dialog: Dialog,
                                            content: String?,
                                            image: String?,
                                            targetId: Long?,
                                            displayName: String?) {
                // The dialog closes before the request starts. The displayName argument is
                // ignored.
                dialog.dismiss()
                activity.requestCreateComments(content, image, targetId)
            }
        }).create().show()
    }
}
