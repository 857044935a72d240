/*
 * An answer whose data is another instance of this same class.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class MsgGroupUpdateInfo : ApiEntity() {
    lateinit var data: MsgGroupUpdateInfo

    override fun extraReal(): Any = data
}
