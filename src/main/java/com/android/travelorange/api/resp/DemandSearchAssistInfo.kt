/*
 * An answer whose data is another instance of this same class.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class DemandSearchAssistInfo : ApiEntity() {
    lateinit var data: DemandSearchAssistInfo

    override fun extraReal(): Any = data
}
