/*
 * Describes a special price or discount: its type, time slot, open mode, amount, description,
 * owning activity and delisted state.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class PriceInfo : ApiEntity() {
    var id: String? = null

    /*特价和优惠名称*/
    var name: String? = null

    var priceId: String? = null

    /*特价或优惠类型*/
    var type: String? = null

    /*特价或优惠时间段*/
    var appointment: String? = null

    /*时间段开放方式*/
    var open: String? = null

    /*特价或优惠的价格*/
    var price = 0.0

    /*特价或优惠描述*/
    var remark: String? = null

    /*从属活动id*/
    var activityId: String? = null

    var number = 0

    /*下架状态*/
    var down = 0

    var priceType: String? = null

    var priceName: String? = null

    /*创建时间*/
    var createTime: Long? = null

    lateinit var data: PriceInfo
    override fun extraReal(): Any {
        return data
    }
}
