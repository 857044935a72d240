/*
 * Click handler that opens the scenic spot editor for a live group trip, reaching the activity's
 * liveGroupInfo through the view holder's adapter.
 */
package com.android.travelorange.business.live

import android.view.View
import android.widget.TextView

import com.android.travelorange.RequestCode
import com.android.travelorange.startActivityForResult
import com.android.travelorange.toJson

class LiveGroupTripScenicSpotAddClickListener(private val view: TextView, private val holder: LiveGroupTripManageActivity.LiveGroupTripScenicSpotAddAdapter.ViewHolder): View.OnClickListener {

    override fun onClick(v: View?) {
        // The editor is started for result with SCENIC_SPOT_EDIT, an empty location, the action
        // groupTrip and the live group as JSON.
        view.startActivityForResult(LiveGroupScenicSpotDetailEditActivity::class.java, RequestCode.SCENIC_SPOT_EDIT, arrayOf("location", "action", "liveGroupInfo"),
                arrayOf("", "groupTrip", view.toJson(holder.adapter.activity.liveGroupInfo)))
    }
}
