package com.android.travelorange

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.model.LatLng

/**
 * One AMap location client: hands each location it reports to the registered callbacks, and keeps
 * the last good fix in the "location" preferences (lastLatitude, lastLongitude, lastCity), where
 * the screens read it.
 */
class AMapLocationManager private constructor() : AMapLocationListener {

    companion object {
        fun newInstance(): AMapLocationManager = AMapLocationManager()

        /** The city of the last fix; empty before the first one. */
        fun lastCity(): String? = spReadString("location", "lastCity")

        /** The position of the last fix; 0, 0 (isEmpty) before the first one. */
        fun lastLatLng(): LatLng = LatLng(
                spReadString("location", "lastLatitude").toDoubleOrNull() ?: 0.0,
                spReadString("location", "lastLongitude").toDoubleOrNull() ?: 0.0)
    }

    private val client = AMapLocationClient(App.get())
    private val callbacks = arrayListOf<AMapLocationListener>()

    init {
        client.setLocationListener(this)
    }

    fun registerCallback(cb: AMapLocationListener) {
        if (!callbacks.contains(cb)) callbacks.add(cb)
    }

    fun unregisterCallback(cb: AMapLocationListener) {
        callbacks.remove(cb)
    }

    fun resetLocationClientOption(once: Boolean, needAddress: Boolean, intervalMs: Long) {
        client.setLocationOption(AMapLocationClientOption()
                .setOnceLocation(once)
                .setNeedAddress(needAddress)
                .setInterval(intervalMs))
    }

    fun startLocation() = client.startLocation()

    fun stopLocationAndRelease() {
        callbacks.clear()
        client.stopLocation()
        client.onDestroy()
    }

    override fun onLocationChanged(location: AMapLocation?) {
        if (location == null) return
        if (location.errorCode == 0) {
            spWrite("location", "lastLatitude", location.latitude)
            spWrite("location", "lastLongitude", location.longitude)
            if (!location.city.isNullOrEmpty()) spWrite("location", "lastCity", location.city)
        }
        callbacks.toList().forEach { it.onLocationChanged(location) }
    }
}
