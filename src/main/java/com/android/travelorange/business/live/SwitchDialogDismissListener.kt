/*
 * Negative button handler that closes only the alert, so the pause dialog behind it stays open.
 */
package com.android.travelorange.business.live

import android.content.DialogInterface

object SwitchDialogDismissListener: DialogInterface.OnClickListener {

    override fun onClick(d: DialogInterface, which: Int) {
        d.dismiss()
    }
}
