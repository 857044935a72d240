/*
 * Plain mutable record extending BaseEntity. Every property starts null except userId, a non-null
 * Long that starts at 0, so an absent userId reads as 0.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity

class DriveInfo : BaseEntity() {
    var userType: Int? = null

    // 驾驶证照片
    var drivePhoto: String? = null
    var refuseReason: String? = null
    var driveVehicleType: String? = null

    var driveNum: String? = null
    var userId: Long = 0
    var driveStartTime: Long? = null
    var driveEndTime: Long? = null
    var createTime: Long? = null
    var id: Int? = null
}
