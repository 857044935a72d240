/*
 * Empty default body lets implementers skip overriding this callback.
 */
package com.android.travelorange.business

import android.os.Bundle

interface LifecycleListenerAdapter {
    fun onActivityCreated(savedInstanceState: Bundle?) {}

}
