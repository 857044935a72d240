/*
 * An answer whose data is another instance of this same class.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class MsgConcernInfo : ApiEntity() {
    lateinit var data: MsgConcernInfo

    override fun extraReal(): Any = data
}
