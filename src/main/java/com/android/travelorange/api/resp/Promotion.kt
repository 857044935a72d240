/*
 * Wraps a promotion and its task objects; extraReal reaches two levels down to data.promotionObj,
 * so both lateinit fields must be set first.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class Promotion : ApiEntity() {

    lateinit var data: Promotion
    lateinit var promotionObj: Promotion
    lateinit var taskObj: TaskObj
    lateinit var taskOneObj: TaskOneObj
    lateinit var taskTwoObj: TaskTwoObj
    lateinit var taskThreeObj: TaskThreeObj

    override fun extraReal(): Any {
        return data.promotionObj
    }
}
