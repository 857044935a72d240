/*
 * Loads one WeChat demand by the Long "demandId" extra, 0 when it is absent, and fills the screen
 * with show. DemandDetailActivity also calls show, so both screens use the same layout and the
 * same filling code.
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
import com.android.travelorange.asImageInto
import com.android.travelorange.secondsDayTimeInfo
import kotlinx.android.synthetic.main.demand_detail_activity.*

/** A WeChat demand: extra "demandId" (Long). */
class WxDemandDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.demand_detail_activity)
        requester().demandGetWxDemandInfo(intent.getLongExtra("demandId", 0))
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<DemandInfo.Wrapper, DemandInfo>() {
                override fun onSuccess(o: DemandInfo.Wrapper) = show(this@WxDemandDetailActivity, o.demandList.firstOrNull())
            }.ui(ReqUi().toast2()))
    }

    companion object {
        /** Shows a demand on a detail screen (demand_detail_activity). */
        fun show(screen: BaseActivity, demand: DemandInfo?) {
            // A null demand, as from an empty reply list, leaves every view untouched.
            if (demand == null) return
            // The views are reached through the synthetic properties of demand_detail_activity.
            // show therefore works only on a screen whose content is that layout.
            demand.image.asImageInto(screen.vCover)
            screen.vTitle.text = demand.title
            screen.vStatus.text = demand.appStatus()
            screen.vTime.text = demand.createTime.secondsDayTimeInfo()
            // Unlike the list rows, the counts here carry their labels in the text.
            screen.vSeeCount.text = "浏览 ${demand.seeNum}"
            screen.vCollectionCount.text = "收藏 ${demand.collectionNum}"
        }
    }
}
