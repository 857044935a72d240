/*
 * An answer whose data is another SearchKeyInfo, handed out by extraReal.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class SearchKeyInfo : ApiEntity() {
    lateinit var data: SearchKeyInfo

    override fun extraReal(): Any = data
}
