package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity

/** A tourist's demand for a guide. */
class DemandInfo : ApiEntity() {
    lateinit var data: Wrapper

    var id: Long = 0
    var image: String? = null
    var title: String? = null
    /** In seconds. */
    var createTime: Long = 0
    var seeNum: Int = 0
    var collectionNum: Int = 0
    /** The state as the app shows it, e.g. "已结束"; also the key the list can be filtered by. */
    private var appStatus: String? = null

    fun appStatus(): String = appStatus ?: ""

    class Wrapper : BaseEntity() {
        lateinit var demandList: List<DemandInfo>
    }

    override fun extraReal(): Any = data
}
