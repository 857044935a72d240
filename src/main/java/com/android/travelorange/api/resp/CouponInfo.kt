/*
 * Carries a coupon's begin and end times, name and amount, and extraReal returns the nested data
 * instance.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class CouponInfo : ApiEntity() {
    var beginTime: Long? = null
    var endTime: Long? = null
    var couponName: String? = null //优惠券描述
    var discountPrice: String? = null //优惠券金额
    /**
     * Being lateinit, reading it before it is assigned throws.
     */
    lateinit var data: CouponInfo
    override fun extraReal(): Any {
        return data
    }
}
