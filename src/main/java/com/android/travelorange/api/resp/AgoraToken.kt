/*
 * Response wrapper carrying a token; extraReal passes the nested data to SimpleObserver.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class AgoraToken : ApiEntity() {
    var token: String? = null
    lateinit var data: AgoraToken
    override fun extraReal(): Any {
        return data
    }
}
