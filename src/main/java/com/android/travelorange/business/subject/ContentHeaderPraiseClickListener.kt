/*
 * Toggles praise on the activity's current content through a network request. The shared
 * contentInfo and the adapter's count view change only after the server reports success. The
 * isPraise flag read at click time picks the action code: 2 withdraws praise, 1 gives it. Each
 * request is attached to the item view and shows a sneaker with a progress message and a done
 * message.
 */
package com.android.travelorange.business.subject

import android.view.View

import com.android.travelorange.R
import com.android.travelorange.compatGetDrawable
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.business.subject.SubjectVideoActivity.ContentHeaderAdapter

class ContentHeaderPraiseClickListener(private val holder: ContentHeaderAdapter.ViewHolder, private val itemView: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (holder.adapter.activity.contentInfo.isPraise) {
            //已点赞，点击取消
            holder.requester().praiseContent(holder.adapter.activity.contentInfo.id, 2).requestSchedulers().attach(itemView)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        // On success the flag, the icon and the counter are all updated locally,
                        // with no refetch of the content.
                        override fun onSuccess(o: EmptyEntity) {
                            holder.adapter.activity.contentInfo.isPraise = false
                            val d = compatGetDrawable(R.mipmap.subject_praise_normal)
                            holder.adapter.vPraiseCount?.setCompoundDrawables(d, null, null, null)
                            // The count is adjusted locally, so 10 shows as 9. If vPraiseCount is
                            // null, only the model value changes.
                            holder.adapter.activity.contentInfo.praiseNum -= 1L
                            holder.adapter.vPraiseCount?.text = holder.adapter.activity.contentInfo.praiseNum.toString()
                        }
                    }.ui(ReqUi().sneaker(holder.adapter.activity, "正在取消点赞", "已取消")))
        } else {
            //未点赞，点击点赞
            holder.requester().praiseContent(holder.adapter.activity.contentInfo.id, 1).requestSchedulers().attach(itemView)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        override fun onSuccess(o: EmptyEntity) {
                            // This mirrors the cancel path: isPraise becomes true, and a count of
                            // 10 becomes 11 on screen.
                            holder.adapter.activity.contentInfo.isPraise = true
                            val d = compatGetDrawable(R.mipmap.subject_praise_pressed)
                            holder.adapter.vPraiseCount?.setCompoundDrawables(d, null, null, null)
                            holder.adapter.activity.contentInfo.praiseNum += 1L
                            holder.adapter.vPraiseCount?.text = holder.adapter.activity.contentInfo.praiseNum.toString()
                        }
                    }.ui(ReqUi().sneaker(holder.adapter.activity, "正在点赞", "已点赞")))
        }
    }
}
