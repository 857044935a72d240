/*
 * Plain holder of nullable car type fields with no behavior of its own; every field is a string
 * except the integer id.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity

class CarTypeInfo : BaseEntity() {
    var id: Int? = null
    var name: String? = null //名称
    var desc: String? = null
    var minServer //		最小载人
            : String? = null
    var maxServer //		最大载人
            : String? = null
    var seat //		座位
            : String? = null
    /**
     * Fees and passenger limits are kept as text, so numeric use needs parsing first.
     */
    var price //		基本费
            : String? = null
    var ratio //		超载费
            : String? = null
    var number: String? = null
    var inch: String? = null //尺寸
    var image: String? = null
}
