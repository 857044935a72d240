package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

/** An answer with no payload: onSuccess receives the envelope itself. */
class EmptyEntity : ApiEntity() {

    override fun extraReal(): Any = this
}
