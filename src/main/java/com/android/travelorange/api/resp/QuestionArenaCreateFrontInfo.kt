/*
 * An answer whose data is simply another instance of this same class.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class QuestionArenaCreateFrontInfo : ApiEntity() {
    lateinit var data: QuestionArenaCreateFrontInfo

    override fun extraReal(): Any = data
}
