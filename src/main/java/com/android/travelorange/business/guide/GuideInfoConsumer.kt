/*
 * Accepts a string and discards it without using the value.
 */
package com.android.travelorange.business.guide

import io.reactivex.functions.Consumer

internal object GuideInfoConsumer : Consumer<String> {

    override fun accept(it: String?) {
        // Result is ignored
    }
}
