package com.android.travelorange.business.guide

import android.os.Bundle
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.fromJson

/**
 * A guide's evaluations (the extra guideInfo, JSON of the guide): those of tourists with the extra
 * mode "tourist", otherwise those of travel agencies.
 */
class GuideEvaluateListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide_evaluate_list_activity)

        val gi = fromJson(intent.getStringExtra("guideInfo"), GuideInfo::class.java)
        val tourist = intent.getStringExtra("mode") == "tourist"
        layTitle?.vTitle?.text = if (tourist) "游客评价" else "旅行社评价"
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.layContent, GuideEvaluationFragment().apply {
                arguments = Bundle().apply {
                    putLong("userId", gi.userId)
                    putInt("userType", if (tourist) 1 else 3)
                }
            }).commitNow()
        }
    }
}
