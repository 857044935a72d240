package com.android.travelorange.business.guide

/** The cities a guide leads tours to, as the profile edit sends them: familiarType 1 anywhere, 2 the cities listed. */
class GuideInfoLocationForUpload {
    var familiarType: Int = 1
    var cityName: MutableList<String> = mutableListOf()
}
