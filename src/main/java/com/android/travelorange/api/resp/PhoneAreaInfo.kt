package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class PhoneAreaInfo : ApiEntity() {
    lateinit var data: PhoneAreaInfo

    override fun extraReal(): Any = data
}
