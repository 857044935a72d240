/*
 * Response wrapper whose extraReal hands SimpleObserver its data, which carries a TaskObj.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class ActivityAngelInfo : ApiEntity() {
    lateinit var data: ActivityAngelInfo
    lateinit var activityObj: TaskObj
    override fun extraReal(): Any {
        return data
    }
}
