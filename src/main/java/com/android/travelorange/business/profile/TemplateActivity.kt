/*
 * Fills the shared profile list screen with the names of the guide's group templates. Its request
 * hands them to show with no summary line.
 */
package com.android.travelorange.business.profile

import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.TemplateGroupInfo

/** The guide's group templates. */
class TemplateActivity : ProfileListActivity() {
    override val screenTitle = "团模板"

    override fun request() {
        // This is one request with the arguments 0 and 50; no further pages are asked for.
        requester().queryGroupTemplateList(0, 50).requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<TemplateGroupInfo, TemplateGroupInfo>() {
                    // A null name becomes an empty row, so the row count matches the template
                    // count.
                    override fun onSuccess(o: TemplateGroupInfo) = show(null, o.templateList.map { it.name ?: "" })
                }.ui(ReqUi().toast2()))
    }
}
