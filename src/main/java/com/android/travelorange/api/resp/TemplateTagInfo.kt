/*
 * An answer whose data is another TemplateTagInfo, returned by extraReal.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class TemplateTagInfo : ApiEntity() {
    lateinit var data: TemplateTagInfo

    override fun extraReal(): Any = data
}
