package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** A page of a group's raffle draws (luckDrawLogList, count), each a draw: who won which prize. */
class RaffleResultInfo : ApiEntity() {
    lateinit var data: RaffleResultInfo

    var luckDrawLogList: List<RaffleResultInfo>? = null
    var count: Int = 0

    var activityName: String? = null
    var prize: String? = null
    var nickName: String? = null
    /** In seconds. */
    var createTime: Long = 0

    override fun extraReal(): Any = data
}
