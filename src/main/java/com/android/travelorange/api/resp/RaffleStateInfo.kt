/*
 * An answer whose data is another RaffleStateInfo, returned by extraReal.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class RaffleStateInfo : ApiEntity() {
    lateinit var data: RaffleStateInfo

    override fun extraReal(): Any = data
}
