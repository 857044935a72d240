package com.android.travelorange.business.profile

import android.view.View
import com.android.travelorange.App
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.toast

/**
 * The withdraw row of the wallet: a bound bank card and a pay password come first; then the
 * withdraw screen opens with the card, the balance as the most that can be taken, and "balance".
 */
internal class WithdrawClickListener(private val activity: BalanceActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Both answers must be known before the row acts.
        val hasCard = activity.hasBindBankCard ?: return
        val hasPassword = activity.hasPayPassword ?: return
        when {
            !hasCard -> {
                activity.toast("请先绑定银行卡")
                activity.startActivity(BankCardAddActivity::class.java)
            }
            !hasPassword -> {
                activity.toast("请先设置支付密码")
                activity.startActivity(PayPasswordSetActivity::class.java, mapOf("action" to "setPayPassword"))
            }
            else -> activity.startActivity(WithdrawActivity::class.java, mapOf(
                    "bankCardInfo" to activity.toJson(activity.bci),
                    "maxTakeOut" to (App.get().currentUser?.balance ?: "0"),
                    "takeType" to "balance"))
        }
    }
}
