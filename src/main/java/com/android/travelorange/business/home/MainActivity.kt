/*
 * Starts the main screen, unless the splash pages have not been seen for this app version, in
 * which case it opens SplashActivity and stops. PrimaryMenuLayout drives the screen: a switch
 * shows that tab's fragment, and the centre item opens PrimaryCenterMenuDialog. Each tab fragment
 * is created once, tagged "tab<index>", and afterwards only hidden and shown. Menu switches can
 * also arrive as Bus.MENU_SWITCH events, and resume and pause are posted on the bus.
 */
package com.android.travelorange.business.home

import android.os.Bundle
import android.support.v4.app.Fragment
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.business.SplashActivity
import com.android.travelorange.postEvent
import com.android.travelorange.spReadInt
import com.android.travelorange.startActivity

/**
 * The launcher of the main app. On a version whose guide pages were not yet seen it opens them
 * instead; otherwise it hosts the tabs of the bottom menu.
 */
class MainActivity : BaseActivity() {

    /** The tab fragments by menu index. */
    private val tabs: Map<Int, Class<out Fragment>> = mapOf(
        0 to MainHomeFragment3::class.java,
        1 to com.android.travelorange.business.MainSubjectFragment::class.java,
        3 to com.android.travelorange.business.message.MainMessageFragment::class.java,
        4 to com.android.travelorange.business.home.MainProfileFragment1::class.java,
    )

    private lateinit var vPrimaryMenu: PrimaryMenuLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any stored version other than Const.appVersionCode sends the user to the splash.
        // Returning early skips setContentView and the menu wiring.
        if (spReadInt("splash", "version") != Const.appVersionCode) {
            startActivity(SplashActivity::class.java, emptyMap(), true)
            return
        }
        setContentView(R.layout.main_activity)
        vPrimaryMenu = findViewById(R.id.vPrimaryMenu)
        vPrimaryMenu.onSwitch = { showTab(it) }
        vPrimaryMenu.onCenter = { PrimaryCenterMenuDialog.Builder(this).create().show() }
        // Shows the home tab at start, with smooth false.
        vPrimaryMenu.switchToExpected(null, 0, false)
    }

    private fun showTab(index: Int) {
        // An index with no fragment, such as 2 (the centre), is ignored.
        val cls = tabs[index] ?: return
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // Hides every fragment first, so only the chosen tab ends up visible.
        fm.fragments.forEach { transaction.hide(it) }
        val tag = "tab$index"
        val shown = fm.findFragmentByTag(tag)
        // A tab's fragment is created only the first time it is shown. Later switches find it
        // again by tag, so it keeps its state.
        if (shown == null) transaction.add(R.id.layContent, cls.newInstance(), tag) else transaction.show(shown)
        // Committing after the state is saved doesn't throw; such a transaction can be lost if the
        // activity is restored.
        transaction.commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        postEvent(Bus.MAIN_ACTIVITY_RESUME)
        // Skipped while the activity is finishing.
        if (!isFinishing) com.android.travelorange.PushDispatcher.redirectTo(this)
    }

    override fun onPause() {
        super.onPause()
        postEvent(Bus.MAIN_ACTIVITY_PAUSE)
    }

    override fun handleBusEventImpl(event: BusEvent) {
        // event.obj has to be an Int menu index, or the cast throws.
        if (event.act == Bus.MENU_SWITCH && isFinishing.not()) vPrimaryMenu.switchToExpected(null, event.obj as Int, true)
    }
}
