package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class QuestionMsgArenaInfo : ApiEntity() {
    lateinit var data: QuestionMsgArenaInfo

    override fun extraReal(): Any = data
}
