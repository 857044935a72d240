/*
 * Applies one page of a community list response to SubjectCommunityListActivity, first marking
 * each returned community as focused. currentIndex picks replace or append, the page size against
 * Const.FETCH_SIZE sets fetchOver, and the refresh layout then fades in through asyncTask.
 */
package com.android.travelorange.business.subject

import android.view.View
import android.widget.LinearLayout
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.anim
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.asyncTask
import com.android.travelorange.api.resp.CommunityInfo
import `in`.srain.cube.views.ptr.PtrFrameLayout

class QueryCommunityListFocusObserver(
        private val activity: SubjectCommunityListActivity
) : SimpleObserver<CommunityInfo.Wrapper, CommunityInfo>() {

    override fun onSuccess(o: CommunityInfo.Wrapper) {
        // list
        val list = o.communityList
        // focus
        list.forEach { it.setFocus(true) }
        // adapter
        if (activity.currentIndex == 0) {
            // Index 0 is the first page, so its items replace the list; later pages append.
            activity.subjectCommunityListAdapter.set(list)
        } else {
            activity.subjectCommunityListAdapter.add(list)
        }
        // empty
        activity.findViewById<LinearLayout>(R.id.layEmpty).visibility =
                if (activity.subjectCommunityListAdapter.itemCount < 1) View.VISIBLE else View.GONE
        // load more
        activity.loadMoreAdapter.contentVisibility(
                if (activity.subjectCommunityListAdapter.itemCount < Const.FETCH_SIZE) View.GONE else View.VISIBLE)
        // over
        if (list.size < Const.FETCH_SIZE) {
            // A short page sets fetchOver: with a FETCH_SIZE of 10, a page of 7 sets it, a full
            // page of 10 does not.
            activity.fetchOver = true
            activity.loadMoreAdapter.refresh(false)
        }
        // anim
        activity.asyncTask(Runnable {
            activity.findViewById<PtrFrameLayout>(R.id.layRefresh).anim(R.anim.fade_in, 0)
        })
    }
}
