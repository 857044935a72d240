package com.android.travelorange.business.question

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

/**
 * The prompt shown to a guide who is not certified yet: the message and one button, which calls
 * the callback with the dialog (the callback closes it and opens the certification).
 */
class QaPrizeAuditDialog private constructor() {

    interface Callback {
        fun onClick(d: Dialog)
    }

    class Builder(private val context: Context) {
        /** Unset, the certification prompt that the other callers pass. */
        private var message = "对不起，\n你目前还不是认证导游，\n需要通过导游认证才可进行讲解~"
        private var listener: Callback? = null

        fun setMessage(message: String) = apply { this.message = message }

        fun setListener(listener: Callback) = apply { this.listener = listener }

        fun create(): Dialog {
            val dialog = AlertDialog.Builder(context).setMessage(message).create()
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "去认证") { _, _ -> listener?.onClick(dialog) }
            return dialog
        }
    }
}
