/*
 * Builds the prize dialog in code, not from a layout. create() makes a white, padded vertical
 * LinearLayout with a heading, followed by one TextView per prize from setData, in list order. A
 * row tap calls the listener with the dialog, the prize and its index. The dialog never dismisses
 * itself on a tap.
 */
package com.android.travelorange.business.question

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.api.resp.QuestionPrizeInfo
import com.android.travelorange.compatGetColor
import com.android.travelorange.convertDpToPx

/** The prizes the guide won: one row each (name and chances left); a tap hands it to the listener. */
class QuestionPrizeDialog private constructor(context: Context) : Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {

    interface OnPrizeClickListener {
        fun onPrizeClick(dialog: Dialog, prize: QuestionPrizeInfo, pos: Int)
    }

    class Builder(private val context: Context) {
        /**
         * With no setData call the dialog shows only the heading.
         */
        private var data: List<QuestionPrizeInfo> = emptyList()
        private var listener: OnPrizeClickListener? = null

        fun setData(data: List<QuestionPrizeInfo>) = apply { this.data = data }

        fun setListener(listener: OnPrizeClickListener) = apply { this.listener = listener }

        fun create(): QuestionPrizeDialog {
            val dialog = QuestionPrizeDialog(context)
            // 15dp is converted once and used both for the outer padding and for the gap above
            // each row.
            val edge = convertDpToPx(15f)
            val list = LinearLayout(context)
            list.orientation = LinearLayout.VERTICAL
            list.setBackgroundColor(compatGetColor(R.color.white))
            list.setPadding(edge, edge, edge, edge)
            list.addView(TextView(context).apply { text = "恭喜获得奖品" })
            data.forEachIndexed { i, prize ->
                list.addView(TextView(context).apply {
                    // A prize named A with useStatusNum 2 reads "A ×2"; a null prize reads " ×2".
                    text = "${prize.prize?.name ?: ""} ×${prize.useStatusNum}"
                    setPadding(0, edge, 0, 0)
                    // The listener is read at tap time; with none set, the tap does nothing.
                    setOnClickListener { listener?.onPrizeClick(dialog, prize, i) }
                })
            }
            dialog.setContentView(list)
            return dialog
        }
    }
}
