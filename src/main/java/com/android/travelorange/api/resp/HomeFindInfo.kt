package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity

/** A kind of the chosen communities, with its communities (kept locally as CommunityKindInfo rows). */
class HomeFindInfo : ApiEntity() {
    lateinit var data: List<HomeFindInfo>

    var id: Long? = null
    var type: Int? = null
    var content: String? = null
    var comment: String? = null
    var isDisplay: Int? = null
    var homeFind: List<HomeFind>? = null

    class HomeFind : BaseEntity() {
        var communityObj: CommunityInfo? = null
    }

    override fun extraReal(): Any = data
}
