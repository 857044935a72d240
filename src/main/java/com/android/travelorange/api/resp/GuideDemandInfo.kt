/*
 * Models a guide demand: its city, language, time span, pricing, status and optional car service,
 * plus nested travel items, operators, the guide and a basic demand. One class serves as both a
 * single demand and the response wrapper, where data, demandList and demandObj hold further
 * instances of the same type.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class GuideDemandInfo : ApiEntity() {
    /**
     * grade : 0
     * demandId : 0
     * guideId : 0
     * delegateTime : 1558506667
     * expriedTime : 1558506667
     * premium : 0
     * number : 0
     * cityName : string
     * remark : string
     * createTime : 1558506667
     * updateTime : 1558506667
     * startTime : 1558506667
     * endTime : 1558506667
     * feedback : string
     * languageName : string
     * cityId : 0
     * languageId : 0
     */

    var grade: Int? = null
    var demandId: String? = null
    var guideId: String? = null
    var delegateTime: Long? = null
    var expriedTime: Long? = null
    var premium: String? = null
    var number: String? = null
    var cityName: String? = null
    var remark: String? = null
    var createTime: Long? = null
    var updateTime: Long? = null
    var startTime: Long? = null
    var endTime: Long? = null
    var feedback: String? = null
    var languageName: String? = null
    var languageMoney: String? = null
    var cityId: String? = null
    var languageId: String? = null
    var userType: String? = null
    var cancelTime: Long? = null
    var status: Int? = null
    var operator: String? = null
    var serviceMoney: String? = null
    var gender: Int? = null
    var totalMoney: Float? = null
    var isCheck: Int? = null


    var isServiceCar: Int? = null
    var carDays: String? = null
    var serviceDays: String? = null
    var carId: Int? = null
    var carName: String? = null
    var carMoney: String? = null


    /**
     * Declared lateinit, so reading this or any other lateinit list or object before it is filled
     * throws UninitializedPropertyAccessException.
     */
    lateinit var travelList: ArrayList<TravelInfo>
    lateinit var operatorList: ArrayList<OperatorInfo>

    var userId: Int? = null
    var id: Int? = null

    lateinit var data: GuideDemandInfo
    lateinit var demandList: ArrayList<GuideDemandInfo>
    lateinit var demandObj: GuideDemandInfo

    lateinit var guideObj: GuideInfo
    lateinit var basicDemand: GuideDemandInfo
    /**
     * Unlike guideObj, carObj is nullable and stays null when no car is attached.
     */
    var carObj: CarTypeInfo? = null


    /**
     * Returns the nested data instance rather than this one.
     */
    override fun extraReal(): Any {
        return data
    }
}
