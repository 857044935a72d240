/*
 * Holds one appointment record and its wrapper in a single type: the class appears nested in its
 * own data, appointmentInfo and appointmentList fields. extraReal returns the nested data object,
 * not this instance. Most scalar fields are nullable and start as null. The object and list fields
 * are lateinit, so they must be assigned before they are read.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

import java.util.ArrayList

class AppointmentInfo : ApiEntity() {

    var activityId: String? = null
    var adminRemark: String? = null
    var append: String? = null
    /**
     * Reading any lateinit field here before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appointmentInfo: AppointmentInfo
    lateinit var appointmentList: ArrayList<AppointmentInfo>
    lateinit var appointmentPrice: ArrayList<PriceInfo>
    var cancelTime: Long? = null
    var carId: String? = null
    var cityId: String? = null
    var cityName: String? = null
    var createTime: Long? = null
    lateinit var data: AppointmentInfo
    var delegateTime: Long? = null
    var endTime: Long = 0
    var expriedTime: Long? = null
    var feedback: String? = null
    var guideId: String? = null
    lateinit var guideObj: GuideInfo
    var id: String? = null
    var isCheck: String? = null
    var isPay: String? = null
    var isRead: String? = null
    var isServiceCar: String? = null
    var languageId: String? = null
    var languageName: String? = null
    var number: String? = null
    var operator: String? = null
    var premium: String? = null
    var productId: String? = null
    lateinit var productObj: ProductLineInfo
    var reason: String? = null
    var remark: String? = null
    var startTime: Long = 0
    var status: Int? = null
    var totalMoney: String? = null
    var userId: String? = null
    var userType: String? = null
    lateinit var visitorObj: TouristInfo

    /**
     * Returns data itself, so this throws if data was never set.
     */
    override fun extraReal(): Any {
        return data
    }
}
