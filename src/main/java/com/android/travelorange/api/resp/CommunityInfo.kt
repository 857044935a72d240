package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity

/**
 * A community; also the row of the local database (db.CommunityInfo): findId, parentContent and
 * parentIsDisplay tie it to its kind (HomeFindInfo), isFocus marks the user's followed ones.
 */
class CommunityInfo : ApiEntity() {
    lateinit var data: Wrapper

    var id: Long? = null
    /** 1: a community of themes, 2: a community of posts. */
    var type: Int? = null
    var title: String? = null
    var icon: String? = null
    var image: String? = null
    var desc: String? = null
    var sort: Int? = null
    var findId: Long? = null
    var parentContent: String? = null
    var parentIsDisplay: Int? = null
    @get:JvmName("isFocusValue")
    @set:JvmName("setFocusValue")
    var isFocus: Boolean = false

    fun isFocus(): Boolean = isFocus

    fun setFocus(focus: Boolean) {
        isFocus = focus
    }

    class Wrapper : BaseEntity() {
        lateinit var communityList: List<CommunityInfo>
        /** One community (client/getCommunityInfo). */
        lateinit var communityInfo: CommunityInfo
    }

    override fun extraReal(): Any = data
}
