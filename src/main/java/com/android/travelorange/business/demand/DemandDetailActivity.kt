/*
 * Loads one demand by the String id in the extras and fills the screen through
 * WxDemandDetailActivity.show. That call shares the layout and the filling code with the WeChat
 * detail screen.
 */
package com.android.travelorange.business.demand

import android.os.Bundle
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.DemandInfo

/** A demand: extras "demandInfoId" (the id as a String) and "mode" (where it was opened from). */
class DemandDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.demand_detail_activity)
        // A missing or non-numeric "demandInfoId" becomes 0, and the query is still sent with that
        // id.
        requester().queryDemandInfo(intent.getStringExtra("demandInfoId")?.toLongOrNull() ?: 0)
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<DemandInfo.Wrapper, DemandInfo>() {
                // Only the first demand of the reply is shown. An empty list gives null, and show
                // then leaves the screen as the layout draws it.
                override fun onSuccess(o: DemandInfo.Wrapper) = WxDemandDetailActivity.show(this@DemandDetailActivity, o.demandList.firstOrNull())
            }.ui(ReqUi().toast2()))
    }
}
