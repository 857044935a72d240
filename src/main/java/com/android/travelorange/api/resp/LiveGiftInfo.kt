/*
 * One class serves both as the response wrapper and as each gift item: the lists and giftObj hold
 * further LiveGiftInfo objects, and extraReal returns data.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class LiveGiftInfo : ApiEntity() {
    lateinit var data: LiveGiftInfo
    var giftCollectList: List<LiveGiftInfo>? = null
    var giftList: List<LiveGiftInfo>? = null
    var giftObj: LiveGiftInfo? = null

    var giftIcon: String? = null
    var giftName: String? = null

    var type = 0// 1:赠送给观众 2：赠送给景区 3：赠送给导游

    /**
     * needMoney is a Float, while totalMoney and totalPrice are kept as strings.
     */
    var needMoney = 0f
    var id = 0
    var sightId: Int = 0
    var typeNum = 0// 礼物类型（1：虚拟礼物 2：红包类型）

    var giftType: Int? = null
    var totalCount: Int? = null
    var totalMoney: String? = null
    var totalPrice: String? = null

    var visitorObj: TouristInfo? = null
    var sightObj: LiveScenicSpotInfo? = null

    var createTime: Long = 0
    override fun extraReal(): Any {
        return data
    }
}
