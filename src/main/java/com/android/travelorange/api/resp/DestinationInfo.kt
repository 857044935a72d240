/*
 * An answer whose data is another instance of this same class.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class DestinationInfo : ApiEntity() {
    lateinit var data: DestinationInfo

    override fun extraReal(): Any = data
}
