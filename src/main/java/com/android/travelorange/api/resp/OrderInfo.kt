package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class OrderInfo : ApiEntity() {
    lateinit var data: OrderInfo

    /** The page of orders, in the answer's data. */
    var orderList: List<OrderInfo> = emptyList()
    var orderNo: String? = null
    var totalPrice: String? = null
    var createTime: Long = 0

    /** Who bought: 1 visitor, 3 travel agency, 10 the platform. */
    var buyUserType: Int? = null
    var visitorName: String? = null
    var tAName: String? = null
    var guideObj: GuideInfo? = null

    fun guideDisplayName(): String = guideObj?.displayName() ?: ""

    override fun extraReal(): Any = data
}
