/*
 * Submit handler for the dialog opened by CommentsClickListener: it closes the dialog and forwards
 * content, image and targetId to requestCreateComments, ignoring displayName.
 */
package com.android.travelorange.business.subject

import android.app.Dialog

class CommentsSubmitListener(private val clickListener: CommentsClickListener) :
    OnInputSubmitClickListener {
    override fun onInputSubmitClick(
        dialog: Dialog,
        content: String?,
        image: String?,
        targetId: Long?,
        displayName: String?
    ) {
        dialog.dismiss()
        clickListener.activity.requestCreateComments(content,image,targetId)
    }
}
