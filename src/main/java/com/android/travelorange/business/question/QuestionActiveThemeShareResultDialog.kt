/*
 * Builds the result dialog of an activity's answering. The Builder collects a callback and one
 * line of text, and create() inflates question_active_theme_share_dialog, puts that line into
 * vShareTip and wires vClose plus the two share buttons. Only vClose dismisses the dialog itself.
 * The share buttons just pass the dialog and a platform string to the callback.
 */
package com.android.travelorange.business.question

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.zeroTrim

/**
 * The result of an activity's answering: rank, points, right answers, time; the share buttons hand
 * "wechat" or "wechat_circle" to the callback, which closes the dialog.
 */
class QuestionActiveThemeShareResultDialog private constructor(context: Context) : Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {

    interface Callback {
        fun onClick(dialog: Dialog, platform: String)
    }

    class Builder(private val context: Context) {
        private var cb: Callback? = null
        private var result = ""

        fun setListener(listener: Callback) = apply { cb = listener }

        /**
         * Call this before create(); otherwise the tip shows "". With accuracy 0.8f and
         * questionNum 10, Math.round(8.0f) gives 8, so the text reads "答对8/10题".
         */
        fun setDefaultValue(rank: String, totalPoint: String, accuracy: Float, time: String, questionNum: Int) = apply {
            result = "第${rank}名  ${zeroTrim(totalPoint)}分\n答对${Math.round(accuracy * questionNum)}/${questionNum}题  用时${time}"
        }

        fun create(): QuestionActiveThemeShareResultDialog {
            val dialog = QuestionActiveThemeShareResultDialog(context)
            val view = LayoutInflater.from(context).inflate(R.layout.question_active_theme_share_dialog, null)
            view.findViewById<TextView>(R.id.vShareTip).text = result
            view.findViewById<View>(R.id.vClose).setOnClickListener { dialog.dismiss() }
            // cb is read when the button is tapped, not when create() runs. With no listener set,
            // a tap does nothing.
            view.findViewById<View>(R.id.vWechat).setOnClickListener { cb?.onClick(dialog, "wechat") }
            view.findViewById<View>(R.id.vWechatCircle).setOnClickListener { cb?.onClick(dialog, "wechat_circle") }
            dialog.setContentView(view)
            return dialog
        }
    }
}
