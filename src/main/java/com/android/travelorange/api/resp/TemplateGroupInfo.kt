package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** A guide's template of a tour group. */
class TemplateGroupInfo : ApiEntity() {
    lateinit var data: TemplateGroupInfo

    var id: Long = 0
    /** The page of group templates, in the answer's data. */
    var templateList: List<TemplateGroupInfo> = emptyList()
    var name: String? = null

    override fun extraReal(): Any = data
}
