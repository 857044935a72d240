package com.android.travelorange.business.live

import com.android.travelorange.BaseEntity

/** Who sent a room message: also the signalling attribute "info" of each account in a room. */
class LiveAccountInfo : BaseEntity() {
    var userId: Long? = null
    var name: String? = null
    /** 1: a member of the group. */
    var type: Int? = null
}
