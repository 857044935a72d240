package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** An app release; the answer lists one per platform (versionType 3 is this app). */
class VersionInfo : ApiEntity() {
    lateinit var data: List<VersionInfo>

    var versionType: Int? = null
    var versionCode: Int = 0
    var updateInfo: String? = null
    var updateUrl: String? = null
    /** 0: the update may be put off, otherwise it is forced. */
    var isUpdate: Int? = null

    override fun extraReal(): Any = data
}
