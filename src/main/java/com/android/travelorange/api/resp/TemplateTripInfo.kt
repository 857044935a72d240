/*
 * An answer whose data is another TemplateTripInfo, returned by extraReal.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class TemplateTripInfo : ApiEntity() {
    lateinit var data: TemplateTripInfo

    override fun extraReal(): Any = data
}
