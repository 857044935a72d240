package com.android.travelorange.home

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.business.account.LoginActivity
import com.android.travelorange.business.home.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The walk from the start on a phone of 360 by 740 dp, by touch: the tabs, the centre menu, the
 * sign-in and every screen one touch away from a tab. On each screen every control that shows
 * must have a size, lie on the screen (or in something that scrolls) and take a touch at its
 * centre.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class PhoneScreenTest : AppTest() {

    private val faults = mutableListOf<String>()

    @Test
    fun everyControlWithinATouchOfTheTabsShowsAndTakesATouch() {
        // signed out: the profile tab's header asks for the login
        var main = open(MainActivity::class.java)
        tap(main, main.findViewById(R.id.vMenuProfile))
        tap(main, main.findViewById(R.id.layPersonInfo))
        val login = openNext(main, LoginActivity::class.java)
        checkScreen("LoginActivity", login.window.decorView)
        tap(login, login.findViewById(R.id.vLoginMode))
        checkScreen("LoginActivity (password)", login.window.decorView)
        close(login)
        close(main)

        signIn("13900000001", "nickName" to "小橙", "status" to 2)
        main = open(MainActivity::class.java)
        val menu = main.findViewById<View>(R.id.vPrimaryMenu)!!
        val opened = mutableSetOf<String>()
        for (tab in listOf(R.id.vMenuHome, R.id.vMenuSubject, R.id.vMenuMessage, R.id.vMenuProfile)) {
            tap(main, main.findViewById(tab))
            val tabName = main.resources.getResourceEntryName(tab)
            checkScreen(tabName, main.window.decorView)
            // each entry of the tab that opens a screen: the screen it opens is checked too
            for (control in controls(main.window.decorView)) {
                if (control.id == View.NO_ID || isIn(control, menu) || !shown(control)) continue
                tap(main, control)
                ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.dismiss()
                val next = shadowOf(main).nextStartedActivity ?: continue
                val name = next.component!!.className
                if (!name.startsWith("com.android.travelorange") || !opened.add(name)) continue
                @Suppress("UNCHECKED_CAST")
                val screen = open(Class.forName(name) as Class<Activity>, next)
                checkScreen("$tabName > ${name.substringAfterLast('.')}", screen.window.decorView)
                close(screen)
            }
        }
        // the centre "+" opens its menu
        tap(main, main.findViewById(R.id.vMenuCenter))
        checkScreen("centre menu", ShadowDialog.getLatestDialog().window!!.decorView)
        assertEquals("", faults.joinToString("\n"))
    }

    /** Touches the control as a finger does, once it has passed the checks. */
    private fun tap(activity: Activity, found: View?) {
        val control = found!!
        val root = activity.window.decorView
        check("tap", root, control)
        val at = visibleCentre(control)
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0], at[1], 0))
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0], at[1], 0))
        idle()
    }

    private fun checkScreen(screen: String, root: View) {
        for (control in controls(root)) if (shown(control)) check(screen, root, control)
    }

    private fun check(screen: String, root: View, control: View) {
        val name = "$screen: ${control.javaClass.simpleName} " +
            (if (control.id != View.NO_ID) control.resources.getResourceEntryName(control.id) else "") +
            " '${(control as? android.widget.TextView)?.text ?: ""}'"
        val visible = Rect()
        when {
            control.width == 0 || control.height == 0 -> faults += "$name is 0 px"
            !control.getGlobalVisibleRect(visible) || visible.left >= root.width || visible.top >= root.height ->
                if (!scrolls(control)) faults += "$name is off the screen"
            else -> {
                val at = visibleCentre(control)
                val hit = hit(root, at[0], at[1])
                if (hit == null || !(hit === control || isIn(hit, control)) && !underCover(hit, control)) {
                    faults += "$name is covered by ${hit?.javaClass?.simpleName}"
                }
            }
        }
    }

    /** The shown views that take a touch or input. */
    private fun controls(v: View, out: MutableList<View> = mutableListOf()): List<View> {
        if (v.visibility != View.VISIBLE) return out
        if (v.hasOnClickListeners() || v is EditText) out += v
        if (v is ViewGroup && v !is RecyclerView && v !is AbsListView) for (i in 0 until v.childCount) controls(v.getChildAt(i), out)
        return out
    }

    private fun shown(v: View): Boolean {
        var p: Any? = v
        while (p is View) { if (p.visibility != View.VISIBLE) return false; p = p.parent }
        return v.isAttachedToWindow
    }

    private fun scrolls(v: View): Boolean {
        var p: Any? = v.parent
        while (p is View) {
            if (p is ScrollView || p is NestedScrollView || p is RecyclerView || p is AbsListView || p is ViewPager || p is HorizontalScrollView) return true
            p = p.parent
        }
        return false
    }

    private fun visibleCentre(v: View): FloatArray {
        val r = Rect()
        v.getGlobalVisibleRect(r)
        return floatArrayOf(r.exactCenterX(), r.exactCenterY())
    }

    /** The view a touch at (x, y) goes to: the topmost one there that takes touches, as ViewGroup dispatches. */
    private fun hit(v: View, x: Float, y: Float): View? {
        if (v is ViewGroup) {
            for (i in v.childCount - 1 downTo 0) {
                val c = v.getChildAt(i)
                if (c.visibility != View.VISIBLE) continue
                val cx = x + v.scrollX - c.left - c.translationX
                val cy = y + v.scrollY - c.top - c.translationY
                if (cx >= 0 && cy >= 0 && cx < c.width && cy < c.height) hit(c, cx, cy)?.let { return it }
            }
        }
        return if (v.isClickable || v.isLongClickable) v else null
    }

    private fun isIn(v: View, ancestor: View): Boolean {
        var p: Any? = v
        while (p is View) { if (p === ancestor) return true; p = p.parent }
        return false
    }

    /** Whether the control lies under an opaque view that the code shows over it (a step, a page): then it is not shown. */
    private fun underCover(hit: View, control: View): Boolean {
        var p: Any? = hit
        while (p is View && !isIn(control, p)) {
            val background = p.background
            if (background != null && (background !is ColorDrawable || background.alpha == 255)) return true
            p = p.parent
        }
        return false
    }
}
