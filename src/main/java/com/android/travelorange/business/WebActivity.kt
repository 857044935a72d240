/*
 * Hosts a WebView built in code, loading the URL and title given in the launch intent. Its client
 * sends tel: links to the dialer and loads every other link in the same view. Its chrome client
 * shows JavaScript alerts and confirms as native dialogs and drives a progress line. The title-bar
 * menu shares the page through initTitle, vWeb and qqShareListener, and onActivityResult sends QQ
 * results back to that listener. Back steps through web history first, and onDestroy tears the
 * view down.
 */
package com.android.travelorange.business

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.logd
import com.android.travelorange.view.ProgressLineView
import com.tencent.tauth.Tencent

@SuppressLint("SetJavaScriptEnabled")
class WebActivity: BaseActivity() {

    /**
     * Set from the "url" extra in onCreate; a missing extra becomes an empty string.
     */
    private lateinit var initUrl: String
    /**
     * Public because the share flow reads it as the share title; it is empty when the "title"
     * extra is missing.
     */
    lateinit var initTitle: String

    lateinit var vWeb: WebView

    val qqShareListener = QqShareListener(this)

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_activity)

        val lpWeb = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // Built with the application context and added to layWebContainer; onDestroy removes it
        // from that same container.
        vWeb = WebView(applicationContext)
        vWeb.layoutParams = lpWeb
        val layout = findViewById<FrameLayout>(R.id.layWebContainer)
        layout.addView(vWeb)
        vWeb.overScrollMode = View.OVER_SCROLL_NEVER
        vWeb.setFadingEdgeLength(0)

        // WebView Client
        vWeb.webViewClient = object : WebViewClient() {

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                logd("页面内容加载失败")
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                logd("WebViewClient overrideUrl uri $url")
                if (url != null && url.startsWith("tel:")) {
                    val mobile = url.substring(maxOf(url.lastIndexOf("/"), url.indexOf(":")) + 1)
                    url.logd("WebViewClient mobile $mobile")
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobile"))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } else {
                    if (view != null) {
                        if (url != null) {
                            view.loadUrl(url)
                        }
                    }
                }
                // Returning true for every URL stops the WebView from loading anything by itself.
                // Non-tel links are loaded through loadUrl above, and a null URL is dropped.
                return true
            }

        }

        // WebView Settings
        val settings = vWeb.settings
        if (settings != null) {
            settings.builtInZoomControls = true
            settings.javaScriptEnabled = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.setSupportZoom(true)
            settings.domStorageEnabled = true
            settings.builtInZoomControls=true
            settings.displayZoomControls=false
            // LOAD_NO_CACHE makes every load skip the cache and go to the network.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            //禁用文件访问
            settings.allowFileAccess = false
            settings.allowFileAccessFromFileURLs = false
            settings.allowUniversalAccessFromFileURLs = false
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.loadsImagesAutomatically = true
            settings.defaultTextEncodingName = "utf-8"
            if (Build.VERSION.SDK_INT >= 21) {
                settings.mixedContentMode = settings.mixedContentMode
            }
        }

        // WebView ChromeClient
        vWeb.webChromeClient = object : WebChromeClient() {

            // Returning true tells the WebView the app shows the dialog. Because the dialog can't
            // be cancelled, its positive button, which holds result, is the only way to close it.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                AlertDialog.Builder(this@WebActivity)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton("好的", JsAlertClickListener(result))
                        .setCancelable(false)
                        .create()
                        .show()
                return true
            }

            // Unlike the alert, this dialog can be cancelled, and cancelling it calls
            // result.cancel(), so the script receives false.
            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                AlertDialog.Builder(this@WebActivity)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton("好的", JsConfirmOkListener(result))
                        .setNegativeButton("取消", JsConfirmCancelListener(result))
                        .setOnCancelListener { result?.cancel() }
                        .create()
                        .show()
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                logd("web load progress ...  [$newProgress]")
                super.onProgressChanged(view, newProgress)
                // The bar stays visible below 100 and is hidden once loading reaches 100.
                findViewById<ProgressLineView>(R.id.vProgress).visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                findViewById<ProgressLineView>(R.id.vProgress).updateProgress(newProgress)
            }

        }

        // A missing extra counts as "true". Any other text that isn't "true", ignoring case, turns
        // into false and hides the menu.
        val share = (intent.getStringExtra("share") ?: "true").toBoolean()
        layTitle?.vMenu?.visibility = if (share) View.VISIBLE else View.GONE
        layTitle?.vMenu?.setOnClickListener(ShareClickListener(this))

        initUrl = intent.getStringExtra("url") ?: ""
        initTitle = intent.getStringExtra("title") ?: ""
        layTitle?.title(initTitle)

        vWeb.loadUrl(initUrl)
    }

    override fun onResume() {
        super.onResume()
        vWeb.onResume()
        vWeb.resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        vWeb.onPause()
        // pauseTimers pauses JavaScript timers for all WebViews in the process, and onResume turns
        // them back on.
        vWeb.pauseTimers()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the page's history first and only falls through to the default handling
            // when there is nothing to go back to.
            if (vWeb.canGoBack()) {
                vWeb.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // The page is blanked and its history cleared first. The view is then taken out of its
        // container before destroy(), and all of this happens before super.onDestroy().
        vWeb.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        vWeb.clearHistory()
        val layout = findViewById<FrameLayout>(R.id.layWebContainer)
        layout.removeView(vWeb)
        vWeb.destroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to the Tencent SDK along with the same listener that the QQ share
        // call uses.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener)
        // QQ share request / result codes
        if (requestCode == 10100 && (resultCode == 10103 ||
                        resultCode == 10104 ||
                        resultCode == 11103)) {
            Tencent.handleResultData(data, qqShareListener)
        }
    }

}
