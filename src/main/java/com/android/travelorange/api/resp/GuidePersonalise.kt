/*
 * Plain holder of a description with nullable type and sort values.
 */
package com.android.travelorange.api.resp

class GuidePersonalise {
    var desc: String? = null
    var type: Int? = 0
    var sort: Int?= 0
}
