/*
 * Holds a travel agency user's icon, nickname and location; in an answer, data is another TaInfo
 * whose taList carries the agencies.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** A travel agency (TA) user. */
class TaInfo : ApiEntity() {
    lateinit var data: TaInfo

    var icon: String? = null
    var nickName: String? = null
    var location: String? = null
    var taList: List<TaInfo>? = null

    /**
     * Gives an empty string, never null, when nickName is missing.
     */
    fun displayName(): String = nickName ?: ""

    override fun extraReal(): Any = data
}
