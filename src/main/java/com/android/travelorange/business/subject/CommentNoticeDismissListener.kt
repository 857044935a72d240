/*
 * Stateless positive-button handler that only closes the notice dialog raised by
 * SubjectCommentsAvatarClickListener.
 */
package com.android.travelorange.business.subject

import android.content.DialogInterface

object CommentNoticeDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
