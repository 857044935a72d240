package com.android.travelorange.business

import android.content.DialogInterface
import android.webkit.JsResult

/** The button of a page's alert(): lets the page's script go on. */
class JsAlertClickListener(private val result: JsResult?) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        result?.confirm()
    }
}
