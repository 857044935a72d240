/*
 * Shows the wallet screen: the balance stored on the current user, plus entries to withdraw, view
 * logs, manage the bank card, set or change the pay password and read the balance rules. On
 * creation it fires two requests that fill hasPayPassword, hasBindBankCard and bci. Until they
 * answer, those fields stay null, and the pay password entry treats null as "do nothing". Bus
 * events from other screens then keep the fields and the balance text in step without new
 * requests.
 */
package com.android.travelorange.business.profile

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Linker
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.BankCardInfo
import com.android.travelorange.api.resp.HasPayPasswordInfo
import com.android.travelorange.business.WebActivity
import com.android.travelorange.currUser
import com.android.travelorange.postEvent
import com.android.travelorange.startActivity

class BalanceActivity : BaseActivity() {
    /**
     * Null until requestHasPayPassword answers; the WALLET_PAY_PASSWORD_SET event also sets it to
     * true.
     */
    var hasPayPassword: Boolean? = null
    /**
     * Null until the card query answers. True only when the first returned card has isBinding ==
     * 1, or after a bind event.
     */
    var hasBindBankCard: Boolean? = null
    var bci: BankCardInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setAnalyticsPageName("我的钱包")

        super.onCreate(savedInstanceState)

        setContentView(R.layout.balance_activity)

        findViewById<LinearLayout>(R.id.layWithdraw).setOnClickListener(WithdrawClickListener(this))

        findViewById<LinearLayout>(R.id.layWithdrawLog).setOnClickListener {
            startActivity(BalanceLogActivity::class.java)
        }

        findViewById<LinearLayout>(R.id.layBankCard).setOnClickListener {
            startActivity(BankCardActivity::class.java)
        }

        findViewById<LinearLayout>(R.id.layPayPassword).setOnClickListener {
            // While the request is pending, hasPayPassword is null and a tap does nothing.
            hasPayPassword?.apply {
                if (this) {
                    startActivity(PayPasswordActivity::class.java)
                } else {
                    startActivity(PayPasswordSetActivity::class.java, mapOf("action" to "setPayPassword"))
                }
            }
        }

        findViewById<LinearLayout>(R.id.layBalanceTip).setOnClickListener {
            startActivity(WebActivity::class.java, mapOf(
                    "title" to "余额须知",
                    "url" to Linker.ruleBalance,
                    "share" to (false).toString()
            ))
        }

        findViewById<ImageView>(R.id.vBalanceRefresh).setOnClickListener {
            // This only asks for a refresh; the balance text is rewritten when
            // PERSON_PROPERTIES_REFRESH comes back through handleBusEventImpl.
            postEvent(Bus.PUSH_REFRESH_PERSON_INFO)
        }

        // The !! throws if no current user is set when the screen opens.
        findViewById<TextView>(R.id.vBalance).text = App.get().currentUser!!.balance

        requestHasPayPassword()

        requestHasBankCardInfo()
    }

    private fun requestHasPayPassword() = requester().hasPayPassword().requestSchedulers().attach(this@BalanceActivity).subscribe(object : SimpleObserver<HasPayPasswordInfo, HasPayPasswordInfo>() {
        override fun onSuccess(o: HasPayPasswordInfo) {

            // Any value other than 1 counts as no password.
            hasPayPassword = o.isPayPassword == 1
        }
    })

    private fun requestHasBankCardInfo() = requester().queryBankCardInfo().attach(this@BalanceActivity).requestSchedulers().subscribe(object : SimpleObserver<List<BankCardInfo>, BankCardInfo>() {
        override fun onSuccess(o: List<BankCardInfo>) {
            // Worked cases: an empty list leaves bci untouched and ends with false; a list whose
            // first card has isBinding 0 keeps that card in bci but also ends with hasBindBankCard
            // false.
            hasBindBankCard = o.isNotEmpty()

            hasBindBankCard?.apply {
                if (this) {
                    bci = o.get(0)
                }
            }

            if (bci?.isBinding == 1) {

            } else {
                hasBindBankCard = false
            }
        }
    }.ui(ReqUi().toast2()))

    override fun handleBusEventImpl(event: BusEvent) = super.handleBusEventImpl(event).let {
        when(event.act) {
            Bus.WALLET_BANK_CARD_BIND -> {
                hasBindBankCard = true

                // The cast throws if the event carries anything but a BankCardInfo.
                bci = event.obj as BankCardInfo
            }
            Bus.WALLET_BANK_CARD_UNBIND -> {
                hasBindBankCard = false

                bci = null
            }
            Bus.WALLET_PAY_PASSWORD_SET -> {
                hasPayPassword = true
            }
            Bus.PERSON_PROPERTIES_REFRESH -> {
                findViewById<TextView>(R.id.vBalance).text = currUser().balance
            }
        }
    }
}
