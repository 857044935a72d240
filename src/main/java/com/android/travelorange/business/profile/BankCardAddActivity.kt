/*
 * Checks the four fields, sends them to bind the card, then asks the server for the bound cards
 * and posts the first one on the bus before closing. The two requests are chained, so the second
 * starts only when the first succeeds. A failure in either request is shown through
 * ReqUi().toast2() and the screen stays open.
 */
package com.android.travelorange.business.profile

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.BankCardInfo
import com.android.travelorange.api.resp.BankCardInfoResp
import com.android.travelorange.postEvent
import com.android.travelorange.toast

/** Binds a bank card (holder's name, ID number, card number, phone); the bound card is posted. */
class BankCardAddActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bank_card_add_activity)
        findViewById<TextView>(R.id.vSubmit).setOnClickListener { requestBind() }
    }

    /**
     * Trimmed text of one input, so a field holding only spaces counts as empty.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    private fun requestBind() {
        // Any blank field stops here with a single toast, and nothing is sent.
        if (listOf(R.id.vRealName, R.id.vIdCardNumber, R.id.vCardNumber, R.id.vPhone).any { text(it).isEmpty() }) {
            toast("请填写完整的银行卡信息")
            return
        }
        // The arguments follow the parameter order of bindBankCard (card number, phone, name, ID
        // number), not the order of the form.
        requester().bindBankCard(text(R.id.vCardNumber), text(R.id.vPhone), text(R.id.vRealName), text(R.id.vIdCardNumber))
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<BankCardInfoResp, BankCardInfoResp>() {
                    override fun onSuccess(o: BankCardInfoResp) {
                        // the bound card as the server keeps it
                        requester().queryBankCardInfo().requestSchedulers().attach(this@BankCardAddActivity)
                                .subscribe(object : SimpleObserver<List<BankCardInfo>, BankCardInfo>() {
                                    override fun onSuccess(o: List<BankCardInfo>) {
                                        // With an empty reply no event is posted, but the screen
                                        // still closes.
                                        o.firstOrNull()?.let { postEvent(Bus.WALLET_BANK_CARD_BIND, it) }
                                        finish()
                                    }
                                }.ui(ReqUi().toast2()))
                    }
                }.ui(ReqUi().toast2()))
    }
}
