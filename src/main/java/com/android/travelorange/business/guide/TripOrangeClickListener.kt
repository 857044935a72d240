/*
 * On tap, logs an analytics event with the guide's level, rating, gender, location and user type.
 * It then opens the group list screen, passing the whole guide info serialized to JSON under
 * "guideInfo".
 */
package com.android.travelorange.business.guide

import android.view.View
import com.android.travelorange.analyticsOnEvent
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.startActivity
import com.android.travelorange.toJson

internal class TripOrangeClickListener(
        val view: View,
        val holder: GuideDetailActivity.GuideTripAdapter.ViewHolder) : View.OnClickListener {

    override fun onClick(it: View?) {
        // A null location is sent as an empty string, and any gender other than the female
        // constant is logged with the male label.
        view.analyticsOnEvent("orange_group_more_id",
                arrayOf("level", "evaluation", "gender", "location", "userType"),
                arrayOf(holder.adapter.activity.oi.lv.toString(),
                        holder.adapter.activity.oi.rate(),
                        if (holder.adapter.activity.oi.gender == GuideInfo.GENDER_FEMALE) "女" else "男",
                        holder.adapter.activity.oi.location ?: "",
                        "导游"))

        view.startActivity(GuideGroupListActivity::class.java, mapOf(
                "guideInfo" to view.toJson(holder.adapter.activity.oi)))
    }
}
