package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity

/** A tour group a guide leads. */
class GroupInfo : ApiEntity() {
    lateinit var data: GroupInfo

    var groupId: String? = null
    var groupName: String? = null
    var startTime: Long = 0
    var endTime: Long = 0
    var startLocation: String? = null
    var endLocation: String? = null
    var groupList: List<GroupInfo>? = null

    override fun extraReal(): Any = data
}
