package com.android.travelorange.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.FrameLayout
import com.android.travelorange.convertDpToPx

/**
 * An alert that asks for one line of text. Its button hands the dialog and the text to the
 * listener, which closes the dialog when the text will do.
 */
class AlertInputDialog3 private constructor() {

    fun interface OnInputConfirmListener {
        fun onConfirm(dialog: Dialog, input: String)
    }

    class Builder(private val context: Context) {
        private val builder = android.support.v7.app.AlertDialog.Builder(context)
        private var positive: CharSequence = "确定"
        private var listener: OnInputConfirmListener? = null
        private var message: CharSequence? = null

        fun setTitle(title: CharSequence?) = apply { builder.setTitle(title) }

        /** The hint in the input. */
        fun setMessage(message: CharSequence?) = apply { this.message = message }

        fun setPositiveButton(text: CharSequence, listener: OnInputConfirmListener) = apply {
            positive = text
            this.listener = listener
        }

        fun create(): android.support.v7.app.AlertDialog {
            val input = EditText(context)
            input.hint = message
            input.setSingleLine()
            val holder = FrameLayout(context)
            val pad = convertDpToPx(20f)
            holder.setPadding(pad, pad / 2, pad, 0)
            holder.addView(input)
            // The button is given its listener once shown, so a tap does not close the dialog.
            val dialog = builder.setView(holder).setPositiveButton(positive, null).create()
            dialog.setOnShowListener {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    listener?.onConfirm(dialog, input.text.toString())
                }
            }
            return dialog
        }
    }
}
