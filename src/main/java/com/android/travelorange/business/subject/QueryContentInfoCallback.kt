package com.android.travelorange.business.subject

import android.app.Activity

/** A request for a content whose screen FadeInRunnable shows once the content has loaded. */
interface QueryContentInfoCallback {
    val activity: Activity
}
