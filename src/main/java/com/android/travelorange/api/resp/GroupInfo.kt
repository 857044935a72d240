package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class GroupInfo : ApiEntity() {
    lateinit var data: GroupInfo

    override fun extraReal(): Any = data
}
