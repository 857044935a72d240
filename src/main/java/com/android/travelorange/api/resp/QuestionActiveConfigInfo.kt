/*
 * An answer whose data is another instance of this same class.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class QuestionActiveConfigInfo : ApiEntity() {
    lateinit var data: QuestionActiveConfigInfo

    override fun extraReal(): Any = data
}
