/*
 * Three buttons rerun the query of layDemandList with a group nature: null for all, or 1 or 2. The
 * list is first loaded unfiltered when the screen opens.
 */
package com.android.travelorange.business.demand

import android.os.Bundle
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import kotlinx.android.synthetic.main.demand_filter_activity.*

/** 一键找团: the demands, filtered by group kind and the guide's gender. */
class DemandFilterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.demand_filter_activity)
        vNatureAll.setOnClickListener { filter(null) }
        vNature1.setOnClickListener { filter(1) }
        vNature2.setOnClickListener { filter(2) }
        filter(null)
    }

    // Putting currentIndex back to 0 makes the layout treat the reply as a first page and replace
    // its rows. Clearing fetchOver lets scrolling load more pages again.
    private fun filter(groupNature: Int?) {
        layDemandList.groupNature = groupNature
        layDemandList.currentIndex = 0
        layDemandList.fetchOver = false
        layDemandList.requestQueryDemandList()
    }
}
