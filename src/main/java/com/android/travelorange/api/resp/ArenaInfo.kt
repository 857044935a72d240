package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity

/** A question arena. */
class ArenaInfo : ApiEntity() {
    lateinit var data: Wrapper

    class Wrapper : BaseEntity() {
        lateinit var arenaList: List<ArenaInfo>
        var count: Int = 0
    }

    override fun extraReal(): Any = data
}
