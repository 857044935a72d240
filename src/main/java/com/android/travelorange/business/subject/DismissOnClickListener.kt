/*
 * Stateless button listener that dismisses whichever dialog it is attached to.
 */
package com.android.travelorange.business.subject

import android.content.DialogInterface

object DismissOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
