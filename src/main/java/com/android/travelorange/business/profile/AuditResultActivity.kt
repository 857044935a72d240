/*
 * Reads the status text of the signed-in user only once, in onCreate. With no current user the
 * label stays empty, and it is not refreshed while the screen is open.
 */
package com.android.travelorange.business.profile

import android.os.Bundle
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import kotlinx.android.synthetic.main.audit_result_activity.*

/** The signed-in guide's certification state (under review, certified, ...). */
class AuditResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audit_result_activity)
        vAuditStatus.text = App.get().currentUser?.statusText() ?: ""
    }
}
