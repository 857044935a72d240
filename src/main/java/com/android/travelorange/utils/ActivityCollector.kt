/*
 * Tracks activities through the application's lifecycle callbacks, in an order where the last
 * entry is the one most recently resumed, so obtainTop can return the screen now in front.
 */
package com.android.travelorange.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.android.travelorange.App

/** Keeps the started activities in order, so the top one can be found. */
object ActivityCollector : Application.ActivityLifecycleCallbacks {

    /**
     * Ordered by creation at first; each resume moves its activity to the end, and each destroy
     * removes it.
     */
    private val activities = mutableListOf<Activity>()

    /**
     * Scans from the end, skipping activities that are finishing or that belong to another
     * application object; it returns null if none is left.
     */
    fun obtainTop(): Activity? = activities.lastOrNull { !it.isFinishing && it.application === App.get() }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // the resumed one is the top one
        if (activities.remove(activity)) activities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
