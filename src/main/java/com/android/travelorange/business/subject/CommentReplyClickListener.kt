/*
 * Opens a comment input dialog aimed at an existing comment, so the submitted text becomes a reply
 * to it. The comment's id and its author's display name are set as the target. Submitting closes
 * the dialog and passes the input to the activity's requestCreateComments.
 */
package com.android.travelorange.business.subject

import android.app.Dialog
import android.view.View

class CommentReplyClickListener(private val holder: SubjectTextImageActivity.SubjectCommentsAdapter.ViewHolder)
    : View.OnClickListener {

    override fun onClick(p0: View?) {
        val builder = CommentsInputDialog.Builder(holder.adapter.activity)
        // The safe call means that when the comment has no user, the display name is passed as
        // null while the id is still set.
        builder.setTargetId(holder.c.id, holder.c.userObj?.displayName())
                .setListener(object : OnInputSubmitClickListener {
                    override fun onInputSubmitClick(dialog: Dialog,
                                                    content: String?,
                                                    image: String?,
                                                    targetId: Long?,
                                                    displayName: String?) {
                        dialog.dismiss()
                        // Only content, image and targetId are forwarded; the displayName given
                        // back by the dialog is not used.
                        holder.adapter.activity.requestCreateComments(content, image, targetId)
                    }
                }).create().show()
    }
}
