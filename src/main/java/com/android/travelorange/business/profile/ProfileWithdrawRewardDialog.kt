package com.android.travelorange.business.profile

import android.app.Dialog
import android.content.Context
import com.android.travelorange.view.AlertDialog

/**
 * Shown for a withdrawal under the minimum: it is refused, and the button invites friends to earn
 * more (the callback).
 */
class ProfileWithdrawRewardDialog private constructor() {

    interface Callback {
        fun onClick(dialog: Dialog)
    }

    class Builder(private val context: Context) {
        private var listener: Callback? = null

        fun setListener(listener: Callback) = apply { this.listener = listener }

        fun create(): Dialog {
            lateinit var dialog: Dialog
            dialog = AlertDialog.Builder(context)
                    .setMessage("满100元才可提现，邀请好友一起赚奖励吧~")
                    .setPositiveButton("去邀请") { _, _ -> listener?.onClick(dialog) }
                    .setNegativeButton("知道了") { d, _ -> d.dismiss() }
                    .create()
            return dialog
        }
    }
}
