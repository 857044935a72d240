/*
 * Provides flow-layout tag views for the guide profile. Each string gets its own view, inflated
 * from the shared tag item layout without attaching it to the parent, with the string set as its
 * text.
 */
package com.android.travelorange.business.guide

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.android.travelorange.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

internal class TagContentAdapter(
        val holder: GuideDetailActivity.GuideProfileAdapter.ViewHolder,
        list: List<String>) : TagAdapter<String>(list) {

    override fun getView(parent: FlowLayout, position: Int, s: String): View? {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.guide_detail_tag_item, parent, false).apply {
            findViewById<TextView>(R.id.vText).text = s
        }
        return item
    }
}
