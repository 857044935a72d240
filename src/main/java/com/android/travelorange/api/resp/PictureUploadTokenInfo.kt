package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** The upload credential for the picture store: the token and the site the pictures are served from. */
class PictureUploadTokenInfo : ApiEntity() {
    lateinit var data: PictureUploadTokenInfo

    var token: String? = null
    var site: String? = null

    override fun extraReal(): Any = data
}
