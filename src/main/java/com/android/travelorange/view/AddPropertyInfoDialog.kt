/*
 * Builds a bottom-anchored dialog that asks for one line of text and reports it through a
 * callback. Builder fills a Params object, and create() reads it once to set up the window, the
 * input field, the title and the OK button. The OK handler never dismisses the dialog, so it stays
 * open after a confirm unless the callback closes the dialog it is given.
 */
package com.android.travelorange.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.asyncTask
import com.android.travelorange.toast

class AddPropertyInfoDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    interface Callback {
        fun onInfoConfirm(dialog: AddPropertyInfoDialog, input: String)
    }

    /**
     * Holds every setting create() reads. canCancel is a val fixed to true, so the built dialog
     * can always be cancelled by back or an outside touch.
     */
    class Params(val context: Context) {
        val canCancel = true
        var title: String? = null
        var originValue: String = ""
        var inputType: Int = InputType.TYPE_CLASS_TEXT
        /**
         * -1 means no length limit; only values above zero install a LengthFilter.
         */
        var maxLength: Int = -1
        var cb: Callback? = null
        var hint1: String? = null
    }

    class Builder(context: Context) {
        val p = Params(context)
        fun setCallback(callback: Callback): Builder {
            p.cb = callback
            return this
        }

        /**
         * maxLength, originValue and inputType default to no limit, an empty field and plain text,
         * so a caller may pass only title and hint1.
         */
        fun setTip(
            title: String,
            hint1: String,
            maxLength: Int = -1,
            originValue: String = "",
            inputType: Int = InputType.TYPE_CLASS_TEXT
        ): Builder {
            p.title = title
            p.hint1 = hint1
            p.inputType = inputType
            p.maxLength = maxLength
            p.originValue = originValue
            return this
        }

        @SuppressLint("InflateParams")
        fun create(): AddPropertyInfoDialog {
            val dialog = AddPropertyInfoDialog(p.context, R.style.Theme_Light_NoTitle_Dialog)
            val window = dialog.window
            if (window != null) {
                window.setWindowAnimations(R.style.Animation_Bottom_Rising)
                window.decorView.setPadding(0, 0, 0, 0)
                val lp = window.attributes
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window spans the full width
                // and is only as tall as its content.
                lp.width = -1
                lp.height = -2
                window.attributes = lp
                window.setGravity(Gravity.BOTTOM)
            }
            //设置自定义View
            val layContainer = LayoutInflater.from(p.context).inflate(R.layout.add_property_info_dialog, null)
            //设置提示语，文本框样式
            val vInput = layContainer.findViewById<EditText>(R.id.vInput).apply {
                hint = p.hint1
                inputType = p.inputType
                if (p.maxLength > 0) {
                    filters = arrayOf(InputFilter.LengthFilter(p.maxLength))
                }
                if (p.originValue.isNotEmpty()) {
                    setText(p.originValue)
                    // Puts the cursor after the prefilled text, e.g. after the fifth character for
                    // "Hello".
                    setSelection(p.originValue.length)
                }
            }
            //标题
            layContainer.findViewById<TextView>(R.id.vTitle).text = p.title

            layContainer.findViewById<View>(R.id.vOk).setOnClickListener {
                val text = vInput.text
                // An empty field is rejected only when a hint exists, and the hint is then shown
                // as the error toast; with a null or empty hint1, an empty input reaches the
                // callback as "".
                if ((text == null || text.isEmpty()) && p.hint1?.isNotEmpty() == true) {
                    toast(p.hint1!!)
                } else {
                    p.cb?.onInfoConfirm(dialog, vInput.text.toString())
                }
            }

            layContainer.asyncTask(Runnable {
                //延迟弹出软键盘
                vInput.requestFocus()
                val imm = dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(vInput, InputMethodManager.SHOW_IMPLICIT)
            }, 50L)
            dialog.setContentView(layContainer)
            dialog.setCanceledOnTouchOutside(p.canCancel)
            dialog.setCancelable(p.canCancel)
            return dialog
        }

    }
}
