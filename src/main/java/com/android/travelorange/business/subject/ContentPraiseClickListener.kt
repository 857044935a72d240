/*
 * Toggles the praise state of the content on the activity's screen. The current isPraise flag
 * picks one of two requests, which differ only in the second argument and the progress and result
 * messages. Each request's success handler changes the shared contentInfo fields and the praise
 * count view together. A failed request leaves the state and the view unchanged.
 */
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

class ContentPraiseClickListener(private val holder: SubjectTextImageActivity.SubjectTextImageContentAdapter.ViewHolder,
                                 private val itemView: View) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The flag is read at click time. A second tap before the first request returns sees the
        // old flag and sends the same request again.
        if (holder.adapter.activity.contentInfo.isPraise) {
            // This branch sends 2, and on success it clears isPraise.
            holder.requester()
                    .praiseContent(holder.adapter.activity.contentInfo.id, 2)
                    .requestSchedulers()
                    .attach(itemView)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {

                        override fun onSuccess(o: EmptyEntity) {
                            holder.adapter.activity.contentInfo.isPraise = false
                            val d = compatGetDrawable(R.mipmap.subject_praise_normal)
                            holder.vPraiseCount.setCompoundDrawables(d, null, null, null)
                            // With a count of 5, a successful un-praise sets it to 4 and shows
                            // "4"; the view text always comes from the stored field.
                            holder.adapter.activity.contentInfo.praiseNum -= 1
                            holder.vPraiseCount.text = holder.adapter.activity.contentInfo.praiseNum.toString()
                        }
                    }.ui(ReqUi().sneaker(holder.adapter.activity, "正在取消点赞", "已取消")))
        } else {
            // This branch sends 1, and on success it sets isPraise to true.
            holder.requester()
                    .praiseContent(holder.adapter.activity.contentInfo.id, 1)
                    .requestSchedulers()
                    .attach(itemView)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {

                        override fun onSuccess(o: EmptyEntity) {
                            holder.adapter.activity.contentInfo.isPraise = true
                            val d = compatGetDrawable(R.mipmap.subject_praise_pressed)
                            holder.vPraiseCount.setCompoundDrawables(d, null, null, null)
                            // The stored count is the only source of the number, so the view and
                            // contentInfo stay in step, for example 5 becomes 6.
                            holder.adapter.activity.contentInfo.praiseNum += 1
                            holder.vPraiseCount.text = holder.adapter.activity.contentInfo.praiseNum.toString()
                        }
                    }.ui(ReqUi().sneaker(holder.adapter.activity, "正在点赞", "已点赞")))
        }
    }
}
