package com.android.travelorange.business

import android.content.DialogInterface
import android.webkit.JsResult

/** "取消" of a page's confirm(): the script gets false. */
class JsConfirmCancelListener(private val result: JsResult?) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        result?.cancel()
    }
}
