/*
 * Builds a titled alert dialog whose only content is a masked numeric field capped at six
 * characters. A text watcher on that field calls the builder's listener with the dialog and the
 * text whenever the length becomes six. The watcher reads the listener field each time the text
 * changes. Nothing here closes the dialog; the listener decides, as WithdrawPasswordListener does
 * by dismissing first.
 */
package com.android.travelorange.business.profile

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import com.android.travelorange.convertDpToPx
import com.android.travelorange.view.AlertDialog

/** Asks for the 6-digit pay password; the listener gets it once all six are typed. */
class PayPasswordDialog private constructor() {

    fun interface OnInputCompletedListener {
        fun onInputCompleted(dialog: Dialog, password: String)
    }

    class Builder(private val context: Context) {
        private var listener: OnInputCompletedListener? = null

        fun setOnInputCompletedListener(listener: OnInputCompletedListener) = apply { this.listener = listener }

        fun create(): Dialog {
            val input = EditText(context)
            // The number class with the password variation gives a digit keyboard and masked
            // characters.
            input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            // The length filter keeps the text at six characters or fewer, so the check below
            // fires exactly when the sixth digit lands.
            input.filters = arrayOf(InputFilter.LengthFilter(6))
            val pad = convertDpToPx(20f)
            input.setPadding(pad, pad, pad, pad)
            val dialog = AlertDialog.Builder(context).setTitle("请输入支付密码").create()
            dialog.setView(input)
            input.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Deleting a digit and typing it again calls the listener again with the new
                    // six-digit text.
                    if (s.length == 6) listener?.onInputCompleted(dialog, s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            return dialog
        }
    }
}
