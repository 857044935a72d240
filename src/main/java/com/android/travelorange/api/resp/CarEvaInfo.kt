/*
 * Carries three nullable text fields plus a nested instance of the same type that extraReal
 * returns.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class CarEvaInfo : ApiEntity() {
    var vehicleEnvironment: String? = null //环境
    var security: String? = null  //安全
    var route: String? = null //路线
    /**
     * Being lateinit, reading it before it is assigned throws.
     */
    lateinit var data: CarEvaInfo
    override fun extraReal(): Any {
        return data
    }
}
