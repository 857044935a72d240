package com.android.travelorange.api

import com.android.travelorange.BaseEntity

/**
 * The envelope of every backend answer: {err, errMsg, data}. extraReal() gives what
 * SimpleObserver.onSuccess receives.
 */
open class ApiEntity : BaseEntity() {
    var err: Int = ERR_OK
    var errMsg: String? = null

    open fun extraReal(): Any = this

    companion object {
        const val ERR_OK = 0
        const val ERR_EXPIRED_SESSION = 401
    }
}
