package com.android.travelorange.view

import android.content.Context
import android.content.DialogInterface

/**
 * The app's alert: a title, a message and up to two buttons, built like the platform's. A button
 * calls its listener with the dialog; the listener closes it.
 */
class AlertDialog private constructor() {

    open class Builder(context: Context) {
        private val builder = android.support.v7.app.AlertDialog.Builder(context)

        fun setTitle(title: CharSequence?): Builder {
            builder.setTitle(title)
            return this
        }

        fun setMessage(message: CharSequence?): Builder {
            builder.setMessage(message)
            return this
        }

        /** False keeps the dialog open on back and outside taps. */
        fun setCancelable(cancelable: Boolean): Builder {
            builder.setCancelable(cancelable)
            return this
        }

        fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener): Builder {
            builder.setPositiveButton(text, listener)
            return this
        }

        fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener): Builder {
            builder.setNegativeButton(text, listener)
            return this
        }

        fun create(): android.support.v7.app.AlertDialog = builder.create()
    }
}
