/*
 * Builds a centred, full-width share dialog with a close button and two share targets. The Builder
 * stores a Callback in a private Params holder. create() sets up the window, inflates the layout
 * and wires the buttons, passing the dialog and the platform string "wechat_circle" or "wechat" to
 * the callback. The share buttons do not dismiss the dialog; only the close button, the back key
 * or an outside touch does.
 */
package com.android.travelorange.business.question

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import com.android.travelorange.R

/**
 * The constructor is private, so instances come only from Builder.create().
 */
class QuestionActiveThemeShareDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    interface Callback {
        fun onClick(dialog: Dialog, platform: String)
    }

    class Builder constructor(context: Context) {
        private val p = Params()

        init {
            p.mContext = context
        }

        fun setListener(listener: Callback): Builder {
            p.cb = listener
            return this
        }

        /**
         * The click handlers read p.cb at tap time, so a listener set on this builder after
         * create() still applies. With no listener set, the share buttons do nothing.
         */
        @SuppressLint("InflateParams")
        fun create(): QuestionActiveThemeShareDialog {
            val dialog = QuestionActiveThemeShareDialog(p.mContext, R.style.Theme_Light_NoTitle_Dialog)
            val window = dialog.window
            if (window != null) {
                // Removes the window's decor padding so the content spans the full width set
                // below.
                window.decorView.setPadding(0, 0, 0, 0)
                val params = window.attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = params
                window.setGravity(Gravity.CENTER)
            }
            val view = LayoutInflater.from(p.mContext).inflate(R.layout.question_active_theme_share_dialog, null)

            view.findViewById<View>(R.id.vClose).setOnClickListener {
                dialog.dismiss()
            }

            view.findViewById<View>(R.id.vWechatCircle).setOnClickListener {
                p.cb?.onClick(dialog, "wechat_circle")
            }

            view.findViewById<View>(R.id.vWechat).setOnClickListener {
                p.cb?.onClick(dialog, "wechat")
            }

            dialog.setContentView(view)
            dialog.setCanceledOnTouchOutside(p.canCancel)
            dialog.setCancelable(p.canCancel)
            return dialog
        }

    }

    private class Params {
        /**
         * Fixed at true, so the dialog can always be cancelled with the back key or an outside
         * touch.
         */
        val canCancel: Boolean = true

        var cb: Callback? = null

        /**
         * Set in the Builder's init, so it is always initialized before create() reads it.
         */
        lateinit var mContext: Context
    }

}
