package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class BonusLogInfo : ApiEntity() {
    lateinit var data: BonusLogInfo

    /** The page of records, in the answer's data. */
    var bonusList: List<BonusLogInfo> = emptyList()
    var content: String? = null
    var bonus: String? = null
    /** 1 out, 2 in. */
    var type: Int? = null
    var createTime: Long = 0

    override fun extraReal(): Any = data
}
