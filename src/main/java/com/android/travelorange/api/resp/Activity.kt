/*
 * Holds one activity record as the API returns it, plus nested objects and lists that only some
 * responses fill. extraReal hands SimpleObserver the data field, and the two status helpers map a
 * code to a display label and a color.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class Activity : ApiEntity() {
    var id: Int? = 0
    var userId: Int? = 0
    var groupId: String? = null
    var createTime: Long? = 0
    var productId: Int? = 0
    var startTime: Long? = 0
    var showTime: Int? = 0
    var number: Int? = 0
    var placeId: Int? = 0
    var status: Int? = 0
    var isFreeze: Int? = 0
    var sightId: Int? = 0
    var isCustomizeSight: Int? = 0
    var isConfirm: Int? = 0
    var confirmTime: Long? = 0
    var finishedTime: Long? = 0
    var isCheck: Int? = 0
    var isLive: Int? = 0
    var hasGroup: Boolean? = false
    var faildTime: Long? = 0
    var achievePerson: Int? = 0
    var money: String? = null
    var income: String? = null
    var refundMoney: String? = null
    var unixTime: Long? = 0
    var placeName: String? = null
    var freezeReason: String? = null
    var undoReason: String? = null

    /**
     * Reading data through extraReal before it is filled throws, which SimpleObserver.onNext
     * reports as a parse error.
     */
    lateinit var data: Activity
    lateinit var place: Place
    lateinit var productObj: ProductInfo
    lateinit var guideObj: GuideInfo
    lateinit var activityObj: Activity
    lateinit var sightObj: SightObj
    lateinit var activityList: List<Activity>
    lateinit var otherList:List<Activity>

    override fun extraReal(): Any {
        return data
    }

    /**
     * Uses the passed code, not the status field; codes outside 1 to 4 give an empty label.
     */
    fun getStatusLabel(status: Int): String {
        return when (status) {
            1 -> "拼单中"
            2 -> "拼单成功"
            3 -> "拼单取消"
            4 -> "拼单失败"
            else -> ""
        }
    }

    fun getStatusColor(status: Int): Int {
        return when (status) {
            // These are opaque ARGB colors; codes 3 and 4 share one, and unknown codes fall back
            // to the color of code 1.
            1 -> 0xFFFFA100.toInt()
            2 -> 0xFF3BC04D.toInt()
            3 -> 0xFFB70000.toInt()
            4 -> 0xFFB70000.toInt()
            else -> 0xFFFFA100.toInt()
        }
    }
}
