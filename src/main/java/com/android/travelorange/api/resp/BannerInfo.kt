package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** A banner of the home and community tabs (also db.BannerInfo, kept as JSON). */
class BannerInfo : ApiEntity() {
    lateinit var data: List<BannerInfo>

    var bannerIcon: String? = null
    var title: String? = null
    /** Where a tap leads: a web page. */
    var bannerUrl: String? = null

    override fun extraReal(): Any = data
}
