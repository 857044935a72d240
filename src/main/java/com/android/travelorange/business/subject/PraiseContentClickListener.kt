/*
 * Toggles the like on the open post by calling praiseContent with 2 when contentInfo.isPraise is
 * true and 1 otherwise. Each request runs on the request schedulers and is attached to the
 * activity. Its result goes to the matching observer, whose sneaker shows progress and done
 * messages. The observers update isPraise and the count only on success.
 */
package com.android.travelorange.business.subject

import android.view.View
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester

/**
 * holder is public because both observers read vPraiseCount and the activity through it.
 */
class PraiseContentClickListener(val holder: SubjectPostActivity.SubjectPostMenuAdapter.ViewHolder) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Taps do nothing until the activity has loaded contentInfo.
        val contentInfo = holder.adapter.activity.contentInfo ?: return
        if (contentInfo.isPraise) {
            contentInfo
                .requester()
                .praiseContent(contentInfo.id, 2)
                .requestSchedulers()
                .attach(holder.adapter.activity)
                .subscribe(ContentUnpraiseObserver(contentInfo,this)
                    .ui(ReqUi().sneaker(holder.adapter.activity, "正在取消点赞", "已取消"))
                )
        } else {
            contentInfo
                .requester()
                .praiseContent(contentInfo.id, 1)
                .requestSchedulers()
                .attach(holder.adapter.activity)
                .subscribe(ContentPraiseObserver(contentInfo,this)
                    .ui(ReqUi().sneaker(holder.adapter.activity, "正在点赞", "已点赞"))
                )
        }
    }
}
