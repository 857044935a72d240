package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity

/** An entry of a community: a theme (type 2) or a single content (type 1). */
class ThemeInfo : ApiEntity() {
    lateinit var data: Wrapper

    var id: Long = 0
    var type: Int? = null
    var content: ContentInfo? = null
    var image: String? = null
    var title: String? = null
    var desc: String? = null
    var seeNum: Int = 0

    class Wrapper : BaseEntity() {
        lateinit var themeList: List<ThemeInfo>
        var count: Long? = null
    }

    override fun extraReal(): Any = data
}
