/*
 * An answer whose data is another TripInfo, handed out by extraReal.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class TripInfo : ApiEntity() {
    lateinit var data: TripInfo

    override fun extraReal(): Any = data
}
