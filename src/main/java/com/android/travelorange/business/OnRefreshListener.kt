/*
 * Callbacks for starting a refresh, read events, initial-position requests and cache requests.
 */
package com.android.travelorange.business

interface OnRefreshListener {
    fun onRefreshBegin()

    fun onRead(type: String? = null)

    fun onInitPositionRequest(): String

    fun onCacheRequest()
}
