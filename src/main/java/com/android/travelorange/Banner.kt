package com.android.travelorange

import com.android.travelorange.api.resp.BannerInfo
import com.android.travelorange.business.WebActivity
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/** Opens where a banner leads: its page in the in-app browser. A banner with no url leads nowhere. */
object Banner {

    fun redirect(b: BannerInfo, act: RxAppCompatActivity) {
        val url = b.bannerUrl
        if (!url.isNullOrEmpty()) {
            act.startActivity(WebActivity::class.java, mapOf("title" to (b.title ?: ""), "url" to url))
        }
    }
}
