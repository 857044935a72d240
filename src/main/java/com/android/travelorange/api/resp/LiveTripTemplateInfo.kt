/*
 * Trip template response whose extraReal returns the nested data object, which carries mouldList
 * and liveInfoList.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class LiveTripTemplateInfo : ApiEntity() {

    var id: Int = 0
    var travelName: String? = null
    lateinit var mouldList: MutableList<LiveTripTemplateInfo>
    lateinit var data: LiveTripTemplateInfo
    var liveInfoList: MutableList<LiveScenicSpotLiveInfo>? = null
    override fun extraReal(): Any {
        return data
    }
}
