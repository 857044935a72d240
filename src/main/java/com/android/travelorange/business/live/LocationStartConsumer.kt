/*
 * Reacts to a Boolean result. On true, it switches the location label and icon to the sharing
 * state and schedules LocationStartRunnable on a repeating task. On false, it does nothing.
 */
package com.android.travelorange.business.live

import android.widget.ImageView
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.asyncInterval
import io.reactivex.functions.Consumer

class LocationStartConsumer(val activity: LiveRoomGuideActivity1): Consumer<Boolean> {

    override fun accept(it: Boolean) {
        if (it) {
            activity.findViewById<TextView>(R.id.vLocationText).text = "正在共享定位"
            activity.findViewById<ImageView>(R.id.vLocationImage).setImageResource(R.mipmap.live_location_pressed)
            // 定时重启定位任务
            activity.locationTask?.dispose()
            activity.locationTask = asyncInterval(activity, 0, 60, LocationStartRunnable(this))
        }
    }
}
