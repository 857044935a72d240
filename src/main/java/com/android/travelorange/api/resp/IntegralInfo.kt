package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class IntegralInfo : ApiEntity() {
    lateinit var data: IntegralInfo

    /** The user's points now and their records, in the answer's data. */
    var integral: String? = null
    var integralList: List<IntegralInfo> = emptyList()
    var content: String? = null
    var num: String? = null
    var createTime: Long = 0

    override fun extraReal(): Any = data
}
