/*
 * Turns a picked album Uri into a GuidePersonalise of type 3 whose desc holds the Uri string, then
 * adds it to the activity's page adapter.
 */
package com.android.travelorange.business.profile

import android.net.Uri

import com.android.travelorange.api.resp.GuidePersonalise

import io.reactivex.functions.Consumer

class CustomPageSetActivityOnCreate6_1_1_1(private val outer: CustomPageSetActivityOnCreate6_1_1) : Consumer<Uri> {
    override fun accept(uri: Uri) {
        val gp = GuidePersonalise()
        gp.desc = uri.toString()
        gp.type = 3
        outer.outer.outer.activity.customPageSetAdapter.add(gp)
    }
}
