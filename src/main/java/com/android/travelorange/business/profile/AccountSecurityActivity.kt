/*
 * Fills the phone row with the current user's platformId and opens PasswordSetActivity when the
 * password row is tapped. The user is read only once, in onCreate.
 */
package com.android.travelorange.business.profile

import android.os.Bundle
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.business.account.PasswordSetActivity
import com.android.travelorange.currUser
import com.android.travelorange.startActivity

/** The account's phone, and the way to change the login password. */
class AccountSecurityActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_security_activity)
        // The platformId is what this screen shows as the phone number.
        findViewById<TextView>(R.id.vPhoneNumber).text = currUser().platformId
        findViewById<TextView>(R.id.vPassword).setOnClickListener { startActivity(PasswordSetActivity::class.java) }
    }
}
