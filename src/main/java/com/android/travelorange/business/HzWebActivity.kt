/*
 * Loads the url extra into a WebView that fills the screen, with JavaScript on. The companion
 * keeps one static listener shared by every instance, and onDestroy destroys the WebView before
 * the activity goes.
 */
package com.android.travelorange.business

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.android.travelorange.BaseActivity
import com.hdhz.hezisdk.listener.HzSDKListener

/** The page behind a hezi ad banner (extra url); the SDK's page reports to the listener set first. */
@SuppressLint("SetJavaScriptEnabled")
class HzWebActivity : BaseActivity() {

    companion object {
        /**
         * Static, so it outlives any one activity and is replaced by each later setHzSDKListener
         * call.
         */
        private var listener: HzSDKListener? = null

        @JvmStatic
        fun setHzSDKListener(l: HzSDKListener?) {
            listener = l
        }
    }

    private lateinit var vWeb: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built on the application context, so the view holds no reference to this activity.
        vWeb = WebView(applicationContext)
        setContentView(vWeb)
        vWeb.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps the links the page follows inside this WebView instead of
        // handing them to a browser.
        vWeb.webViewClient = WebViewClient()
        // A missing url extra loads an empty string.
        vWeb.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity still exists.
        vWeb.destroy()
        super.onDestroy()
    }
}
