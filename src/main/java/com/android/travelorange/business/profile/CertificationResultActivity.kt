package com.android.travelorange.business.profile

import android.os.Bundle
import com.android.travelorange.BaseActivity
import com.android.travelorange.R

/** Says that the certification was sent and waits for the audit. */
class CertificationResultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.certification_result_activity)
    }
}
