/*
 * Applies a successful pause request. It leaves the channel, sets status 3 and notifies through
 * sendSpecialNotifyLiveStatus, puts back the resume button's normal look, stops the speaking
 * timer, posts LIVE_TRIP_REFRESH, and then opens the switch dialog.
 */
package com.android.travelorange.business.live

import android.widget.ImageView
import android.widget.TextView
import com.android.travelorange.Bus
import com.android.travelorange.R
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.postEvent

class LiveLeaveObserver(private val listener: LiveRoomGuideClickListener): SimpleObserver<EmptyEntity, EmptyEntity>() {

    override fun onSuccess(o: EmptyEntity) {
        // 1.离开频道
        listener.activity.liveChanelLeave()

        // 2.更新状态：暂停中
        listener.activity.liveStatus = 3
        listener.activity.sendSpecialNotifyLiveStatus()
        // 3.更新UI
        listener.activity.findViewById<TextView>(R.id.vResumeText).text = "继续讲解"
        listener.activity.findViewById<ImageView>(R.id.vResume).setImageResource(R.mipmap.live_resume_normal)
        // 停止直播时长统计器
        listener.activity.speakingRecordTask?.dispose()

        //4.通知行程刷新
        postEvent(Bus.LIVE_TRIP_REFRESH)

        // 弹切景点Dialog
        listener.activity.showSwitchDialog()
    }
}
