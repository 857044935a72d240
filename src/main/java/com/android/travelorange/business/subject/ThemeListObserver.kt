/*
 * Applies one page of the theme list to SubjectPostListActivity. currentIndex decides whether the
 * page replaces or extends themeItemAdapter, and o.count goes to the header. The empty view shows
 * unless the count is above zero, so a null or 0 count shows it while 3 hides it. A short page
 * sets fetchOver, and the refresh layout and publish button fade in through asyncTask.
 */
package com.android.travelorange.business.subject

import android.view.View
import android.widget.ImageView
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.anim
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.ThemeInfo
import com.android.travelorange.asyncTask
import com.android.travelorange.compatGetColor
import `in`.srain.cube.views.ptr.PtrFrameLayout

class ThemeListObserver(
        private val activity: SubjectPostListActivity
) : SimpleObserver<ThemeInfo.Wrapper, ThemeInfo>() {

    override fun onSuccess(o: ThemeInfo.Wrapper) {
        // adapter
        if (activity.currentIndex == 0) {
            activity.themeItemAdapter.set(o.themeList)
        } else {
            activity.themeItemAdapter.add(o.themeList)
        }
        // header
        activity.themeHeaderAdapter.setCount(o.count)
        // empty
        activity.emptyAdapter.contentVisibility((o.count?.run { if (this > 0) View.GONE else View.VISIBLE } ?: View.VISIBLE), 0,
                compatGetColor(R.color.background_gray))
        // load more
        activity.loadMoreAdapter.contentVisibility(
                if (activity.themeItemAdapter.itemCount < Const.FETCH_SIZE) View.GONE else View.VISIBLE)
        // over
        if (o.themeList.size < Const.FETCH_SIZE) {
            // Unlike the empty view, which follows the server count, this follows the page size
            // against Const.FETCH_SIZE.
            activity.fetchOver = true
            activity.loadMoreAdapter.refresh(false)
        }
        // anim
        activity.asyncTask(Runnable {
            activity.findViewById<PtrFrameLayout>(R.id.layRefresh).anim(R.anim.fade_in, 0)
            activity.findViewById<ImageView>(R.id.vPublish).anim(R.anim.fade_in, 0)
        })
    }
}
