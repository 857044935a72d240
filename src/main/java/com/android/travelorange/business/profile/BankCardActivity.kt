/*
 * Shows the user's first bank card, or an empty state when no bound card exists. onCreate queries
 * the card info, and the bank card bind bus event replaces the card and redraws it. refresh reads
 * bci, so it runs only after the query or the event has set that field. Unbinding is handed to
 * BankCardUnbindListener, which receives this activity.
 */
package com.android.travelorange.business.profile

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.anim
import com.android.travelorange.startActivity
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.BankCardInfo

class BankCardActivity : BaseActivity() {

    /**
     * This field is set only from the query result or the bind event, and any read before either
     * of them throws.
     */
    internal lateinit var bci: BankCardInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bank_card_activity)

        findViewById<TextView>(R.id.vCardAdd).setOnClickListener {
            startActivity(BankCardAddActivity::class.java)
        }

        findViewById<TextView>(R.id.vUnbind).setOnClickListener(BankCardUnbindListener(this))

        requestQueryBankCardInfo()
    }

    private fun requestQueryBankCardInfo() {
        requester().queryBankCardInfo()
                .attach(this)
                .requestSchedulers()
                .subscribe(object : SimpleObserver<List<BankCardInfo>, BankCardInfo>() {
                    override fun onSuccess(o: List<BankCardInfo>) {

                        if (o.isEmpty()) findViewById<LinearLayout>(R.id.layEmpty).anim(R.anim.fade_in, 0)
                        else {

                            // Only the first card in the list is shown.
                            bci = o[0]

                            // A card whose isBinding is not 1 is shown the same way as an empty
                            // list.
                            if (bci.isBinding != 1) findViewById<LinearLayout>(R.id.layEmpty).anim(R.anim.fade_in, 0)
                            else refresh()
                        }
                    }
                }.ui(ReqUi().toast2()))
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)

        if (event.act == Bus.WALLET_BANK_CARD_BIND) {

            // For this event, obj must hold a BankCardInfo or the cast throws.
            bci = event.obj as BankCardInfo

            refresh()
        }
    }

    private fun refresh() {
        findViewById<FrameLayout>(R.id.layBankCard).setBackgroundResource(bci.getBackgroundRes())

        findViewById<ImageView>(R.id.vLogo).setImageResource(bci.getIconRes())

        findViewById<TextView>(R.id.vBankName).text = bci.bankName

        findViewById<TextView>(R.id.vCardType).text = bci.cardType

        // The empty layout may already have faded in before a card arrived through the bus, so it
        // is hidden here.
        findViewById<LinearLayout>(R.id.layEmpty).visibility = View.GONE

        if (bci.card_no.isNullOrEmpty()) {
            findViewById<TextView>(R.id.vCardNumber).visibility = View.INVISIBLE

        } else {

            // Only the last four digits are shown, so "123456789" becomes "**** **** **** 6789". A
            // number of four digits or fewer hides the field.
            if (bci.card_no.length > 4) {

                findViewById<TextView>(R.id.vCardNumber).visibility = View.VISIBLE

                findViewById<TextView>(R.id.vCardNumber).text = "**** **** **** ${bci
                        .card_no.substring(bci.card_no.length - 4)}"
            } else
                findViewById<TextView>(R.id.vCardNumber).visibility = View.INVISIBLE
        }

        findViewById<FrameLayout>(R.id.layCard).anim(R.anim.fade_in, 0)
    }
}
