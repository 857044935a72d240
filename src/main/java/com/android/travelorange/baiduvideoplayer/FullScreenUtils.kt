/*
 * Each method sets the activity's whole decor view visibility flags at once, so any flag set
 * earlier is replaced, not added to.
 */
package com.android.travelorange.baiduvideoplayer

import android.app.Activity
import android.view.View

/** Shows and hides the system bars around a video. */
object FullScreenUtils {

    fun showHideBar(activity: Activity) {
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    fun hideHideBar(activity: Activity) {
        // Hides both the status and navigation bars; with immersive sticky, a swipe from the edge
        // shows them only for a moment, and they hide again without a call.
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
