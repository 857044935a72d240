package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity

/** A place a guide leads tours to. */
class LocationInfo : BaseEntity() {
    var cityName: String? = null
}
