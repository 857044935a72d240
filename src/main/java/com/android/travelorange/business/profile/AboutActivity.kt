/*
 * Shows the fixed app name followed by the version name from Const in one text view; the screen
 * does nothing else.
 */
package com.android.travelorange.business.profile

import android.os.Bundle
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R

/** The app's name and version. */
class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_activity)
        findViewById<TextView>(R.id.vVersion).text = "伴个桔子 ${Const.appVersionName}"
    }
}
