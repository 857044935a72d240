/*
 * Shows a live group's identification code next to a switch that controls whether the code is
 * open. set fills both views from a LiveGroupInfo and attaches a listener that sends the requested
 * on or off state to the server. The switch and the object's isOpenCode change only in each
 * request's success handler. The passed object is the same instance the activity gives to the QR
 * page, so these updates are visible through it.
 */
package com.android.travelorange.business.live

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.view.SwitchView

import kotlinx.android.synthetic.main.live_group_invitation_num_layout.view.*

class LiveGroupInvitationNumLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.live_group_invitation_num_layout, this)


    }

    fun set(liveGroupInfo: LiveGroupInfo) {
        vCode.text = liveGroupInfo.identificationCode
        // Only the value 1 shows the switch as opened; any other value shows it closed.
        vPermission.isOpened = liveGroupInfo.isOpenCode == 1
        // Each call to set replaces the listener, which captures this particular liveGroupInfo.
        vPermission.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView) {
                // The value 1 asks the server to open the code for this group id, while vPLoading
                // shows progress.
                requester().liveGuideCodeSwitch(liveGroupInfo.groupId, 1)
                        .requestSchedulers()
                        .attach(this@LiveGroupInvitationNumLayout)
                        .subscribe(
                                object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    override fun onSuccess(o: EmptyEntity) {
                                        // The switch is moved and the local flag updated only on
                                        // success, so a failed request leaves both as they were.
                                        view.toggleSwitch(true)
                                        // Writing back to the shared object means a later call to
                                        // set shows the new state.
                                        liveGroupInfo.isOpenCode = 1
                                    }
                                }.ui(ReqUi().loading(vPLoading))
                        )
            }

            override fun toggleToOff(view: SwitchView) {
                // The value 0 asks the server to close the code.
                requester().liveGuideCodeSwitch(liveGroupInfo.groupId, 0)
                        .requestSchedulers()
                        .attach(this@LiveGroupInvitationNumLayout)
                        .subscribe(
                                object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    override fun onSuccess(o: EmptyEntity) {
                                        view.toggleSwitch(false)
                                        liveGroupInfo.isOpenCode = 0
                                    }
                                }.ui(ReqUi().loading(vPLoading))
                        )
            }
        })
    }
}
