/*
 * Plays the fade_in animation on the refresh layout and the comments layout of the activity held
 * by the callback.
 */
package com.android.travelorange.business.subject

import android.widget.LinearLayout
import com.android.travelorange.R
import com.android.travelorange.anim
import `in`.srain.cube.views.ptr.PtrFrameLayout

class FadeInRunnable(private val callback: QueryContentInfoCallback) : Runnable {
    override fun run() {
        callback.activity.findViewById<PtrFrameLayout>(R.id.layRefresh).anim(R.anim.fade_in, 0)
        callback.activity.findViewById<LinearLayout>(R.id.layComments).anim(R.anim.fade_in, 0)
    }
}
