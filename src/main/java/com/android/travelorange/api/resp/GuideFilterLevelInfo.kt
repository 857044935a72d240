/*
 * An answer whose data is another instance of this same class.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class GuideFilterLevelInfo : ApiEntity() {
    lateinit var data: GuideFilterLevelInfo

    override fun extraReal(): Any = data
}
