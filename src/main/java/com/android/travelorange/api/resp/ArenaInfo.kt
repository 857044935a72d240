/*
 * Each arena's fields sit on the same class that serves as the answer envelope. That answer's data
 * Wrapper carries a page of arenas in arenaList, plus the total count.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity

/** A question arena. */
class ArenaInfo : ApiEntity() {
    lateinit var data: Wrapper

    var id: Long = 0
    var slogan: String? = null
    var questionNum: Int = 0
    var orangeMoney: Int = 0
    var arenaNum: Int = 0

    class Wrapper : BaseEntity() {
        lateinit var arenaList: List<ArenaInfo>
        var count: Int = 0
    }

    override fun extraReal(): Any = data
}
