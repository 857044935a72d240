package com.android.travelorange.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.backgroundRipple
import com.android.travelorange.convertDpToPx

/**
 * A sheet of menu rows at the bottom of the screen, with 取消 under them. A row calls its listener
 * with the dialog and the row's index; the listener closes the sheet.
 */
class SheetDialog(context: Context) : Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {

    class Builder(private val context: Context) {
        private val menus = ArrayList<Pair<String, DialogInterface.OnClickListener>>()

        fun addMenu(text: String, listener: DialogInterface.OnClickListener): Builder {
            menus.add(text to listener)
            return this
        }

        fun create(): SheetDialog {
            val dialog = SheetDialog(context)
            val layout = column(context)
            menus.forEachIndexed { index, (text, listener) ->
                addRow(layout, row(context, text) { listener.onClick(dialog, index) }, if (index > 0) 1 else 0)
            }
            addRow(layout, row(context, "取消") { dialog.dismiss() }, convertDpToPx(6f))
            showAtBottom(dialog, layout)
            return dialog
        }
    }

    companion object {
        /** A grey column whose white rows are parted by the grey showing through. */
        internal fun column(context: Context) = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFF2F2F2.toInt())
        }

        /** A white row of one centred text that calls onClick when tapped. */
        internal fun row(context: Context, text: String, onClick: () -> Unit): TextView = TextView(context).apply {
            this.text = text
            textSize = 16f
            gravity = Gravity.CENTER
            setTextColor(0xFF333333.toInt())
            minHeight = convertDpToPx(50f)
            backgroundRipple()
            setOnClickListener { onClick() }
        }

        internal fun addRow(column: LinearLayout, row: View, topMargin: Int) {
            val holder = LinearLayout(column.context)
            holder.setBackgroundColor(0xFFFFFFFF.toInt())
            holder.addView(row, LinearLayout.LayoutParams(-1, -2))
            column.addView(holder, LinearLayout.LayoutParams(-1, -2).apply { this.topMargin = topMargin })
        }

        /** Shows content along the bottom edge, full width, rising in; back and outside taps close it. */
        internal fun showAtBottom(dialog: Dialog, content: View) {
            dialog.setContentView(content)
            dialog.window?.let { window ->
                window.setWindowAnimations(R.style.Animation_Bottom_Rising)
                window.decorView.setPadding(0, 0, 0, 0)
                val lp = window.attributes
                lp.width = -1
                lp.height = -2
                window.attributes = lp
                window.setGravity(Gravity.BOTTOM)
            }
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
        }
    }
}
