/*
 * Lets the guide choose which spot of a group's trip to explain next. The trip is loaded once in
 * onCreate and shown with the row adapter of the trip-management screen. Tapping a spot that is
 * not finished stores it in liveGroupInfo.liveInfoObj, opens the guide room with the whole group
 * as JSON, and closes this screen. The end-group button shows only when the caller passes
 * "canFinish" as "true", and EndLiveGroupTripObserver handles its answer.
 */
package com.android.travelorange.business.live

import android.os.Bundle
import android.view.View
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.LiveScenicSpotLiveInfo
import com.android.travelorange.fromJson
import com.android.travelorange.initialAdapter
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.toast
import kotlinx.android.synthetic.main.live_group_trip_set_current_activity.*

/**
 * 设置当前讲解景区: the guide picks the spot of the trip to explain next, and the room opens with
 * it. After a spot was finished ("canFinish" "true") the whole group can be ended here too.
 * Extras: "liveGroupInfo" (JSON), "canFinish".
 */
class LiveGroupTripSetCurrentActivity : BaseActivity() {

    lateinit var liveGroupInfo: LiveGroupInfo

    private val tripAdapter = LiveGroupTripManageActivity.LiveGroupTripScenicSpotItemAdapter { lssi ->
        if (lssi.status == 4) {
            toast("该景区讲解已结束")
        } else {
            // Changes the object itself, so the JSON passed to the room carries the chosen spot.
            liveGroupInfo.liveInfoObj = lssi
            startActivity(LiveRoomGuideActivity1::class.java, mapOf("liveGroupInfo" to toJson(liveGroupInfo)))
            // Finishing after the start means Back from the room does not return here.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_trip_set_current_activity)
        liveGroupInfo = fromJson(intent.getStringExtra("liveGroupInfo"), LiveGroupInfo::class.java)
        vRecycler.initialAdapter(listOf(tripAdapter))
        // Any other value, or a missing extra, hides the button.
        vSubmit.visibility = if ("true" == intent.getStringExtra("canFinish")) View.VISIBLE else View.GONE
        vSubmit.setOnClickListener {
            requester().liveGroupFinish(liveGroupInfo.groupId)
                    .requestSchedulers()
                    .attach(this)
                    .subscribe(EndLiveGroupTripObserver().ui(ReqUi().loadingDialog(this, "处理中")))
        }
        // The trip is fetched only here, so the list shows the state at the moment the screen
        // opened.
        requester().liveGroupTripList(liveGroupInfo.groupId)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<LiveScenicSpotLiveInfo, LiveScenicSpotLiveInfo>() {
                    override fun onSuccess(o: LiveScenicSpotLiveInfo) {
                        tripAdapter.set(o.liveInfoList)
                    }
                }.ui(ReqUi().toast2()))
    }
}
