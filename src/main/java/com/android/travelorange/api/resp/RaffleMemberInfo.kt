/*
 * An answer whose data is another RaffleMemberInfo, handed out by extraReal.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class RaffleMemberInfo : ApiEntity() {
    lateinit var data: RaffleMemberInfo

    override fun extraReal(): Any = data
}
