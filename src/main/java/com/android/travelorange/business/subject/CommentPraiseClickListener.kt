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

class CommentPraiseClickListener(
    private val holder: SubjectPostActivity.SubjectCommentsAdapter.ViewHolder,
    private val itemView: View
) :
    View.OnClickListener {
    /**
     * Toggles this comment's like. Type 2 withdraws and type 1 adds it.
     */
    override fun onClick(v: View) {
        if (holder.c.isPraise) {
            holder
                .requester()
                .praiseComments(holder.c.id, 2)
                .requestSchedulers()
                .attach(itemView)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    // State changes only here, on success, so a failed request leaves the flag,
                    // icon and count untouched.
                    override fun onSuccess(o: EmptyEntity) {
                        holder.c.isPraise = false
                        val d = compatGetDrawable(R.mipmap.subject_praise_normal)
                        holder.vPraiseCount.setCompoundDrawables(d, null, null, null)
                        // The count is adjusted locally rather than refetched, for example 5
                        // becomes 4.
                        holder.c.praiseNum = holder.c.praiseNum - 1
                        holder.vPraiseCount.text = holder.c.praiseNum.toString()
                    }
                }
                    .ui(ReqUi().sneaker(holder.adapter.activity, "正在取消点赞", "已取消"))
                )
        } else {
            holder
                .requester()
                .praiseComments(holder.c.id, 1)
                .requestSchedulers()
                .attach(itemView)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(o: EmptyEntity) {
                        holder.c.isPraise = true
                        val d = compatGetDrawable(R.mipmap.subject_praise_pressed)
                        holder.vPraiseCount.setCompoundDrawables(d, null, null, null)
                        // Same local adjustment upward, for example 4 becomes 5.
                        holder.c.praiseNum = holder.c.praiseNum + 1
                        holder.vPraiseCount.text = holder.c.praiseNum.toString()
                    }
                }
                    .ui(ReqUi().sneaker(holder.adapter.activity, "正在点赞", "已点赞"))
                )
        }
    }
}
