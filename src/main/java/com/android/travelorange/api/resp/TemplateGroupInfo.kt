package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class TemplateGroupInfo : ApiEntity() {
    lateinit var data: TemplateGroupInfo

    /** The page of group templates, in the answer's data. */
    var templateList: List<TemplateGroupInfo> = emptyList()
    var name: String? = null

    override fun extraReal(): Any = data
}
