/*
 * Starts an activity's answering after three local gates: the info is loaded,
 * isRunningActiveTheme() is true and questionNum is positive. It then asks
 * challengerActiveThemeFront. Success opens QuestionActiveActivity with the info as JSON under
 * questionActiveInfo. An error with code 419 shows the share-reward dialog. Any other error toasts
 * sneakerResultMessage, or a no-network text when offline.
 */
package com.android.travelorange.business.question

import android.view.View
import com.android.travelorange.Const
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.UnexpectedCodeException
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.toast2

/**
 * The start of QaActiveThemeActivity: inside the activity's time, with questions configured, the
 * server's check (challengerActiveThemeFront) opens the answering; its code 419 (no chance left)
 * offers the share for a reward instead.
 */
class StartClickListener(private val activity: QaActiveThemeActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val qai = activity.qai ?: return
        if (!activity.isRunningActiveTheme()) return
        if (qai.questionNum <= 0) {
            activity.toast2("此活动题目数量配置有误")
            return
        }
        activity.requester().challengerActiveThemeFront(qai.id).requestSchedulers().attach(activity)
            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                override fun onSuccess(o: EmptyEntity) {
                    activity.startActivity(QuestionActiveActivity::class.java, mapOf("questionActiveInfo" to activity.toJson(qai)))
                }

                override fun onError(e: Throwable) {
                    // super.onError runs first for every error, 419 included.
                    super.onError(e)
                    // The code is carried as the exception's message text, so "419" matches while
                    // null or non-numeric text does not.
                    if (e is UnexpectedCodeException && e.message?.toIntOrNull() == 419) {
                        activity.showShareRewardDialog()
                        return
                    }
                    // The default text is stored only when none is set, and it then stays on the
                    // activity for later errors.
                    if (activity.sneakerResultMessage.isNullOrEmpty()) activity.sneakerResultMessage = "请求遇到了问题，请稍后再试"
                    // When there is no network, the no-network text wins over any stored message.
                    activity.toast2(if (Const.hasNetwork()) activity.sneakerResultMessage!! else "暂无网络环境")
                }
            })
    }
}
