package com.android.travelorange.business.account

import android.os.Bundle
import com.android.travelorange.BaseActivity
import com.android.travelorange.R

/** The login screen. */
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
    }
}
