package com.android.travelorange.db

/** The older name of the signed-in user's data: the same as the guide the API sends. */
typealias PersonInfo = com.android.travelorange.api.resp.GuideInfo
