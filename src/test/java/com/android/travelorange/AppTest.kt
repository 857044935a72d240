package com.android.travelorange

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.stub.BackendStub
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Base of the app's tests: runs the backend stand-in (emptied before each test), opens screens
 * and waits for their requests, and closes what a test opened.
 */
abstract class AppTest {

    protected lateinit var backend: BackendStub
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun startBackend() {
        backend = BackendStub.start()
        backend.reset()
        // the guide pages were seen: the main screen opens directly
        spWrite("splash", "version", Const.appVersionCode)
    }

    @After
    fun closeScreens() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // a fresh bus for the next test, so screens of this one hear nothing more
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    protected fun <T : Activity> open(type: Class<T>, intent: android.content.Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        opened += controller
        idle()
        return controller.get()
    }

    /** Opens the screen the given one started last. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : Activity> openNext(from: Activity, type: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started from $from")
        check(next.component!!.className == type.name) { "started ${next.component!!.className}, not ${type.name}" }
        return open(type, next)
    }

    /** Closes a screen that open/openNext opened, as leaving it does (paused, stopped, destroyed). */
    protected fun close(activity: Activity) {
        opened.first { it.get() === activity }.also { opened -= it }.pause().stop().destroy()
        idle()
    }

    /** Lets the main thread run what is due, once. */
    protected fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }

    /** Runs the main thread until cond holds (requests answer on it), or fails after a while. */
    protected fun waitUntil(what: String = "condition", cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /**
     * Registers a guide on the backend stand-in through the app's API and signs them in (session
     * cookie and App.currentUser); fields are then set on the guide's record (e.g. "status" to 2).
     */
    protected fun signIn(phone: String = "13900000000", vararg fields: Pair<String, Any?>): GuideInfo {
        requester().queryVerificationCode("0", "86", phone, 1, 2).blockingFirst()
        val registered = requester().register(phone, "Abc12345", backend.lastSmsCode(phone), null, 1, 2, "86").blockingFirst()
        val record = backend.store.find("guide", registered.data.userId)
        fields.forEach { record[it.first] = it.second }
        App.get().currentUser = requester().queryGuideInfo(registered.data.userId).blockingFirst().data
        idle()
        return App.get().currentUser!!
    }

    /**
     * What a pull down on a refresh layout does: its handler's refresh. (The layout's own pull
     * animates by posting itself again and again, which a paused main looper never gets past.)
     */
    protected fun pull(layout: `in`.srain.cube.views.ptr.PtrFrameLayout) {
        val handler = `in`.srain.cube.views.ptr.PtrFrameLayout::class.java.getDeclaredField("mPtrHandler").apply { isAccessible = true }
        (handler.get(layout) as `in`.srain.cube.views.ptr.PtrHandler).onRefreshBegin(layout)
    }

    /** The texts on a screen, in layout order, of the views that are shown. */
    protected fun texts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    protected fun texts(activity: Activity) = texts(activity.window.decorView)
}

/** The shown view whose text is exactly text, under this one. */
fun View.findViewWithText(text: String): View {
    val found = ArrayList<View>()
    findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    return found.firstOrNull { (it as? TextView)?.text?.toString() == text } ?: throw AssertionError("no view with text $text")
}
