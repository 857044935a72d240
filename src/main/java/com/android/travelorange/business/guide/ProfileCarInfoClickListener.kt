/*
 * Opens the car info screen when tapped, passing the guide's carInfo serialized to JSON under
 * "certificateInfo".
 */
package com.android.travelorange.business.guide

import android.view.View
import com.android.travelorange.startActivity
import com.android.travelorange.toJson

internal class ProfileCarInfoClickListener(
        val view: View,
        val holder: GuideDetailActivity.GuideProfileAdapter.ViewHolder) : View.OnClickListener {

    override fun onClick(it: View?) {
        view.startActivity(GuideCarInfoActivity::class.java, mapOf(
                "certificateInfo" to view.toJson(holder.adapter.activity.oi.carInfo)))
    }
}
