/*
 * Toggles the praise mark on one comment row. A tap sends a praise request for the holder's
 * comment, and only a successful reply updates the comment model, its icon and its shown count.
 * The request uses the shared requester and schedulers, is attached to the row view, and shows
 * progress and done messages through ReqUi.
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

class PraiseClickListener(
	private val holder: SubjectVideoActivity.SubjectCommentsAdapter.ViewHolder,
	private val itemView: View
) : View.OnClickListener {
	override fun onClick(it: View) {
		// Branches on the model's current state: code 2 is sent when the comment is already
		// praised, 1 otherwise. For example, praiseNum 5 while praised becomes 4, with the normal
		// icon, after success.
		if (holder.c.isPraise) {
			requester(holder).praiseComments(holder.c.id, 2)
				.requestSchedulers().attach(itemView)
				.subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
					override fun onSuccess(o: EmptyEntity) {
						holder.c.isPraise = false
						val d = compatGetDrawable(R.mipmap.subject_praise_normal)
						holder.vPraiseCount.setCompoundDrawables(d, null, null, null)
						holder.c.praiseNum -= 1
						holder.vPraiseCount.text = holder.c.praiseNum.toString()
					}
				}.ui(
					ReqUi()
						.sneaker(holder.adapter.activity, "正在取消点赞", "已取消")
				))
		} else {
			requester(holder).praiseComments(holder.c.id, 1)
				.requestSchedulers().attach(itemView)
				.subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
					override fun onSuccess(o: EmptyEntity) {
						holder.c.isPraise = true
						val d = compatGetDrawable(R.mipmap.subject_praise_pressed)
						holder.vPraiseCount.setCompoundDrawables(d, null, null, null)
						holder.c.praiseNum += 1
						holder.vPraiseCount.text = holder.c.praiseNum.toString()
					}
				}.ui(
					ReqUi()
						.sneaker(holder.adapter.activity, "正在点赞", "已点赞")
				))
		}
	}
}
