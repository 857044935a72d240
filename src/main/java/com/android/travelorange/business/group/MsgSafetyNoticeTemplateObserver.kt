/*
 * When the template query succeeds, fills the activity's safety-notice template adapter and then
 * fades the list in.
 */
package com.android.travelorange.business.group

import android.support.v7.widget.RecyclerView

import com.android.travelorange.R
import com.android.travelorange.anim
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.MsgContentTxtTemplateInfo
import com.android.travelorange.asyncTask

class MsgSafetyNoticeTemplateObserver(private val activity: GroupMsg1TemplateListActivity) : SimpleObserver<MutableList<MsgContentTxtTemplateInfo>>() {
    override fun onSuccess(o: MutableList<MsgContentTxtTemplateInfo>) {
        // The received templates reach the adapter before the animation is queued.
        activity.msgSafetyTemplateAdapter.set(o)
        // The fade_in animation on vRecycler is queued through asyncTask instead of being started
        // directly in this callback.
        activity.asyncTask(object : Runnable {
            override fun run() {
                anim(activity.findViewById<RecyclerView>(R.id.vRecycler),
                        R.anim.fade_in, isAnimListener = false)
            }
        })
    }

}
