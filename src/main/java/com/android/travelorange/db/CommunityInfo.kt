package com.android.travelorange.db

/** A community as kept in the local database (CommunityInfoDao): the same as the API's. */
typealias CommunityInfo = com.android.travelorange.api.resp.CommunityInfo
