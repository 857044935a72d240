/*
 * An answer whose data is another RaffleSettingsInfo, returned by extraReal.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class RaffleSettingsInfo : ApiEntity() {
    lateinit var data: RaffleSettingsInfo

    override fun extraReal(): Any = data
}
