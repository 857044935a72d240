/*
 * Opens the share dialog for the activity's current content. Once a platform is picked, it builds
 * the link, title, summary and image from contentInfo and passes them to the matching ShareHelper
 * call.
 */
package com.android.travelorange.business.subject

import android.app.Dialog
import android.view.View

import com.android.travelorange.Const
import com.android.travelorange.Linker
import com.android.travelorange.utils.ShareHelper
import com.android.travelorange.view.ShareDialog
import com.android.travelorange.business.subject.SubjectVideoActivity.ContentHeaderAdapter

class ContentHeaderShareClickListener(private val holder: ContentHeaderAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        ShareDialog.Builder(holder.adapter.activity).setCallback(object : ShareDialog.Callback {
            override fun onClick(dialog: Dialog, platform: String?) {
                dialog.dismiss()
                val url: String = Linker.communityVideo(holder.adapter.activity.contentInfo.id)
                // A null title or summary becomes a single full-width space, so each share call
                // gets a non-null string. A null image falls back to the app logo link.
                val title: String = holder.adapter.activity.contentInfo.title ?: "　"
                val content: String = Const.simpleText(holder.adapter.activity.contentInfo.desc, 50) ?: "　"
                val image: String = holder.adapter.activity.contentInfo.image ?: Linker.shareAppLogo
                // Any platform other than these three, including null, only closes the dialog.
                // Only QQ also receives the activity's qqShareListener.
                when (platform) {
                    "wechat" -> {
                        //微信
                        ShareHelper.wechat(holder.adapter.activity, url, title, content, image)
                    }
                    "wechat_circle" -> {
                        //微信朋友圈
                        ShareHelper.wechatCircle(holder.adapter.activity, url, title, content, image)
                    }
                    "qq" -> {
                        //QQ
                        ShareHelper.qq(holder.adapter.activity, url, title, content, image, holder.adapter.activity.qqShareListener)
                    }
                }
            }
        }).create().show()
    }
}
