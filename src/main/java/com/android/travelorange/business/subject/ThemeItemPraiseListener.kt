/*
 * Handles a tap on a post's row by flipping the post's praise state. It reads the post's isPraise
 * flag and sends action 2 if the post is already praised, or action 1 if not. The request is bound
 * to the activity's lifetime, and a short progress and done message is shown. The response goes to
 * an observer that gets the post and this listener.
 */
package com.android.travelorange.business.subject

import android.view.View
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.rx

/** Praises a post of the community's list, or takes the praise back (2), from its row. */
class ThemeItemPraiseListener(val holder: SubjectPostListActivity.ThemeItemAdapter.ViewHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        // A row whose post is not yet set ignores the tap.
        val content = holder.ti.content ?: return
        val activity = holder.adapter.activity
        if (content.isPraise) {
            requester().praiseContent(content.id, 2).requestSchedulers().attach(activity)
                    .subscribe(ThemeItemUnpraiseObserver(content, this).ui(ReqUi().sneaker(activity.rx(), "正在取消点赞", "已取消")))
        } else {
            requester().praiseContent(content.id, 1).requestSchedulers().attach(activity)
                    .subscribe(ThemeItemPraiseObserver(content, this).ui(ReqUi().sneaker(activity.rx(), "正在点赞", "已点赞")))
        }
    }
}
