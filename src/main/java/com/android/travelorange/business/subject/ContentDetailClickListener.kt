package com.android.travelorange.business.subject

import android.view.View

import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.business.subject.SubjectVideoActivity.ContentDetailAdapter

class ContentDetailClickListener(private val view: View, private val holder: ContentDetailAdapter.ViewHolder)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        // Type 1 stays on this screen and loads the clicked item, 2 and 3 open their own screens
        // with this item as JSON, and any other type does nothing.
        when (holder.ci.type) {
            1 -> {
                holder.adapter.activity.requestQueryContentInfo(holder.ci.id)
                // cIdx is set before scrolling because the scroll reads it back.
                holder.adapter.activity.cIdx = holder.pos
                holder.adapter.activity.horizontalNumAdapter.layHorizontalNum?.scrollToItem(holder.adapter.activity.cIdx)
            }
            2 -> {
                view.startActivity(SubjectTextImageActivity::class.java, mapOf("contentInfo" to view.toJson(holder.ci)))
            }
            3 -> {
                view.startActivity(SubjectVRWebActivity::class.java, mapOf("contentInfo" to view.toJson(holder.ci)))
            }
        }
    }
}
