/*
 * Positive button of the end-confirmation alert; it sends state 4 for the current sight. On
 * success it closes both dialogs, leaves the channel, marks the live as ended (status 4) with a
 * disabled resume button, and stops the speaking timer. It then opens
 * LiveGroupTripSetCurrentActivity and finishes this activity.
 */
package com.android.travelorange.business.live

import android.app.Dialog
import android.content.DialogInterface
import android.widget.ImageView
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.startActivity
import com.android.travelorange.toJson

class SwitchDialogConfirmListener(private val listener: SwitchDialogListener, private val dialog: Dialog): DialogInterface.OnClickListener {

    override fun onClick(d: DialogInterface, which: Int) {
        // 景点ID无效时传空
        val sightId = if (listener.activity.currLiveInfo.sightId!! > 0) {
            listener.activity.currLiveInfo.sightId.toString()
        }else {
            ""
        }
        listener.requester()
                .liveScenicSpotStateChange(listener.activity.liveGroupInfo.groupId
                        , sightId
                        , listener.activity.currLiveInfo.isCustomizeSight!!
                        , 4)
                .requestSchedulers()
                .attach(listener.activity)
                .subscribe(object: SimpleObserver<EmptyEntity, EmptyEntity>(){

                    override fun onSuccess(o: EmptyEntity) {
                        // 关闭切换景点DIALOG 所有弹框
                        dialog.dismiss()
                        // dialog is the pause dialog passed in by SwitchDialogListener, and d is
                        // the alert whose button was pressed, so both are closed.
                        d.dismiss()
                        // 1.离开频道
                        listener.activity.liveChanelLeave()
                        // 2.更新UI
                        listener.activity.liveStatus = 4
                        listener.activity.sendSpecialNotifyLiveStatus()
                        listener.activity.findViewById<TextView>(R.id.vResumeText).text = "已结束"
                        listener.activity.findViewById<ImageView>(R.id.vResume).setImageResource(R.mipmap.live_resume_normal)
                        // Once disabled, vResume stops receiving clicks on this screen.
                        listener.activity.findViewById<ImageView>(R.id.vResume).isEnabled = false
                        // 3.停止直播时长统计器
                        listener.activity.speakingRecordTask?.dispose()
                        // 跳转到设置当前景点页
                        listener.activity.startActivity(LiveGroupTripSetCurrentActivity::class.java, mapOf(
                                "liveGroupInfo" to toJson(listener.activity.liveGroupInfo)
                                , "canFinish" to "true"
                        ))
                        // The next page receives the group as JSON and canFinish set to "true".
                        // Finishing afterwards removes this screen, so Back does not return to it.
                        listener.activity.finish()
                    }
                }.ui(ReqUi().toast2()))
    }
}
