package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class QuestionMsgSysInfo : ApiEntity() {
    lateinit var data: QuestionMsgSysInfo

    override fun extraReal(): Any = data
}
