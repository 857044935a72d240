/*
 * The answer's data lists the phone codes, and each listed item pairs an areaCode with its
 * areaName.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** A country's phone code. */
class PhoneAreaInfo : ApiEntity() {
    lateinit var data: List<PhoneAreaInfo>

    var areaCode: String? = null
    var areaName: String? = null

    override fun extraReal(): Any = data
}
