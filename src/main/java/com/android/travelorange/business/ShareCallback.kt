/*
 * Handles a platform pick in the share dialog by closing it, then sharing the listener activity's
 * title and current web view URL through the matching ShareHelper call.
 */
package com.android.travelorange.business

import android.app.Dialog
import com.android.travelorange.Linker
import com.android.travelorange.utils.ShareHelper
import com.android.travelorange.view.ShareDialog

internal class ShareCallback(private val listener: ShareClickListener): ShareDialog.Callback {

    override fun onClick(dialog: Dialog, platform: String?) {
        dialog.dismiss()
        val shareTitle = listener.activity.initTitle
        val shareUrl = listener.activity.vWeb.url
        // A null or unrecognised platform matches no branch, so the dialog simply closes and
        // nothing is shared.
        when(platform) {
            "qq" -> ShareHelper.qq(listener.activity, shareUrl, "伴个桔子", shareTitle, Linker.shareAppLogo, listener.activity.qqShareListener)
            "wechat" -> ShareHelper.wechat(listener.activity, shareUrl, "伴个桔子", shareTitle, Linker.shareAppLogo)
            "wechat_circle" -> ShareHelper.wechatCircle(listener.activity, shareUrl, "伴个桔子", shareTitle, Linker.shareAppLogo)
        }
    }

}
