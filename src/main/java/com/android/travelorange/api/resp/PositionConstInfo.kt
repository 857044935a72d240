/*
 * An answer whose data is another instance of this same class.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class PositionConstInfo : ApiEntity() {
    lateinit var data: PositionConstInfo

    override fun extraReal(): Any = data
}
