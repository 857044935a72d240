/*
 * Response entity for a quick group, whose extraReal returns the nested data payload.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class QuickGroup: ApiEntity(){
    lateinit var data: QuickGroup
    var groupId: String? = null
    lateinit var groupObj: QuickGroup
    @Throws(Exception::class)
    override fun extraReal(): Any {
        return data
    }
}
