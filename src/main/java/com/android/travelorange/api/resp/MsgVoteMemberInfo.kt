/*
 * An answer whose data is another instance of this same class.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class MsgVoteMemberInfo : ApiEntity() {
    lateinit var data: MsgVoteMemberInfo

    override fun extraReal(): Any = data
}
