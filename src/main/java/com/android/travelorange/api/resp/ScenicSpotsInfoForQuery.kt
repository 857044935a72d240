/*
 * An answer whose data is another instance, returned by extraReal.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class ScenicSpotsInfoForQuery : ApiEntity() {
    lateinit var data: ScenicSpotsInfoForQuery

    override fun extraReal(): Any = data
}
