/*
 * Runs the app's start-up under Robolectric and checks how the version stored under the "splash"
 * preferences chooses the first screen. With nothing stored, the main screen starts the splash
 * guide and finishes. Confirming on the guide's last page writes the app's version code and
 * returns to the main screen. With that version already stored, the main screen starts nothing and
 * shows its primary menu.
 */
package com.android.travelorange.business

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.business.home.PrimaryMenuLayout
import com.android.travelorange.spReadInt
import com.android.travelorange.spWrite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartShowsTheGuidePagesThenTheMainScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val toSplash = shadowOf(main).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, toSplash.component!!.className)
        assertTrue(main.isFinishing)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, toSplash).setup().get()
        val pager = splash.findViewById<ViewPager>(R.id.vPager)
        assertEquals(4, pager.adapter!!.count)
        // Jumping to the last of the four pages and idling the main looper lets the pager lay that
        // page out, so its confirm button is attached.
        pager.currentItem = 3
        ShadowLooper.idleMainLooper()
        // Pages kept beside the current one are children too. single fails unless exactly one of
        // their confirm buttons is visible, which ties the click to the last page's button.
        val button = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<ImageView>(R.id.vConfirm) }
            .single { it.visibility == View.VISIBLE }
        button.performClick()

        // The stored value must be the current version code, the same value the later-start test
        // writes to skip the guide.
        assertEquals(Const.appVersionCode, spReadInt("splash", "version", -1))
        val toMain = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        val again = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        assertNotNull(again.findViewById<PrimaryMenuLayout>(R.id.vPrimaryMenu))
    }

    @Test
    fun laterStartOfTheSameVersionOpensTheMainScreen() {
        // Writing the current version first makes this a start after the guide has already been
        // confirmed.
        spWrite("splash", "version", Const.appVersionCode)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(View.VISIBLE, main.findViewById<PrimaryMenuLayout>(R.id.vPrimaryMenu).visibility)
    }
}
