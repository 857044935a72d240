/*
 * Shows the waiting screen after an angel application: one button posts
 * ACTIVITY_ANGEL_INTRO_FINISH and closes, and the other opens AngelIntroActivity and closes.
 */
package com.android.travelorange.business.profile.activity

import android.os.Bundle
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.R
import com.android.travelorange.postEvent
import com.android.travelorange.startActivity

class AngelApplyingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_angel_applying)

        findViewById<TextView>(R.id.applying_go_profile).setOnClickListener{
            // The event is posted before finishing, so listeners of ACTIVITY_ANGEL_INTRO_FINISH
            // receive it as this screen closes.
            it.postEvent(Bus.ACTIVITY_ANGEL_INTRO_FINISH)
            finish()
        }

        findViewById<TextView>(R.id.applying_go_detail).setOnClickListener{
            it.startActivity(AngelIntroActivity::class.java)
            finish()
        }
    }
}
