/*
 * An answer whose data is simply another instance of this same class.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class QuestionArenaCreateConfigInfo : ApiEntity() {
    lateinit var data: QuestionArenaCreateConfigInfo

    override fun extraReal(): Any = data
}
