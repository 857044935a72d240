/*
 * An answer whose data instance tells, through isPayPassword, whether a pay password exists.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class HasPayPasswordInfo : ApiEntity() {
    lateinit var data: HasPayPasswordInfo

    /** 1: a pay password is set. */
    var isPayPassword: Int? = null

    override fun extraReal(): Any = data
}
