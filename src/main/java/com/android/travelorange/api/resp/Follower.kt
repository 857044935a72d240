/*
 * Holds one follower record with its nested visitor and guide objects. The same class also serves
 * as the response wrapper, where data holds a single record and followerList holds a list of them.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class Follower : ApiEntity() {
    /**
     * id : 0
     * orderNo : 0
     * userName : string
     * userId : 0
     * productId : 0
     * tel : string
     * createTime : 0
     * status : 0
     * visitorObj : {"visitorId":0,"linkMan":"string","tel":"string","sex":"string"}
     * guideObj : {"userId":0,"realName":"string","userType":1,"nickName":"string","evaScore":"god","platformId":{},"icon":"string"}
     * check : 0
     * type : 0
     * speechId : 0
     * smsWarn : 0
     */

    var id: Int? = 0
    var orderNo: String? = null
    var userName: String? = null
    var userId: Int? = 0
    var productId: Int? = 0
    var tel: String? = null
    var createTime: Long? = 0
    var status: Int? = 0
    /**
     * Declared lateinit with non-null types, so reading visitorObj or guideObj before they are
     * assigned throws UninitializedPropertyAccessException.
     */
    lateinit var visitorObj: TouristInfo
    lateinit var guideObj: GuideInfo

    var check: Int? = 0
    var type: Int? = 0
    var speechId: Int? = 0
    var smsWarn: Int? = 0

    /**
     * Set on the wrapper instance and returned by extraReal, so calling extraReal before it is
     * assigned throws.
     */
    lateinit var data: Follower

    lateinit var followerList: List<Follower>
    override fun extraReal(): Any {
        return data
    }


}
