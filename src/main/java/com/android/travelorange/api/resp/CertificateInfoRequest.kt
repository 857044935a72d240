package com.android.travelorange.api.resp

import com.android.travelorange.App
import com.google.gson.JsonObject

/** What certificateCar sends of a CertificateInfo: its fields less the record's own ones. */
object CertificateInfoRequest {
    fun convertBy(ci: CertificateInfo): JsonObject = App.get().gson().toJsonTree(ci).asJsonObject.apply {
        remove("id")
        remove("userId")
        remove("carTypeInfo")
    }
}
