/*
 * Unbinding is split over three chained objects, and each one holds the one before it in outer.
 * The button's listener opens a confirm dialog. The positive button sends the unbind request for
 * the card held by the BankCardActivity. The result observer then announces the unbind and posts a
 * runnable that shows the empty view. Cancel only closes the dialog.
 */
package com.android.travelorange.business.profile

import android.content.DialogInterface
import android.view.View
import com.android.travelorange.App
import com.android.travelorange.Bus
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.postEvent
import com.android.travelorange.view.AlertDialog

/** The unbind button of the bank card screen: asks to confirm first. */
internal class BankCardUnbindListener(val outer: BankCardActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        AlertDialog.Builder(outer)
                .setMessage("确定解除绑定该银行卡吗？")
                .setPositiveButton("解绑", BankCardUnbindConfirmListener(this))
                .setNegativeButton("取消", DialogInterface.OnClickListener { d, _ -> d.dismiss() })
                .create().show()
    }
}

/** Confirmed: unbinds the shown card. */
internal class BankCardUnbindConfirmListener(val outer: BankCardUnbindListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The dialog is closed before the request, so a failure is reported only by the toast.
        dialog.dismiss()
        // outer.outer reaches the screen, so the card sent is the one it holds when the user
        // confirms.
        requester().unbindBankCard(outer.outer.bci.card_no)
                .requestSchedulers()
                .attach(outer.outer)
                .subscribe(BankCardUnbindResultObserver(this).ui(ReqUi().toast2()))
    }
}

/** Unbound: the wallet forgets the card and the screen shows its empty view. */
internal class BankCardUnbindResultObserver(val outer: BankCardUnbindConfirmListener) : SimpleObserver<EmptyEntity, EmptyEntity>() {
    override fun onSuccess(o: EmptyEntity) {
        // The bus event goes out first; the switch to the empty view runs later, from a runnable
        // posted on App.mDispatcher.
        postEvent(Bus.WALLET_BANK_CARD_UNBIND)
        App.mDispatcher.post(BankCardEmptyRunnable(this))
    }
}
