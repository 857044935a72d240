package com.android.travelorange.business

import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import com.android.travelorange.Bus
import com.android.travelorange.Const
import com.android.travelorange.business.account.LoginActivity
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.postEvent
import com.android.travelorange.spWrite
import com.android.travelorange.startActivity

/**
 * Swiping on past the last guide page enters the app, as the confirm button does. The pager
 * still gets every touch.
 */
class SplashTouchListener(private val vPager: ViewPager, private val activity: SplashActivity) : View.OnTouchListener {

    private var beforeX = 0f
    private var isIntent = true

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> beforeX = event.x
            MotionEvent.ACTION_UP -> {
                val last = (vPager.adapter?.count ?: 0) - 1
                // a leftward swipe of a quarter of the width on the last page
                if (isIntent && vPager.currentItem == last && beforeX - event.x > vPager.width / 4f) {
                    isIntent = false
                    activity.spWrite("splash", "version", Const.appVersionCode)
                    activity.postEvent(Bus.FINISH, LoginActivity::class.java.simpleName)
                    activity.startActivity(MainActivity::class.java, emptyMap(), true)
                }
            }
        }
        return false
    }
}
