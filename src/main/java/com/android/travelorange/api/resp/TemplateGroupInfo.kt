package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class TemplateGroupInfo : ApiEntity() {
    lateinit var data: TemplateGroupInfo

    override fun extraReal(): Any = data
}
