/*
 * Response wrapper whose extraReal hands back its nested data, typed as this same class.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class DriverCertificationInfo : ApiEntity() {
    lateinit var data: DriverCertificationInfo
    override fun extraReal(): Any {
        return data
    }
}
