package com.android.travelorange.explain

import android.view.View

/** Taps the row (the nearest view that listens for clicks) holding this view. */
internal fun tap(view: View) {
    var v = view
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
}

internal fun mapOf(vararg kv: Any?) = kv.toList().chunked(2).associate { it[0] as String to it[1] }
