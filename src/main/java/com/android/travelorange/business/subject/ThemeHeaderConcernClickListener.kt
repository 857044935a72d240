/*
 * Toggles whether the user follows the community shown in the theme header. A click reads
 * activity.ci and sends concernCommunity with 2 when it is already focused and 1 otherwise. On
 * success it flips the focus flag, restyles the vConcern button, stores ci through the user
 * database DAO, and posts COMMUNITY_FOCUS_CHANGED and COMMUNITY_INFO_CHANGED.
 */
package com.android.travelorange.business.subject

import android.view.View
import com.android.travelorange.Bus
import com.android.travelorange.R
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.business.subject.SubjectPostListActivity.ThemeHeaderAdapter.ViewHolder
import com.android.travelorange.dbUser
import com.android.travelorange.postEvent

class ThemeHeaderConcernClickListener(
        private val holder: ViewHolder,
        private val itemView: View
) : View.OnClickListener {

    override fun onClick(it: View) {
        val activity = holder.adapter.activity
        // With no community loaded, ci is null and the click does nothing.
        activity.ci?.let({
            // unfocus
            if (it.isFocus()) {
                // Code 2 asks to unfollow the focused community; the progress and done texts go to
                // ReqUi.sneaker on the activity.
                holder.requester()
                        .concernCommunity(it.id!!, 2)
                        .requestSchedulers()
                        .attach(itemView)
                        .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                            override fun onSuccess(o: EmptyEntity) {
                                // State changes only after the request succeeds, and it reads
                                // activity.ci at that time rather than the value captured on
                                // click.
                                activity.ci?.setFocus(false)
                                holder.vConcern.setBackgroundResource(R.drawable.b_yellow_ffd100_round_20_75_selector)
                                holder.vConcern.text = "关注"
                                // db
                                dbUser()?.communityInfoDao?.insertOrReplaceInTx(activity.ci)
                                // event
                                postEvent(Bus.COMMUNITY_FOCUS_CHANGED)
                                // The focus event carries no payload; the info event carries the
                                // updated ci.
                                postEvent(Bus.COMMUNITY_INFO_CHANGED, activity.ci)
                            }
                        }.ui(ReqUi().sneaker(holder.adapter.activity, "正在取消关注", "已取消")))
            }
            // focus
            else {
                holder.requester()
                        .concernCommunity(it.id!!, 1)
                        .requestSchedulers()
                        .attach(itemView)
                        .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                            override fun onSuccess(o: EmptyEntity) {
                                // Following switches the button to the gray background and the
                                // followed label, the reverse of the unfollow branch.
                                activity.ci!!.setFocus(true)
                                holder.vConcern.setBackgroundResource(R.drawable.b_gray_dcdcdc_round_20_selector)
                                holder.vConcern.text = "已关注"
                                // db
                                dbUser()?.communityInfoDao?.insertOrReplaceInTx(activity.ci)
                                // event
                                postEvent(Bus.COMMUNITY_FOCUS_CHANGED)
                                postEvent(Bus.COMMUNITY_INFO_CHANGED, activity.ci)
                            }
                        }.ui(ReqUi().sneaker(holder.adapter.activity, "正在关注", "已关注")))
            }
        })
    }
}
