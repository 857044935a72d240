/*
 * One class serves as both the answer and its payload. The data instance carries groupList and
 * count, and each listed item carries one group's own fields.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** A tour group a guide leads. */
class GroupInfo : ApiEntity() {
    lateinit var data: GroupInfo

    var groupList: List<GroupInfo>? = null
    var count: Int = 0
    var groupId: String? = null
    var groupName: String? = null
    /** In seconds. */
    var startTime: Long? = null
    /**
     * In seconds, like startTime.
     */
    var endTime: Long? = null
    var startLocation: String? = null
    var endLocation: String? = null

    override fun extraReal(): Any = data
}
