/*
 * Shows a share dialog for the current content. Once a platform is picked, it builds the link,
 * title, summary and image from contentInfo and passes them to the matching ShareHelper call.
 */
package com.android.travelorange.business.subject

import android.app.Dialog
import android.view.View
import com.android.travelorange.Const
import com.android.travelorange.Linker
import com.android.travelorange.utils.ShareHelper
import com.android.travelorange.view.ShareDialog

class ContentShareClickListener(private val holder: SubjectTextImageActivity.SubjectTextImageContentAdapter.ViewHolder) : View.OnClickListener {

    override fun onClick(view: View?) {
        val builder = ShareDialog.Builder(holder.adapter.activity)
        builder.setCallback(object : ShareDialog.Callback {
            override fun onClick(dialog: Dialog, platform: String?) {
                // The dialog is closed before the share starts, so it does not stay over the
                // platform's own screen.
                dialog.dismiss()
                val url = Linker.communityTextImage(holder.adapter.activity.contentInfo.id)
                // A null title falls back to a fixed placeholder string, so the share always gets
                // a non-null title; the summary does the same below.
                val title = holder.adapter.activity.contentInfo.title ?: "　"
                // The description is shortened through Const.simpleText with a limit of 50.
                val content = Const.simpleText(holder.adapter.activity.contentInfo.desc, 50) ?: "　"
                // Content without an image uses the app logo link instead.
                val image = holder.adapter.activity.contentInfo.image ?: Linker.shareAppLogo

                // Any platform value other than these three does nothing after the dialog closes.
                // Only the QQ share is given the activity's qqShareListener.
                when (platform) {
                    "wechat" -> ShareHelper.wechat(holder.adapter.activity, url, title, content, image)
                    "wechat_circle" -> ShareHelper.wechatCircle(holder.adapter.activity, url, title, content, image)
                    "qq" -> ShareHelper.qq(holder.adapter.activity, url, title, content, image, holder.adapter.activity.qqShareListener)
                }
            }
        }).create().show()
    }
}
