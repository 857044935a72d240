/*
 * Exercises the JavaScript bridge of the old web pages without a real browser engine. Commands go
 * straight to the page's "MNBridge" Java interface in the same form that bridge.js sends them.
 * Answers are read from the last javascript: URL the app loaded into the page. Where a check needs
 * the page's own script, Rhino runs bridge.js and the page's inline scripts against a stub
 * document. deliver then replays the app's last URL into that same scope. The single test covers
 * titles, storage, login state, refresh, a child page with data transfer, a QR join, tab switching
 * and logout.
 */
package com.android.travelorange.old

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.android.travelorange.R
import com.android.travelorange.activity.MainActivity
import com.android.travelorange.activity.user.LoginActivity
import com.garrivo.jsmodel.BridgeWebView
import com.garrivo.jsmodel.MNWebViewActivity
import com.garrivo.quickmark.MipcaActivityCapture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each command the H5 pages send through the bridge does its native part. */
@RunWith(RobolectricTestRunner::class)
class BridgeTest : OldAppTest() {

    /**
     * Depth-first search of the view tree for the first shown BridgeWebView, so pages that are not
     * shown are skipped. If none is shown, the !! below throws.
     */
    private fun page(screen: Activity): BridgeWebView {
        fun find(v: View): BridgeWebView? = if (v is BridgeWebView && v.isShown) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(screen.window.decorView)!!
    }

    /** What a page's bridge.js sends for send(method, data, callback). */
    private fun js(page: BridgeWebView, method: String, data: String = "{}", callback: String = "") {
        (shadowOf(page).getJavascriptInterface("MNBridge") as BridgeWebView.Bridge).send("", """{"method":"$method","data":$data}""", callback)
        idle()
    }

    /** The global object of the page's scripts that run. */
    private var scope: ScriptableObject? = null

    /**
     * Runs a page's scripts (bridge.js and its own) as its WebView would, with the page's bridge as
     * window.MNBridge and a document that keeps the texts set on it; returns the document's elements.
     */
    private fun scripts(page: BridgeWebView, file: String): MutableMap<String, Any?> {
        val html = app().assets.open("orange/$file").reader().readText()
        // The scripts run in order: first the stub document, then bridge.js, then each inline
        // script of the page. The stub returns one object per id, kept in shown, so text that a
        // script sets on an element can be read back from the returned map.
        val code = listOf("var window = this, shown = {}; var document = {getElementById: function (id) { return shown[id] = shown[id] || {}; }," +
            " querySelectorAll: function () { return []; }};", app().assets.open("orange/bridge.js").reader().readText()) +
            Regex("<script>(.*?)</script>", RegexOption.DOT_MATCHES_ALL).findAll(html).map { it.groupValues[1] }
        // The scope is the window object, so placing the Java interface on it makes it
        // window.MNBridge for bridge.js.
        scope = inJs { cx -> cx.initStandardObjects().also { ScriptableObject.putProperty(it, "MNBridge", Context.javaToJS(shadowOf(page).getJavascriptInterface("MNBridge"), it)) } }
        code.forEach { script -> inJs { cx -> cx.evaluateString(scope, script, file, 1, null) } }
        idle()
        @Suppress("UNCHECKED_CAST")
        return scope!!.get("shown", scope) as MutableMap<String, Any?>
    }

    private fun <T> inJs(block: (Context) -> T): T {
        val cx = Context.enter()
        try {
            // Level -1 makes Rhino interpret the scripts instead of compiling them to classes.
            cx.optimizationLevel = -1
            return block(cx)
        } finally {
            // Every enter is paired with an exit even when a script throws, so the thread's Rhino
            // context is always released.
            Context.exit()
        }
    }

    /** Hands the page's scripts what the app last sent the page (a javascript: URL). */
    private fun deliver(page: BridgeWebView) {
        // Stripping the scheme leaves the body of the URL, which runs as plain script in the
        // page's scope.
        inJs { cx -> cx.evaluateString(scope, shadowOf(page).lastLoadedUrl.removePrefix("javascript:"), "native", 1, null) }
        idle()
    }

    @Test
    fun theNativeCommandsOfThePages() {
        val user = signIn("13800000030", "pw", "2")
        val main = open(MainActivity::class.java)
        click(main, R.id.menu_three_container)
        val trip = page(main)
        js(trip, "setViewControllerTitle", """{"title":"我的行程"}""")
        js(trip, "setNavRightTitle", """{"navRightTitle":"完成"}""")
        assertTrue(texts(main).containsAll(listOf("我的行程", "完成")))
        js(trip, "setLocalStorage", """{"key":"k","value":"v1"}""")
        js(trip, "getLocalStorage", """{"key":"k"}""", "cb1")
        // The stored value comes back through callback cb1 in the URL the app loads next.
        assertTrue(shadowOf(trip).lastLoadedUrl.let { "cb1" in it && "gotValue" in it && "v1" in it })
        js(trip, "isLogin", callback = "cb2")
        // The answer is JSON escaped inside a string, hence the escaped quotes, and it must carry
        // the signed-in user's id.
        assertTrue(shadowOf(trip).lastLoadedUrl.let { "cb2" in it && "\\\"isLogin\\\":\\\"1\\\"" in it && user["id"].toString() in it })
        js(trip, "refresh", """{"refreshType":1}""")
        // refreshType 1 turns pull-down on, and disableDrag turns it off again.
        assertTrue(trip.canPullDown())
        js(trip, "disableDrag")
        assertFalse(trip.canPullDown())

        js(trip, "openWebViewControllerWithDataTransfer", """{"url":"file:///android_asset/orange/personal_details.html","title":"个人详情","leftImage":"navbar_back"}""", "cb3")
        val child = openNext(main, MNWebViewActivity::class.java)
        assertTrue("个人详情" in texts(child))
        assertEquals("file:///android_asset/orange/personal_details.html", shadowOf(page(child)).lastLoadedUrl)
        js(page(child), "transferData", """{"params":"chosen"}""")
        // Data sent from the child page reaches the parent page through the parent's cb3 callback.
        assertTrue(shadowOf(trip).lastLoadedUrl.let { "cb3" in it && "chosen" in it })
        scripts(page(child), "personal_details.html")
        click(child, R.id.ll_left)
        // The left tap is answered by the page's own script: the app's message is replayed into
        // Rhino, and the script's reply closes the child.
        deliver(page(child))
        assertTrue(child.isFinishing)

        backend.store.add("group", "groupName", "杭州两日游", "code", "HZ2", "groupOwner", "1")
        js(trip, "openViewController", """{"VCId":"QRCodeReaderViewController"}""")
        val scan = shadowOf(main).peekNextStartedActivityForResult().intent
        assertEquals(MipcaActivityCapture::class.java.name, scan.component!!.className)
        // The scanned "HZ2" matches the code of the group seeded above, so exactly one join
        // request is filed.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("result", "HZ2"))
        waitUntil("the request to join") { backend.store.all("applyMessage").size == 1 }

        js(trip, "setTabbarSelectedIndex", """{"index":1}""")
        // Index 1 loads citrus.html into the page the main screen shows.
        assertEquals("file:///android_asset/orange/citrus.html", shadowOf(page(main)).lastLoadedUrl)
        val citrus = scripts(page(main), "citrus.html")
        click(main, R.id.title_orange_right_contianer)
        deliver(page(main))
        // After the right-button tap is replayed, the page script has written this text onto the
        // stub's "right" element.
        assertEquals("已选", (citrus["right"] as Map<*, *>)["textContent"])
        js(page(main), "openViewController", """{"VCId":"TOLoginNavigationController"}""")
        // Opening the login controller finishes the main screen and starts the login screen.
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
