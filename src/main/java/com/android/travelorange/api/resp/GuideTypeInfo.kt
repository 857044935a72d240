package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** A kind of guide; a negative id stands for all kinds. */
class GuideTypeInfo : ApiEntity() {
    lateinit var data: GuideTypeInfo

    var id: Long = 0

    override fun extraReal(): Any = data
}
