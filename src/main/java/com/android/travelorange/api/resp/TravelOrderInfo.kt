/*
 * Describes one travel order, and the same type doubles as a response wrapper. orderList, orderObj
 * and data nest further orders, while travelList and operatorList attach itinerary entries and
 * operator records. Every non-lateinit field is nullable and starts as null.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class TravelOrderInfo : ApiEntity() {
    /**
     * Like the other lateinit fields, this must be assigned before it is read, or access throws.
     */
    lateinit var orderList: ArrayList<TravelOrderInfo>
    lateinit var orderObj: TravelOrderInfo
    lateinit var data: TravelOrderInfo
    var id: String? = null
    var orderNo: String? = null
    var userId: String? = null
    var status: Int? = null
    var isCheck: String? = null
    var price: String? = null
    var couponObj: CouponInfo? = null
    var couponMoney: String? = null
    var startTime: Long? = null
    var endTime: Long? = null
    var userType: String? = null
    var guideId: String? = null
    var evaInfo: EvaInfo? = null
    var guideObj: GuideInfo? = null
    var cityId: String? = null
    var cityName: String? = null
    var languageName: String? = null
    var demandId: String? = null
    var createTime: Long? = null
    var payTime: Long? = null
    var cancelTime: Long? = null
    var cancelReason: String? = null
    lateinit var travelList: ArrayList<TravelInfo>
    var userCouponId: String? = null
    var demandStaus: String? = null
    var totalPrice: String? = null
    var obtainPrice: String? = null
    var obtainFee: String? = null
    var payStatus: Int? = null
    var payType: Int? = null
    var orderType: String? = null
    var demandObj: GuideDemandInfo? = null
    var appointmentObj: AppointmentInfo? = null
    var isEvaluation: String? = null
    var carObj: CarTypeInfo? = null
    var visitorObj: TouristInfo? = null
    lateinit var operatorList: ArrayList<OperatorInfo>
    /**
     * Returns data, not orderObj. Reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    override fun extraReal(): Any = data
}
