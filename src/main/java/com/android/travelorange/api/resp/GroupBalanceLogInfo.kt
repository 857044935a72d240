/*
 * Describes one balance log entry. On the wrapper instance, data holds another instance whose
 * profitList is the list of entries.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/**
 *createTime : 0
 *giftObj : string
 *typeNum : 0
 *obtainPrice : 0
 *orderType : 0
 */

class GroupBalanceLogInfo : ApiEntity() {
    lateinit var profitList: List<GroupBalanceLogInfo>

    var createTime: Long = 0
    var orderType: Int? = null
    var totalPrice: String? = null
    var obtainPrice: String? = null
    var typeNum: Int? = null

    var visitorObj: TouristInfo? = null

    var giftObj: LiveGiftInfo? = null

    /**
     * Reaches through data to its profitList, so both lateinit fields must be set or the call
     * throws.
     */
    override fun extraReal(): Any {
        return data.profitList
    }

    lateinit var data: GroupBalanceLogInfo
}
