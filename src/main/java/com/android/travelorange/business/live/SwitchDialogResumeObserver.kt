/*
 * Applies a successful resume from the pause dialog. It joins the channel, sets status 2 and
 * notifies, restores the speaking look of the resume button, starts a repeating task that counts
 * speakingTime, and posts LIVE_TRIP_REFRESH. Unlike LiveJoinObserver, it does not check isActive()
 * first.
 */
package com.android.travelorange.business.live

import android.widget.ImageView
import android.widget.TextView
import com.android.travelorange.Bus
import com.android.travelorange.R
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.asyncInterval
import com.android.travelorange.postEvent

class SwitchDialogResumeObserver(private val listener: SwitchDialogListener): SimpleObserver<EmptyEntity, EmptyEntity>() {
    override fun onSuccess(o: EmptyEntity) {
        // 1.加入直播频道
        listener.activity.liveChannelJoin()
        // 2.更新UI
        listener.activity.liveStatus = 2
        listener.activity.sendSpecialNotifyLiveStatus()
        listener.activity.findViewById<TextView>(R.id.vResumeText).text = "正在讲解"
        listener.activity.findViewById<ImageView>(R.id.vResume).setImageResource(R.mipmap.live_resume_pressed)
        // 3.启动直播时长统计器
        listener.activity.speakingRecordTask = asyncInterval(listener.activity, 1, 1, Runnable {
            listener.activity.speakingTime++
            listener.activity.notifyUIRecordTimeInfoChanged()
        })
        //4.通知行程刷新
        postEvent(Bus.LIVE_TRIP_REFRESH)
    }
}
