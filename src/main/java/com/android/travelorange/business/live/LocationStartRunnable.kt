/*
 * Each run replaces the activity's AMap location manager. The old manager, if any, is unregistered
 * and released. A fresh manager is then created, configured and started with the activity as its
 * callback.
 */
package com.android.travelorange.business.live

import com.amap.api.location.AMapLocationListener
import com.android.travelorange.AMapLocationManager

class LocationStartRunnable(private val consumer: LocationStartConsumer): Runnable {

    override fun run() {
        // 销毁原定位
        val oldLocationManager = consumer.activity.aMapLocationManager
        if (oldLocationManager != null) {
            // The cast requires the activity to implement AMapLocationListener; otherwise it
            // throws ClassCastException.
            oldLocationManager.unregisterCallback(consumer.activity as AMapLocationListener)
            oldLocationManager.stopLocationAndRelease()
        }

        // 重新定位
        val newLocationManager = AMapLocationManager.newInstance()
        newLocationManager.registerCallback(consumer.activity as AMapLocationListener)
        newLocationManager.resetLocationClientOption(true, true, 2000)
        newLocationManager.startLocation()
        consumer.activity.aMapLocationManager = newLocationManager
    }
}
