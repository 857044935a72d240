/*
 * An answer whose data is another instance of this same class.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class InstructionInfo : ApiEntity() {
    lateinit var data: InstructionInfo

    override fun extraReal(): Any = data
}
