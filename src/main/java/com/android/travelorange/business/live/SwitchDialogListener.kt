/*
 * Handles the actions of a LiveGroupPauseDialog. "resume" closes the dialog and requests state 2,
 * and SwitchDialogResumeObserver applies the result. "finish" opens a confirmation alert whose
 * buttons are SwitchDialogDismissListener and SwitchDialogConfirmListener. Any other action string
 * is ignored.
 */
package com.android.travelorange.business.live

import android.app.Dialog
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.view.AlertDialog3

class SwitchDialogListener(val activity: LiveRoomGuideActivity1): LiveGroupPauseDialog.OnClickListener {

    override fun onClick(dialog: Dialog, action: String) {
        if (action == "resume") {
            // 关闭DIALOG
            dialog.dismiss()
            // 景点ID无效时传空
            val sightId = if (activity.currLiveInfo.sightId!! > 0) {
                activity.currLiveInfo.sightId.toString()
            }else {
                ""
            }
            requester()
                    .liveScenicSpotStateChange(activity.liveGroupInfo.groupId
                            , sightId
                            , activity.currLiveInfo.isCustomizeSight!!
                            , 2)
                    .requestSchedulers()
                    .attach(activity)
                    .subscribe(SwitchDialogResumeObserver(this@SwitchDialogListener).ui(ReqUi().toast2()))
        }
        else if (action == "finish") {
            AlertDialog3.Builder(activity)
                    .setTitle("确认结束该景区的讲解")
                    .setMessage("如果你需要在该景区继续讲解，请在需要继续讲解时选择继续直播。")
                    .setNegativeButton("暂时不", SwitchDialogDismissListener)
                    .setPositiveButton("确认结束", SwitchDialogConfirmListener(this@SwitchDialogListener, dialog))
                    .create().show()
        }
    }
}
