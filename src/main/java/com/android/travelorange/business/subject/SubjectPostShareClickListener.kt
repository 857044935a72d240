/*
 * Opens the share dialog for the current post. When a platform is picked, it closes the dialog and
 * passes a link, title, description and image to the matching ShareHelper method. The link comes
 * from Linker.communityPost with the post id and the description from the activity's shareDesc.
 * The image is the author's icon.
 */
package com.android.travelorange.business.subject

import android.app.Dialog
import android.view.View
import com.android.travelorange.Linker
import com.android.travelorange.utils.ShareHelper
import com.android.travelorange.view.ShareDialog

class SubjectPostShareClickListener(private val holder: SubjectPostActivity.SubjectPostMenuAdapter.ViewHolder) :
    View.OnClickListener {
    override fun onClick(v: View) {
        ShareDialog.Builder(holder.adapter.activity)
            .disableQQ()
            .setCallback(object : ShareDialog.Callback {
                // Fields are read at tap time. A missing contentInfo still shares, with a null id
                // passed to Linker.communityPost.
                override fun onClick(dialog: Dialog, platform: String?) {
                    dialog.dismiss()
                    val contentInfo = holder.adapter.activity.contentInfo
                    val url = Linker.communityPost(contentInfo?.id)
                    // A missing title falls back to a single full-width space rather than an empty
                    // string.
                    val title: String = contentInfo?.title ?: "　"
                    val content: String = holder.adapter.activity.shareDesc ?: ""
                    // The image falls back to Linker.shareAppLogo when the post, its author or the
                    // icon is null.
                    val image: String = contentInfo?.userObj?.icon ?: Linker.shareAppLogo
                    // Platform strings must match exactly; null or any other value only dismisses
                    // the dialog.
                    when (platform) {
                        "wechat" -> {
                            ShareHelper.wechat(
                                holder.adapter.activity,
                                url,
                                title,
                                content,
                                image
                            )
                        }
                        "qq" -> {
                            // Only the QQ path passes the activity's qqShareListener to receive
                            // the share result.
                            ShareHelper.qq(
                                holder.adapter.activity,
                                url,
                                title,
                                content,
                                image,
                                holder.adapter.activity.qqShareListener
                            )
                        }
                        "wechat_circle" -> {
                            ShareHelper.wechatCircle(
                                holder.adapter.activity,
                                url,
                                title,
                                content,
                                image
                            )
                        }
                    }
                }
            })
            .create()
            .show()
    }
}
