/*
 * A guide's arranged time span, marked free or busy. data holds the answer's single record, and
 * isFree compares type with TYPE_FREE.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class GuideArrangeInfo : ApiEntity() {
    lateinit var data: GuideArrangeInfo

    var id: Long = 0
    /** 1: free, 2: busy. */
    var type: Int = TYPE_FREE
    /** In seconds. */
    var startTime: Long = 0
    var endTime: Long = 0
    /** 1: tourists may phone. */
    var isTelephone: Int = 0
    var remarks: String? = null

    /**
     * Any other type, TYPE_BUSY or an unknown value, counts as not free.
     */
    fun isFree() = type == TYPE_FREE

    override fun extraReal(): Any = data

    companion object {
        const val TYPE_FREE = 1
        const val TYPE_BUSY = 2
    }
}
