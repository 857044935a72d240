/*
 * Stateless positive-button handler that only closes the notice dialog raised by
 * ArticlePreviewClickListener.
 */
package com.android.travelorange.business.subject

import android.content.DialogInterface

object ArticlePreviewNoticeDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
