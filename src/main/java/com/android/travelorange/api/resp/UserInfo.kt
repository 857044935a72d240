/*
 * An answer whose data is another UserInfo, returned by extraReal.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class UserInfo : ApiEntity() {
    lateinit var data: UserInfo

    override fun extraReal(): Any = data
}
