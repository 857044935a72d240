/*
 * Handles a share tap on the result dialog, but only after the server agrees.
 * questionShareActivityFront must succeed first, and a loading dialog shows while it runs. On
 * success it logs an analytics event for activity types 1 and 2, closes the dialog, asks for the
 * share rewards and hands the platform to ShareRewardObserver.share.
 */
package com.android.travelorange.business.question

import android.app.Dialog
import com.android.travelorange.analyticsOnEvent
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity

/**
 * The share buttons of QaActiveThemeActivity's result dialog: once the server allows sharing
 * (questionShareActivityFront), the dialog closes, the reward is asked for and the activity shared.
 */
class ResultShareCallback(private val activity: QaActiveThemeActivity) : QuestionActiveThemeShareResultDialog.Callback {

    override fun onClick(dialog: Dialog, platform: String) {
        // With no activity info loaded, the tap is ignored and the dialog stays open.
        val qai = activity.qai ?: return
        activity.requester().questionShareActivityFront(qai.id).requestSchedulers().attach(activity)
            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                override fun onSuccess(o: EmptyEntity) {
                    // Any other type logs nothing but still goes on to share.
                    when (qai.type) {
                        1 -> activity.analyticsOnEvent("question_share", arrayOf("share_type"), arrayOf("每日活动"))
                        2 -> activity.analyticsOnEvent("question_share", arrayOf("share_type"), arrayOf("主题活动"))
                    }
                    dialog.dismiss()
                    activity.requestShareRewards()
                    ShareRewardObserver.share(activity, qai, platform)
                }
            }.ui(ReqUi().loadingDialog(activity, "加载中").toast2()))
    }
}
