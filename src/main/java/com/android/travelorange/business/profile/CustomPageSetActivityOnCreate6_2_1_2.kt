/*
 * Reports a failure from the camera picker stream through the activity's
 * toastPicSubscribeUnhandledError, as the album path does.
 */
package com.android.travelorange.business.profile

import com.android.travelorange.toastPicSubscribeUnhandledError

import io.reactivex.functions.Consumer

class CustomPageSetActivityOnCreate6_2_1_2(private val outer: CustomPageSetActivityOnCreate6_2_1) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        val activity = outer.outer.outer.activity
        activity.toastPicSubscribeUnhandledError(e)
    }
}
