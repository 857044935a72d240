/*
 * Statistics entity; extraReal returns the nested data object, and stats holds further Stat
 * entries, each with its own month and day.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class Stat : ApiEntity() {
    lateinit var data: Stat

    var days: Long? = 0
    var money: String? = null
    var speechCount: Int? = 0

    lateinit var stats : MutableList<Stat>
    var month: Int? = 0
    var day: Int? = 0

    @Throws(Exception::class)
    override fun extraReal(): Any {
        // Fails if data was never assigned.
        return data
    }
}
