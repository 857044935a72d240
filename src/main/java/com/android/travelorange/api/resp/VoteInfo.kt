/*
 * An answer whose data is another VoteInfo, returned by extraReal.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class VoteInfo : ApiEntity() {
    lateinit var data: VoteInfo

    override fun extraReal(): Any = data
}
