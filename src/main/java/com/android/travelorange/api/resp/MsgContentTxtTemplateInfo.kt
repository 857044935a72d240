package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** A text template for a group message (e.g. a safety notice). */
class MsgContentTxtTemplateInfo : ApiEntity() {
    lateinit var data: List<MsgContentTxtTemplateInfo>

    override fun extraReal(): Any = data
}
