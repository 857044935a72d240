/*
 * Entry for a live group member, also used as the response wrapper; extraReal returns data, and
 * memberObj holds another member.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class LiveMemberInfo : ApiEntity() {
    lateinit var data: LiveMemberInfo

    var type : Int? = null  //成员类型
    //     1：景区  2.导游   3.游客
    var joinType = 0 //0：用户 1：二维码

    var payMoney: String? = null
    var groupId: String? = null

    var createTime: Long = 0

    var sightId = 0
    var userObj: TouristInfo? = null
    /**
     * memberObj is lateinit and throws if read before it is set.
     */
    lateinit var memberObj: LiveMemberInfo

    var isExit: String? = null

    var listenTime :  Long = 0 // 收听时间
    override fun extraReal(): Any {
        return data
    }
}
