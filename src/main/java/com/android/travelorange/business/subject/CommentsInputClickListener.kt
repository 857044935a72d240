/*
 * Opens the comment input dialog as a reply to the tapped comment, seeding it with that comment's
 * id and author name. On submit, it closes the dialog and asks the activity to create the comment.
 */
package com.android.travelorange.business.subject

import android.app.Dialog
import android.view.View

class CommentsInputClickListener(private val holder: SubjectPostActivity.SubjectCommentsAdapter.ViewHolder) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val id = holder.c.id
        val userObj = holder.c.userObj
        // When the comment has no userObj, the display name passed is null while the id is still
        // set.
        CommentsInputDialog.Builder(holder.adapter.activity)
            .setTargetId(id, userObj?.displayName())
            .setListener(object : OnInputSubmitClickListener {
                override fun onInputSubmitClick(
                    dialog: Dialog,
                    content: String?,
                    image: String?,
                    targetId: Long?,
                    displayName: String?
                ) {
                    dialog.dismiss()
                    // The targetId reported by the dialog is forwarded, not holder.c.id;
                    // displayName is ignored.
                    holder.adapter.activity.requestCreateComments(content, image, targetId)
                }
            })
            .create().show()
    }
}
