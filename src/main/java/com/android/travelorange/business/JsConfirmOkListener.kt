package com.android.travelorange.business

import android.content.DialogInterface
import android.webkit.JsResult

/** "好的" of a page's confirm(): the script gets true. */
class JsConfirmOkListener(private val result: JsResult?) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        result?.confirm()
    }
}
