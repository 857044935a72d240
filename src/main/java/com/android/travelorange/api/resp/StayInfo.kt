/*
 * An answer whose data is another StayInfo, returned by extraReal.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class StayInfo : ApiEntity() {
    lateinit var data: StayInfo

    override fun extraReal(): Any = data
}
