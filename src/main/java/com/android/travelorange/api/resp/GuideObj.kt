package com.android.travelorange.api.resp

/**
 * Every field is nullable, so a key missing from the response keeps its default.
 */
class GuideObj {
    /**
     * userId : 0
     * realName : string
     * userType : 1
     * nickName : string
     * evaScore : string
     * platformId :
     * icon : string
     */
    var userId: Int? = 0
    var realName: String? = null
    var userType: Int? = 0
    var nickName: String? = null
    var evaScore: String? = null
    var platformId: String? = null
    var icon: String? = null

}
