/*
 * Shows a withdrawal form for one bank card, with the card, the limit and the withdrawal type read
 * from intent extras in onCreate. onCreate fills the title, card and limit views and wires the
 * buttons. requestWithdraw then checks the typed amount against the limit and a minimum of 100
 * before asking for a pay password. The submit button turns itself off on each tap. Every early
 * return in requestWithdraw, and the password dialog's dismissal, turns it back on, so only one
 * withdrawal flow is open at a time.
 */
package com.android.travelorange.business.profile

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.resp.BankCardInfo
import com.android.travelorange.asyncTask
import com.android.travelorange.business.account.GuideController
import com.android.travelorange.currUser
import com.android.travelorange.fromJson
import com.android.travelorange.hideSoftKeyboard
import com.android.travelorange.showSoftKeyboard
import com.android.travelorange.startActivity
import com.android.travelorange.toast

class WithdrawActivity : BaseActivity() {
    /**
     * Decoded from the required "bankCardInfo" JSON extra; the !! throws if that extra is missing.
     */
    private lateinit var bci: BankCardInfo
    private var maxTakeOut: Float = 0f
    lateinit var takeType : String

    // Maximum amount as text, without a trailing ".0" / ".00"
    private fun maxTakeOut(): String {
        // Float.toString of 250f gives "250.0", which the ".0" branch trims to "250"; a value such
        // as 12.5 is returned unchanged.
        var value = maxTakeOut.toString()
        if (value.endsWith(".00")) {
            value = value.substring(0, value.length - 3)
        } else if (value.endsWith(".0")) {
            value = value.substring(0, value.length - 2)
        }
        return value
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.withdraw_activity)
        bci = fromJson(intent.getStringExtra("bankCardInfo")!!, BankCardInfo::class.java)
        // A missing or empty "maxTakeOut" extra gives a limit of 0, so any positive amount is
        // later refused as too large; a non-numeric value makes toFloat throw here.
        maxTakeOut = if (intent.getStringExtra("maxTakeOut").isNullOrEmpty()) {
            0f
        } else {
            intent.getStringExtra("maxTakeOut").toFloat()
        }
        takeType = intent.getStringExtra("takeType")
        // Any type other than "balance" or "bonus", including a missing one, gets the generic
        // title; nothing is set when layTitle is null.
        when(takeType) {
            "balance" -> layTitle?.title("余额提现")
            "bonus" -> layTitle?.title("奖励金提现")
            else -> layTitle?.title("提现")
        }

        findViewById<ImageView>(R.id.vIcon).setImageResource(bci.getIconRes())
        // Shows the bank name with the last four card digits; substring throws if card_no has
        // fewer than four characters.
        findViewById<TextView>(R.id.vBankInfo).text = "${bci.bankName} (${bci.card_no.substring(bci.card_no.length - 4)})"
        findViewById<TextView>(R.id.vInputTip).text = "可提余额" + maxTakeOut() + "元"
        findViewById<TextView>(R.id.vAll).setOnClickListener {
            // Fills in the trimmed limit text and moves the cursor to its end.
            findViewById<EditText>(R.id.vInput).setText(maxTakeOut())
            findViewById<EditText>(R.id.vInput).setSelection(findViewById<EditText>(R.id.vInput).text.length)
        }
        findViewById<TextView>(R.id.vSubmit).setOnClickListener {
            findViewById<TextView>(R.id.vSubmit).isEnabled = false
            requestWithdraw()
        }
        findViewById<EditText>(R.id.vInput).apply {
            requestFocus()
            showSoftKeyboard(this@WithdrawActivity)
            // Input is capped at 10 characters on top of numberInputFilter.
            filters = arrayOf(numberInputFilter, InputFilter.LengthFilter(10))
        }
    }

    private fun requestWithdraw() {
        hideSoftKeyboard(this)
        val inputValue = findViewById<EditText>(R.id.vInput).text.toString()
        // Each rejected input re-enables submit before returning, because the click handler
        // disabled it.
        if (inputValue.isEmpty()) {
            toast("请输入提现金额")
            findViewById<TextView>(R.id.vSubmit).isEnabled = true
            return
        }
        val withdrawValue: Float
        try {
            withdrawValue = inputValue.toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
            toast("请输入有效的提现金额")
            findViewById<TextView>(R.id.vSubmit).isEnabled = true
            return
        }
        val maxValue = maxTakeOut!!
        // With a limit of 250, typing 300 is refused here, while 250 passes.
        if (withdrawValue > maxValue) {
            toast("余额不足")
            findViewById<TextView>(R.id.vSubmit).isEnabled = true
            return
        }
        // Amounts under 100, such as 50, never reach the password step; a dialog is shown instead,
        // and its button leads to the invite guide.
        if(withdrawValue < 100) {
            val dialog = ProfileWithdrawRewardDialog.Builder(this).setListener(object : ProfileWithdrawRewardDialog.Callback {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    // When no user is logged in, tapping the dialog button only dismisses it.
                    val user = App.get().currentUser ?: return
                    this@WithdrawActivity.startActivity(InviteGuideActivity::class.java, mapOf("code" to user.myInvitationCode!!))
                }
            }).create()
            dialog.show()
            findViewById<TextView>(R.id.vSubmit).isEnabled = true
            return
        }
        // The listener receives this activity and the parsed amount, and submit is re-enabled on
        // any dismissal, whether or not a password was entered.
        PayPasswordDialog.Builder(this)
                .setOnInputCompletedListener(WithdrawPasswordListener(this, withdrawValue))
                .create().apply {
                    setOnDismissListener {
                        this@WithdrawActivity.findViewById<TextView>(R.id.vSubmit).isEnabled = true
                    }
                }.show()
    }

    fun tryToRefreshUserProperties() {
        // The current-user check runs inside the delayed task, so a logout before it runs makes
        // the task do nothing.
        asyncTask(this, Runnable {
            if (App.get().currentUser == null) {
                return@Runnable
            }
            GuideController(this).queryGuideInfo(currUser(this).userId
                    , UserInfoObserver())
        }, 100)
    }
}
