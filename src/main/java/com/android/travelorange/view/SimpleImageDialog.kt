package com.android.travelorange.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.ImageView
import com.android.travelorange.R

/**
 * A picture alone in the middle of the screen. Tapping it calls the listener with the dialog, or
 * closes it when there is none.
 */
class SimpleImageDialog(context: Context) : Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {

    class Builder(private val context: Context) {
        private var image = 0
        private var listener: DialogInterface.OnClickListener? = null

        fun setImage(res: Int) = apply { image = res }

        fun setOnClickListener(listener: DialogInterface.OnClickListener) = apply { this.listener = listener }

        fun create(): SimpleImageDialog {
            val dialog = SimpleImageDialog(context)
            val view = ImageView(context)
            view.adjustViewBounds = true
            view.setImageResource(image)
            view.setOnClickListener {
                listener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE) ?: dialog.dismiss()
            }
            dialog.setContentView(view)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            return dialog
        }
    }
}
