/*
 * Shows the pay-password screen, whose submit button only opens PhoneVerifyActivity without
 * passing any extras or reading any input.
 */
package com.android.travelorange.business.profile

import android.os.Bundle
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.business.account.PhoneVerifyActivity
import com.android.travelorange.startActivity

class PayPasswordActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_password_activity)

        findViewById<TextView>(R.id.vSubmit).setOnClickListener {
            startActivity(PhoneVerifyActivity::class.java)
        }
    }
}
