package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** A car type a driver can certify. */
class CertificateCarInfo : ApiEntity() {
    lateinit var data: List<CertificateCarInfo>

    var id: Long? = null
    var name: String? = null

    override fun extraReal(): Any = data
}
