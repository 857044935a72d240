package com.android.travelorange.business.profile

import android.app.Dialog
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.toast

/**
 * Sends the withdrawal with the typed pay password (cash type 1 for the balance, 2 for the
 * bonus); on success the user's amounts are queried again.
 */
internal class WithdrawPasswordListener(private val activity: WithdrawActivity, private val amount: Float) : PayPasswordDialog.OnInputCompletedListener {
    override fun onInputCompleted(dialog: Dialog, password: String) {
        dialog.dismiss()
        requester().withdraw(amount, password, if (activity.takeType == "bonus") 2 else 1)
                .requestSchedulers()
                .attach(activity)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(o: EmptyEntity) {
                        activity.toast("提现申请已提交")
                        activity.tryToRefreshUserProperties()
                    }
                }.ui(ReqUi().toast2()))
    }
}
