package com.android.travelorange.db

/** The older name of a banner: the same as the API's. */
typealias BannerInfo = com.android.travelorange.api.resp.BannerInfo
