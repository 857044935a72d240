/*
 * Opens the comment input dialog aimed at the tapped comment and its author's display name, then
 * sends whatever the user submits to the activity to create a comment.
 */
package com.android.travelorange.business.subject

import android.app.Dialog
import android.view.View
import com.android.travelorange.business.subject.SubjectVideoActivity.SubjectCommentsAdapter

class CommentInputClickListener(private val holder: SubjectCommentsAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The name passed to setTargetId is null when the comment has no user object.
        CommentsInputDialog.Builder(holder.adapter.activity)
                .setTargetId(holder.c.id, holder.c.userObj?.displayName())
                .setListener(object : OnInputSubmitClickListener {
                    // The dialog closes first; then its content, image and target id go to the
                    // activity's create request.
                    override fun onInputSubmitClick(dialog: Dialog, content: String?, image: String?, targetId: Long?, displayName: String?) {
                        dialog.dismiss()
                        //do create.
                        holder.adapter.activity.requestCreateComments(content, image, targetId)
                    }
                })
                .create().show()
    }
}
