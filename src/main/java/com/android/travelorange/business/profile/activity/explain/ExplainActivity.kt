/*
 * Shows a fixed web page in a WebView, lets the user share that page to WeChat, WeChat Moments or
 * QQ, and routes an apply button according to the signed-in user's state. onCreate sets up the
 * WebView and its two clients, then loads the page. The view client sends tel: links to the dialer
 * and keeps every other navigation inside the same view. The chrome client shows JavaScript alerts
 * and confirms as native dialogs and drives the progress bar. The QQ share listener is used both
 * by the QQ share call and by onActivityResult, which must pass results to the Tencent SDK for the
 * listener to fire.
 */
package com.android.travelorange.business.profile.activity.explain

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.activity
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.business.account.LoginActivity
import com.android.travelorange.business.profile.AuditActivity
import com.android.travelorange.business.profile.AuditResultActivity
import com.android.travelorange.business.question.QaPrizeAuditDialog
import com.android.travelorange.currUser
import com.android.travelorange.isActivityAlive
import com.android.travelorange.logd
import com.android.travelorange.startActivity
import com.android.travelorange.toast2
import com.android.travelorange.Linker
import com.android.travelorange.utils.ShareHelper
import com.android.travelorange.view.ShareDialog
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import kotlinx.android.synthetic.main.activity_explain.*

class ExplainActivity : BaseActivity() {

    // QQ share callbacks; each outcome is only logged, and completion returns early when the
    // activity is no longer alive.
    private val qqShareListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            logd("qqShareListener onComplete")
            if (!isActivityAlive()) return
        }

        override fun onError(error: UiError?) {
            logd("qqShareListener onError $error")
        }

        override fun onCancel() {
            logd("qqShareListener onCancel")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explain)

        web_view.overScrollMode = WebView.OVER_SCROLL_NEVER
        web_view.setFadingEdgeLength(0)

        web_view.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                logd("页面内容加载失败")
            }

            // Always returns true, so the WebView never navigates by itself; a null uri therefore
            // loads nothing.
            override fun shouldOverrideUrlLoading(view: WebView?, uri: String?): Boolean {
                logd("WebViewClient overrideUrl uri $uri")
                uri?.run {
                    if (uri.startsWith("tel:")) {
                        val mobile = uri.substring(uri.lastIndexOf("/") + 1).removePrefix("tel:")
                        logd("WebViewClient mobile $mobile")
                        //启动拨号电话
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobile"))
                        // NEW_TASK lets the dialer start in its own task.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    } else {
                        // Non-tel URLs are reloaded into this same WebView rather than handed to
                        // an external browser.
                        view?.loadUrl(uri)
                    }
                }
                return true
            }
        }

        // 让webview可以调用js的方法
        val webSettings = web_view.settings
        webSettings?.let {
            webSettings.builtInZoomControls = true
            webSettings.javaScriptEnabled = true//这个是设置是否使用js语法，必须设置，否则页面一些按钮点击会没反应
            webSettings.useWideViewPort = true//这个设置是当加载的页面的容易小于webview的时候，会自动使用每一列的宽度来自动放大图片
            webSettings.loadWithOverviewMode = true//这个设置是缩放屏幕至适合的大小
            webSettings.setSupportZoom(true)//设置支持缩放
            webSettings.builtInZoomControls = true//这个必须设置，因为会用到上面的setSupportZoom方法，所以必须写，否则会报错
            webSettings.displayZoomControls = false//是否显示缩放按钮,false代表不显示
            // 缓存模式如下：
            // LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
            // LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
            // LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
            // LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
            //禁止WebView访问本地文件
            webSettings.allowFileAccess = false
            webSettings.allowFileAccessFromFileURLs = false
            webSettings.allowUniversalAccessFromFileURLs = false
            // 设置webview的弹窗is可以生效.
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            webSettings.loadsImagesAutomatically = true// 开始图片显示
            // 设置默认编码
            webSettings.defaultTextEncodingName = "utf-8"
            // mixedContentMode only exists from Lollipop onward, so the call is guarded by the SDK
            // level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.mixedContentMode = webSettings.mixedContentMode
            }
        }

        web_view.webChromeClient = object : WebChromeClient() {
            // Returning true tells the WebView that the alert is handled here, so the page stays
            // blocked until result is confirmed.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                AlertDialog.Builder(this@ExplainActivity)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton("好的", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, p1: Int) {
                                dialog.dismiss()
                                // Confirming the JsResult releases the page's alert() call;
                                // without it the page would wait indefinitely.
                                result?.confirm()
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show()
                // The dialog is not cancelable, so the button is the only way out and the result
                // is always confirmed exactly once.
                return true
            }

            // Maps the page's confirm() to a two-button dialog; OK yields true and Cancel yields
            // false in JavaScript.
            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                AlertDialog.Builder(this@ExplainActivity)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton("好的", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, p1: Int) {
                                dialog.dismiss()
                                result?.confirm()
                            }
                        })
                        .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, p1: Int) {
                                dialog.dismiss()
                                result?.cancel()
                            }
                        })
                        .setOnCancelListener { result?.cancel() }
                        .create()
                        .show()
                // Unlike the alert dialog, this one can be dismissed with Back, so the cancel
                // listener also answers the result and the page is never left waiting.
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                logd("web load progress ...  [$newProgress]")
                super.onProgressChanged(view, newProgress)
                // The bar stays visible below 100 and hides at 100; for example, progress 80 shows
                // the bar at 80, and a later 100 hides it.
                vProgress.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                vProgress.updateProgress(newProgress)
            }
        }

        // Loading starts only after both clients and the settings are in place, so the first
        // navigation already uses them.
        web_view.loadUrl("https://share.app.example/share-explain/index.html?#!/apply")

        // 分享
        share.setOnClickListener {
            ShareDialog.Builder(this@ExplainActivity)
                    .setCallback(object : ShareDialog.Callback {
                        // The dialog is closed before sharing starts; a platform string other than
                        // the three handled values does nothing.
                        override fun onClick(dialog: Dialog, platform: String?) {
                            dialog.dismiss()

                            val shareTitle = "听说你擅长讲解，不妨尝试来做个倍儿有面的讲解员，没有贪黑起早，收入节节高，还有机会成为最红的明星导游，名额有限..."
                            val shareUrl = "https://share.app.example/share-explain/index.html?#!/apply"
                            when (platform) {
                                "wechat" -> {
                                    ShareHelper.wechat(this@ExplainActivity,
                                            url = shareUrl,
                                            body = "伴个桔子明星讲解员火热选拔中...",
                                            subject = shareTitle,
                                            imgUrl = Linker.shareAppLogo
                                    )
                                }
                                "qq" -> {
                                    // Only the QQ share is given qqShareListener, whose callbacks
                                    // arrive through onActivityResult below.
                                    ShareHelper.qq(this@ExplainActivity,
                                            url = shareUrl,
                                            title = "伴个桔子明星讲解员火热选拔中...",
                                            subject = shareTitle,
                                            imgUrl = Linker.shareAppLogo,
                                            shareListener = qqShareListener
                                    )
                                }
                                "wechat_circle" -> {
                                    ShareHelper.wechatCircle(this@ExplainActivity,
                                            url = shareUrl,
                                            body = "伴个桔子明星讲解员火热选拔中...",
                                            subject = shareTitle,
                                            imgUrl = Linker.shareAppLogo
                                    )
                                }
                            }
                        }
                    })
                    .create()
                    .show()
        }

        // 申请
        apply.setOnClickListener {
            // With no signed-in user, the login screen is shown and no status checks run.
            if (App.get().currentUser == null) {
                startActivity<LoginActivity>()
            } else if (GuideInfo.STATUS_NORMAL == currUser().status
                    || GuideInfo.STATUS_FAILURE == currUser().status) {
                // Guide status is checked before commissioner status, so a guide whose status is
                // normal or failed gets this dialog whatever their commissioner status is.
                QaPrizeAuditDialog.Builder(activity())
                        .setMessage("对不起，\n你目前还不是认证导游，\n需要通过导游认证才可进行讲解~")
                        .setListener(object : QaPrizeAuditDialog.Callback {
                            override fun onClick(d: Dialog) {
                                d.dismiss()
                                // From the dialog, a user in the un-audited state goes to
                                // AuditActivity and anyone else goes to AuditResultActivity.
                                startActivity(if (currUser().isUnAuditState) AuditActivity::class.java else AuditResultActivity::class.java)
                            }
                        })
                        .create()
                        .show()
            } else if (GuideInfo.STATUS_AUDIT_ING == currUser().status) {
                // A guide still under audit only gets a toast, even if their commissioner status
                // is set.
                toast2("你的导游认正在等待审核中，请等待审核通过！")
            } else if (GuideInfo.EXPLAIN_STATUS_CERTING == currUser().comissionerStatus) {
                toast2("讲解专员申请中，请耐心等待审核！")
            } else if (GuideInfo.EXPLAIN_STATUS_CERT_CERTED == currUser().comissionerStatus) {
                toast2("你已经是讲解专员，无需重复申请")
            } else {
                // Reached only by a signed-in user whose guide status matches none of the three
                // checked values and whose commissioner status is neither in progress nor
                // certified.
                startActivity<ExplainApplyActivity>()
            }
        }
    }

    // Only defers to the base class; the when block adds no handling of its own.
    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        when (event.act) {
            else -> {
            }
        }
    }

    // Tears the WebView down before calling super so that it is gone before the base activity
    // finishes destroying.
    override fun onDestroy() {
        // 释放webview的内存
        web_view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        web_view.clearHistory()
        // The WebView is detached from its container before destroy(), because destroy() is meant
        // to run on a view that has already left the view hierarchy.
        layWebContainer.removeView(web_view) // 必须要在主线程中调用
        web_view.destroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every activity result to the Tencent SDK so that the QQ share reports to
        // qqShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener)
        // For request code 10100 with result code 10103, 10104 or 11103, the returned data is also
        // handed to handleResultData with the same listener.
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104
                    || resultCode == 11103) {
                Tencent.handleResultData(data, qqShareListener)
            }
        }
    }
}
