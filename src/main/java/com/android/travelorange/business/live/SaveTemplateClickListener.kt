/*
 * Guards saving a trip template: the manage activity must list at least one scenic spot, then an
 * input dialog asks for a name and passes a non-empty one to the activity's save request.
 */
package com.android.travelorange.business.live

import android.view.View

import com.android.travelorange.toast
import com.android.travelorange.view.AlertInputDialog3

class SaveTemplateClickListener(private val activity: LiveGroupTripManageActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        // With no spots listed, the dialog is never shown.
        if (activity.liveGroupTripScenicSpotItemAdapter.dataList.isEmpty()) {
            activity.toast("请先添加行程中的景区")
            return
        }

        AlertInputDialog3.Builder(activity)
                .setTitle("行程模板命名")
                .setMessage("为你的行程安排起个名字，如xx三日游")
                .setPositiveButton("确定", AlertInputDialog3.OnInputConfirmListener {
                    dialog, input ->

                    if (input.isNullOrEmpty()) {
                        activity.toast("请填写模板名称")
                    } else {
                        // Empty input keeps the dialog open for another try; it closes only once a
                        // name is accepted.
                        dialog.dismiss()
                        activity.requestSaveTripTemplate(input)
                    }
                }).create().show()
    }
}
