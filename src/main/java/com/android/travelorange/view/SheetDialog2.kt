package com.android.travelorange.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.compatGetColor
import com.android.travelorange.convertDpToPx

/**
 * A bottom sheet to choose one of a list under a title; the current choice is marked. Choosing a
 * row calls the confirm listener with the dialog and the row's index; the listener closes it.
 */
class SheetDialog2(context: Context) : Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {

    class Builder(private val context: Context) {
        private var title: String? = null
        private var menu: List<String> = emptyList()
        private var currentIdx = -1
        private var listener: DialogInterface.OnClickListener? = null

        fun setTitle(title: String) = apply { this.title = title }

        fun setMenu(menu: List<String>) = apply { this.menu = menu }

        /** The row shown as chosen; -1 marks none. */
        fun setCurrentIdx(index: Int) = apply { currentIdx = index }

        fun setOnConfirmListener(listener: DialogInterface.OnClickListener) = apply { this.listener = listener }

        fun create(): SheetDialog2 {
            val dialog = SheetDialog2(context)
            val layout = SheetDialog.column(context)
            title?.let {
                val vTitle = TextView(context)
                vTitle.text = it
                vTitle.textSize = 14f
                vTitle.gravity = Gravity.CENTER
                vTitle.setTextColor(0xFF999999.toInt())
                vTitle.minHeight = convertDpToPx(44f)
                SheetDialog.addRow(layout, vTitle, 0)
            }
            menu.forEachIndexed { index, text ->
                val row = SheetDialog.row(context, text) { listener?.onClick(dialog, index) }
                if (index == currentIdx) row.setTextColor(compatGetColor(R.color.colorPrimary))
                SheetDialog.addRow(layout, row, if (index > 0 || title != null) 1 else 0)
            }
            SheetDialog.addRow(layout, SheetDialog.row(context, "取消") { dialog.dismiss() }, convertDpToPx(6f))
            SheetDialog.showAtBottom(dialog, layout)
            return dialog
        }
    }
}
