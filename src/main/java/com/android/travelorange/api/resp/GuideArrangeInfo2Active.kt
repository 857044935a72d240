/*
 * An answer whose data instance carries the guide's arrangements in arrangeList, which may be
 * null.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class GuideArrangeInfo2Active : ApiEntity() {
    lateinit var data: GuideArrangeInfo2Active

    var arrangeList: List<GuideArrangeInfo>? = null

    override fun extraReal(): Any = data
}
