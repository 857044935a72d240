/*
 * The dialog builds its whole content in code when it is constructed, so the message is fixed from
 * the start. Because it is not cancelable, the caller must dismiss it.
 */
package com.android.travelorange.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.android.travelorange.convertDpToPx

/** A small waiting dialog: a spinner and a message. */
class ProgressLoadingDialog(context: Context, message: String) : Dialog(context) {

    init {
        setCancelable(false)
        val pad = convertDpToPx(20f)
        val content = LinearLayout(context)
        content.orientation = LinearLayout.HORIZONTAL
        content.gravity = Gravity.CENTER_VERTICAL
        content.setPadding(pad, pad, pad, pad)
        content.addView(ProgressBar(context))
        content.addView(TextView(context).apply {
            text = message
            // The left padding of half the margin keeps the text apart from the spinner.
            setPadding(pad / 2, 0, 0, 0)
        })
        setContentView(content)
    }
}
