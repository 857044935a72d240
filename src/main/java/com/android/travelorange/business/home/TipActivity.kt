/*
 * Shows a fixed tip screen. Each subclass passes the string resources for its title and text, and
 * onCreate puts them in the title bar and the text view.
 */
package com.android.travelorange.business.home

import android.os.Bundle
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import kotlinx.android.synthetic.main.tip_activity.*

/** A newcomer's tip page (from HomeNewcomerTipDialog): a title and its text. */
abstract class TipActivity(private val titleRes: Int, private val textRes: Int) : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tip_activity)
        layTitle?.title(getString(titleRes))
        // textRes is a string resource id, so setText(Int) loads the text from resources.
        vText.setText(textRes)
    }
}

class TipWxDemandActivity : TipActivity(R.string.tip_wx_demand_title, R.string.tip_wx_demand)

class TipGuideInfoActivity : TipActivity(R.string.tip_guide_info_title, R.string.tip_guide_info)

class TipAuditActivity : TipActivity(R.string.tip_audit_title, R.string.tip_audit)

class TipGuideArrangeActivity : TipActivity(R.string.tip_guide_arrange_title, R.string.tip_guide_arrange)
