package com.android.travelorange.business.question

import android.app.Dialog
import com.android.travelorange.Linker
import com.android.travelorange.analyticsOnEvent
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.QuestionActiveInfo
import com.android.travelorange.utils.ShareHelper

/**
 * When the server allows sharing the activity (questionShareActivityFront), offers the share
 * sheet; a platform tapped asks for the share's reward and shares the activity's page there.
 */
class ShareRewardObserver(private val qai: QuestionActiveInfo, private val activity: QaActiveThemeActivity) : SimpleObserver<EmptyEntity, EmptyEntity>() {

    override fun onSuccess(o: EmptyEntity) {
        QuestionActiveThemeShareDialog.Builder(activity).setListener(object : QuestionActiveThemeShareDialog.Callback {
            override fun onClick(dialog: Dialog, platform: String) {
                when (qai.type) {
                    1 -> activity.analyticsOnEvent("question_share", arrayOf("share_type"), arrayOf("每日活动"))
                    2 -> activity.analyticsOnEvent("question_share", arrayOf("share_type"), arrayOf("主题活动"))
                }
                activity.requestShareRewards()
                dialog.dismiss()
                share(activity, qai, platform)
            }
        }).create().show()
    }

    companion object {
        /** Shares the activity's page to WeChat ("wechat") or its moments ("wechat_circle"). */
        fun share(activity: QaActiveThemeActivity, qai: QuestionActiveInfo, platform: String) {
            val url = Linker.shareQuestionActiveTheme(qai.id)
            val logo = qai.image ?: Linker.shareAppLogo
            when (platform) {
                "wechat" -> ShareHelper.wechat(activity, url, qai.name ?: "", qai.desc ?: "", logo)
                "wechat_circle" -> ShareHelper.wechatCircle(activity, url, qai.name ?: "", qai.desc ?: "", logo)
            }
        }
    }
}
