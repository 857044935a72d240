/*
 * Holds one application record with its audit fields, and optionally a list of such records;
 * extraReal gives SimpleObserver the data field.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class ApplyHistory : ApiEntity() {
    var id: Int? = 0
    var applyTime: Long? = 0
    var status: Int? = 0
    var createTime: Long? = 0
    var updateTime: Long? = 0
    var aduitor: String? = null
    var aduitTime: Long? = 0
    var refusedReason: String? = null
    var reason: String? = null
    var sightName: String? = null
    var cityId: Int? = 0
    var cityName: String? = null
    var userId: String? = null
    var userType: Int? = null
    lateinit var data: ApplyHistory
    lateinit var applyhistoryList: List<ApplyHistory>
    override fun extraReal(): Any {
        return data
    }

    /**
     * Maps the passed code, not the status field, to a label; codes outside 1 to 5 give an empty
     * string.
     */
    fun getStatusLabel(status: Int): String {
        return when (status) {
            1 -> "未审核"
            2 -> "申请中"
            3 -> "申请被拒绝"
            4 -> "审核已通过"
            5 -> "已取消"
            else -> ""
        }
    }
}
