package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** A setting of the platform; type 1 is the service telephone number, held in content. */
class ConfigInfo : ApiEntity() {
    lateinit var data: List<ConfigInfo>

    var type: Int? = null
    var content: String? = null

    override fun extraReal(): Any = data
}
