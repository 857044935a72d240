package com.android.travelorange.business.subject

import android.view.View
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.compatGetDrawable

/**
 * Toggles the praise state of one comment. The current isPraise decides the call: 2 cancels and 1
 * praises, matching the messages shown.
 */
class CommentPraiseClickListener(private val holder: SubjectTextImageActivity.SubjectCommentsAdapter.ViewHolder,
                                 private val itemView: View) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (holder.c.isPraise) {
            holder.requester()
                    .praiseComments(holder.c.id, 2)
                    .requestSchedulers()
                    .attach(itemView)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {

                        // Local state changes only on success, so a failed request leaves the
                        // flag, icon and count as they were.
                        override fun onSuccess(o: EmptyEntity) {
                            holder.c.isPraise = false
                            val d = compatGetDrawable(R.mipmap.subject_praise_normal)
                            holder.vPraiseCount.setCompoundDrawables(d, null, null, null)
                            // The count is adjusted locally instead of being fetched again; for
                            // example, 5 becomes 4. Repeated failures cannot drift it, but other
                            // users' praises are not reflected.
                            holder.c.praiseNum -= 1
                            holder.vPraiseCount.text = holder.c.praiseNum.toString()
                        }
                    }.ui(ReqUi().sneaker(holder.adapter.activity, "正在取消点赞", "已取消")))
        } else {
            holder.requester()
                    .praiseComments(holder.c.id, 1)
                    .requestSchedulers()
                    .attach(itemView)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {

                        // Mirror of the cancel branch: the pressed icon is shown and the count
                        // rises by one, for example 5 to 6.
                        override fun onSuccess(o: EmptyEntity) {
                            holder.c.isPraise = true
                            val d = compatGetDrawable(R.mipmap.subject_praise_pressed)
                            holder.vPraiseCount.setCompoundDrawables(d, null, null, null)
                            holder.c.praiseNum += 1
                            holder.vPraiseCount.text = holder.c.praiseNum.toString()
                        }
                    }.ui(ReqUi().sneaker(holder.adapter.activity, "正在点赞", "已点赞")))
        }
    }
}
