/*
 * Turns the Uri of a camera shot into a GuidePersonalise of type 3, exactly as an album pick is,
 * and adds it to the activity's adapter.
 */
package com.android.travelorange.business.profile

import android.net.Uri

import com.android.travelorange.api.resp.GuidePersonalise

import io.reactivex.functions.Consumer

class CustomPageSetActivityOnCreate6_2_1_1(private val outer: CustomPageSetActivityOnCreate6_2_1) : Consumer<Uri> {
    override fun accept(uri: Uri) {
        val gp = GuidePersonalise()
        gp.desc = uri.toString()
        gp.type = 3
        outer.outer.outer.activity.customPageSetAdapter.add(gp)
    }
}
