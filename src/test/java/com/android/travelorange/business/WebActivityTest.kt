/*
 * Opens the web screen with a title, a data URL and the share flag, then checks the title bar, the
 * loaded address and the share sheet that the title's menu button raises. Picking WeChat on a
 * Robolectric device, where WeChat is not installed, must show the not-installed toast and dismiss
 * the sheet.
 */
package com.android.travelorange.business

import android.content.Intent
import android.view.View
import com.android.travelorange.AppTest
import com.android.travelorange.view.ShareDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebActivityTest : AppTest() {

    @Test
    fun showsThePageUnderItsTitleAndSharesIt() {
        // A data: URL keeps the page inside the test with no network, and the WebView must report
        // it back unchanged.
        val url = "data:text/html,<p>rules</p>"
        val web = open(WebActivity::class.java, Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
                .putExtra("title", "用户服务条款").putExtra("url", url).putExtra("share", "true"))
        assertTrue(texts(web).containsAll(listOf("用户服务条款", "分享")))
        assertEquals(url, web.vWeb.url)

        web.layTitle!!.vMenu!!.performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        // The menu button must raise the app's ShareDialog, not just any dialog.
        assertTrue(sheet is ShareDialog && sheet.isShowing)
        assertTrue(texts(sheet.window!!.decorView).containsAll(listOf("微信", "朋友圈", "QQ")))

        // no WeChat on this phone: a message, and the sheet is closed
        val wechat = arrayListOf<View>().also { sheet.window!!.decorView.findViewsWithText(it, "微信", View.FIND_VIEWS_WITH_TEXT) }
        wechat.first().performClick()
        idle()
        assertEquals("检测到您的手机并未安装微信！", ShadowToast.getTextOfLatestToast())
        assertFalse(sheet.isShowing)
    }
}
