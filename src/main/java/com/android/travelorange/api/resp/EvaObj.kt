/*
 * Numeric fields default to zero rather than null. Reading userObj or data, which extraReal
 * returns, before assignment throws because both are lateinit.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class EvaObj : ApiEntity() {
    var evaScore: Float? = 0f
    var evaContent: String? = null
    var evaTime: Long? = 0
    var count: Int? = 0
    lateinit var userObj: UserObj

    lateinit var data: EvaObj
    @Throws(Exception::class)
    override fun extraReal(): Any {
        return data
    }
}
