/*
 * The Builder lays out one row of platform buttons and a 取消 row in a SheetDialog column. It then
 * sets the dialog to sit at the bottom using the SheetDialog helpers. create only prepares the
 * dialog; the caller still has to call show on it.
 */
package com.android.travelorange.view

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.backgroundRipple
import com.android.travelorange.convertDpToPx

/**
 * The share sheet: 微信, 朋友圈 and QQ at the bottom of the screen. A tap calls the callback with
 * the dialog and the platform ("wechat", "wechat_circle" or "qq"); the callback closes it.
 */
class ShareDialog(context: Context) : Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {

    fun interface Callback {
        fun onClick(dialog: Dialog, platform: String?)
    }

    class Builder(private val context: Context) {
        private var callback: Callback? = null
        private var qq = true

        fun setCallback(callback: Callback) = apply { this.callback = callback }

        /** Leaves QQ out of the sheet. */
        fun disableQQ() = apply { qq = false }

        fun create(): ShareDialog {
            val dialog = ShareDialog(context)
            val platforms = LinearLayout(context)
            platforms.setPadding(0, convertDpToPx(16f), 0, convertDpToPx(16f))
            // The callback is read when the platform is tapped; with none set, a tap does nothing
            // and the sheet stays open until 取消 or a tap outside.
            platform(platforms, "微信", 0xFF1AAD19.toInt()) { callback?.onClick(dialog, "wechat") }
            platform(platforms, "朋友圈", 0xFF46C01B.toInt()) { callback?.onClick(dialog, "wechat_circle") }
            // Without QQ, the two remaining platforms share the width equally, since each one has
            // weight 1.
            if (qq) platform(platforms, "QQ", 0xFF12B7F5.toInt()) { callback?.onClick(dialog, "qq") }
            val layout = SheetDialog.column(context)
            SheetDialog.addRow(layout, platforms, 0)
            // The 6dp top margin lets the grey column show as a gap above 取消.
            SheetDialog.addRow(layout, SheetDialog.row(context, "取消") { dialog.dismiss() }, convertDpToPx(6f))
            SheetDialog.showAtBottom(dialog, layout)
            return dialog
        }

        /** A platform: its name under a round mark of its colour. */
        private fun platform(parent: LinearLayout, name: String, color: Int, onClick: () -> Unit) {
            val size = convertDpToPx(48f)
            // setSize gives the oval a 48dp intrinsic size, which
            // setCompoundDrawablesWithIntrinsicBounds uses as its bounds.
            val mark = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(color)
                setSize(size, size)
            }
            val view = TextView(context)
            view.text = name
            view.textSize = 12f
            view.gravity = Gravity.CENTER
            view.setTextColor(0xFF666666.toInt())
            view.compoundDrawablePadding = convertDpToPx(6f)
            view.setCompoundDrawablesWithIntrinsicBounds(null, mark, null, null)
            view.backgroundRipple()
            view.setOnClickListener { onClick() }
            parent.addView(view, LinearLayout.LayoutParams(0, -2, 1f))
        }
    }
}
