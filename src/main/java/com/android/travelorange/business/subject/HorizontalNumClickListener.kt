/*
 * Routes a tap in the horizontal number strip by content type. Type 1 swaps the current video in
 * place, types 2 and 3 open the text-image or VR screen with the item as JSON, and other types are
 * ignored.
 */
package com.android.travelorange.business.subject

import android.view.View

import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.api.resp.ContentInfo
import com.android.travelorange.business.subject.SubjectVideoActivity.HorizontalNumAdapter

class HorizontalNumClickListener(private val holder: HorizontalNumAdapter.ViewHolder) : HorizontalNumLayout.OnContentInfoClickListener {
    override fun onContentInfoClick(view: View, ci: ContentInfo, position: Int) {
        when (ci.type) {
            1 -> {
                // The tapped item is shown at once with its view count raised locally, and then
                // its details are requested. cIdx is set before scrolling because scrollToItem is
                // given that field.
                ci.seeNum += 1
                holder.adapter.activity.contentInfo = ci
                holder.adapter.activity.initUIByVideoContentInfo(false)
                holder.adapter.activity.requestQueryContentInfo(ci.id)
                holder.adapter.activity.cIdx = position
                holder.layNum.scrollToItem(holder.adapter.activity.cIdx)
            }
            2 -> {
                holder.adapter.activity.startActivity(SubjectTextImageActivity::class.java, mapOf("contentInfo" to toJson(ci)))
            }
            3 -> {
                holder.adapter.activity.startActivity(SubjectVRWebActivity::class.java, mapOf("contentInfo" to toJson(ci)))
            }
        }
    }
}
