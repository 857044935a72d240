/*
 * Shows one content item's VR page in a WebView that is built in code, with comment, share, close
 * and back controls. onCreate reads a ContentInfo from the "contentInfo" JSON extra, sets up the
 * WebView and its two clients, and wires the buttons. It then calls requestQueryContentInfo. When
 * that succeeds, contentInfo is replaced, the first vrInfo URL is loaded through refresh, and
 * intervalCountdown starts. After 60 one-second ticks the countdown calls requestStudyContent,
 * which sets isStudy to 2 and posts CONTENT_LIST_REFRESH. Sharing and commenting read contentInfo,
 * so they see the server copy once the query has returned.
 */
package com.android.travelorange.business.subject

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.Linker
import com.android.travelorange.asyncTask
import com.android.travelorange.fromJson
import com.android.travelorange.logd
import com.android.travelorange.postEvent
import com.android.travelorange.spReadBoolean
import com.android.travelorange.spWrite
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.CommentsInfo
import com.android.travelorange.api.resp.ContentInfo
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.utils.ShareHelper
import com.android.travelorange.view.AlertDialog
import com.android.travelorange.view.ProgressLineView
import com.android.travelorange.view.ShareDialog
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

@SuppressLint("SetJavaScriptEnabled")
class SubjectVRWebActivity : BaseActivity() {

    /**
     * Set from the intent extra in onCreate and replaced by the server copy on query success; the
     * share, comment and study code all read this field.
     */
    lateinit var contentInfo: ContentInfo
    lateinit var vWeb: WebView

    /**
     * Seconds of viewing before study is reported; countdown starts here and drops by one each
     * timer tick.
     */
    private val intervalCountdown = 60
    private var countdown = intervalCountdown

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subject_vr_web_activity)

        val json = intent.getStringExtra("contentInfo")
        // The extra must carry ContentInfo JSON because every later step reads contentInfo.
        contentInfo = fromJson(json, ContentInfo::class.java)

        // Shows the dialog only while the "vrRemind" flag in the "training" preferences is false.
        // The flag is written only when the user taps the button, so it is shown once per install.
        remindTrainingTipFirstTime()

        //布局不能设置为沉浸式的场景，状态栏布局要动态设置高度
        val vFitTitle: View = findViewById(R.id.vFitTitle)
        if (isTranslucentStatus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Pads the title bar by the status bar height only when the status bar is translucent
            // on KitKat or later; otherwise the spacer collapses to 0.
            vFitTitle.layoutParams.height = Const.statusBarHeight
        } else vFitTitle.layoutParams.height = 0

        findViewById<ImageView>(R.id.vClose).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.vBack).setOnClickListener { onBackPressed() }

        val par = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Built with the application context and added to layWebContainer by hand, so onDestroy
        // must remove it from that container itself.
        vWeb = WebView(applicationContext)
        vWeb.layoutParams = par
        val vWebContainer = findViewById<FrameLayout>(R.id.layWebContainer)
        vWebContainer.addView(vWeb)

        vWeb.overScrollMode = View.OVER_SCROLL_NEVER//滑动到顶到底不出现反复效果
        vWeb.setFadingEdgeLength(0) //滚动栏效果,去掉滚动条黑色渐变效果
        vWeb.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                logd("页面内容加载失败")
            }

            // Always returns true, so the WebView never navigates on its own. A "tel:" URI opens
            // the dialer with the text after the last "/" (for example "tel://123" dials 123).
            // Every other URI is loaded into this same view.
            override fun shouldOverrideUrlLoading(view: WebView?, uri: String?): Boolean {
                logd("WebViewClient overrideUrl uri $uri")
                if (uri != null) {
                    if (uri.startsWith("tel:")) {
                        // For "tel:123" there is no "/", so lastIndexOf gives -1, substring(0)
                        // keeps the whole string, and removePrefix leaves "123".
                        val mobile = uri.substring(uri.lastIndexOf("/") + 1).removePrefix("tel:")
                        uri.logd("WebViewClient mobile $mobile")
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobile"))
                        // NEW_TASK is set on the dial intent even though it starts from an
                        // activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } else { // webview 跳转
                        view?.loadUrl(uri)
                    }
                }
                return true//交给app自己处理或者其他方式
            }
        }
        val settings: WebSettings? = vWeb.settings
        settings?.run {
            setBuiltInZoomControls(true) //支持双击放大缩小
            javaScriptEnabled = true //设置和JS交互
            useWideViewPort = true //扩大比例
            loadWithOverviewMode = true //自适应屏幕
            setSupportZoom(true) //支持缩放
            builtInZoomControls = true //启用内置缩放装置
            displayZoomControls = false //不显示缩放按钮
            // With LOAD_NO_CACHE every page load, including refresh, goes to the network.
            cacheMode = WebSettings.LOAD_NO_CACHE//缓存模式
            allowFileAccess = false // 禁用文件访问
            allowFileAccessFromFileURLs = false // 禁止file注入或javascript注入
            allowUniversalAccessFromFileURLs = false // 禁止file注入或javascript注入
            javaScriptCanOpenWindowsAutomatically = true //允许JS自动打开新窗口
            loadsImagesAutomatically = true //自动加载图片
            defaultTextEncodingName = "utf-8"// 设置编码格式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = mixedContentMode
            }
        }

        vWeb.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // Returning true tells the WebView the alert is handled here. The page's script
                // waits until confirm is called, and the dialog cannot be cancelled, so the button
                // is the only way out.
                AlertDialog.Builder(this@SubjectVRWebActivity)
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton("好的") { dialog, which ->
                        dialog.dismiss()
                        result?.confirm()
                    }
                    .setCancelable(false)
                    .create().show()
                return true
            }

            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // The page's JavaScript confirm() resolves to true on the positive button and
                // false on cancel. The dialog cannot be cancelled, so one of the two is always
                // called.
                AlertDialog
                    .Builder(this@SubjectVRWebActivity)
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton("好的") { dialog, which ->
                        dialog.dismiss()
                        result?.confirm()//点击确定按钮时调用confirm方法
                    }
                    .setNegativeButton("取消") { dialog, which ->
                        dialog.dismiss()
                        result?.cancel();//点击取消按钮时调用cancel方法
                    }
                    .setCancelable(false)
                    .create()
                    .show()
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                logd("web load progress ...  [$newProgress]")
                super.onProgressChanged(view, newProgress)
                // The bar stays visible below 100 and is hidden once loading reports 100.
                findViewById<ProgressLineView>(R.id.vProgress).visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                findViewById<ProgressLineView>(R.id.vProgress).updateProgress(newProgress)
            }
        }

        findViewById<TextView>(R.id.vComments).setOnClickListener {
            // "toComments" opens the comment list with contentInfo as JSON, and "createComments"
            // opens the input dialog. Any other flag does nothing. The choice runs inside
            // asyncTask.
            VR2CommentsDialog.Builder(this).setListener(object : OnClickListener1 {
                override fun onClick(dialog: Dialog, flag: String) {
                    dialog.dismiss()
                    this@SubjectVRWebActivity.asyncTask(Runnable {
                        when (flag) {
                            "toComments" -> this@SubjectVRWebActivity.startActivity(CommentsListActivity::class.java, mapOf("contentInfo" to toJson(contentInfo)))
                            "createComments" -> {
                                CommentsInputDialog.Builder(this@SubjectVRWebActivity).setListener(object : OnInputSubmitClickListener {
                                    override fun onInputSubmitClick(dialog: Dialog, content: String?, image: String?, targetId: Long?, displayName: String?) {
                                        dialog.dismiss()
                                        // Only content and image are used; targetId and
                                        // displayName are ignored.
                                        requestCreateComments(content, image)
                                    }
                                }).create().show()
                            }
                        }
                    })
                }
            }).create().show()

        }
        findViewById<ImageView>(R.id.vShare).setOnClickListener {
            ShareDialog.Builder(this).setCallback { dialog, shareType ->
                dialog.dismiss()
                // A null desc becomes an ideographic space. A desc longer than 50 characters is
                // cut, so 80 characters become the first 50 plus "..", 52 in all.
                var desc = contentInfo.desc ?: "\u3000"
                if (desc.length > 50) desc = "${desc.substring(0, 50)}.."
                // Shares the page currently shown, which may differ from the vrInfo URL after
                // in-page navigation.
                val url = vWeb.url
                when (shareType) {
                    "wechat" -> ShareHelper.wechat(this@SubjectVRWebActivity, url, contentInfo.title ?: "", desc, contentInfo.image ?: Linker.shareAppLogo)
                    "qq" -> ShareHelper.qq(this@SubjectVRWebActivity, url, contentInfo.title ?: "", desc, contentInfo.image ?: Linker.shareAppLogo)
                    "wechat_circle" -> ShareHelper.wechatCircle(this@SubjectVRWebActivity, url, contentInfo.title ?: "", desc, contentInfo.image ?: Linker.shareAppLogo)
                }
            }.create().show()
        }
        findViewById<TextView>(R.id.vTitle).text = contentInfo.title ?: ""
        // Nothing is loaded into the WebView until this query succeeds.
        requestQueryContentInfo()
    }

    private fun refresh() {
        // Loads only the first vrInfo entry. Nothing loads if vrInfo is null or empty or its url
        // is null.
        contentInfo.vrInfo?.firstOrNull()?.url?.let { vWeb.loadUrl(it) }
    }

    private fun requestQueryContentInfo() {
        requester().querySubjectContentInfo(contentInfo.id)
            .requestSchedulers().attach(this)
            .subscribe(object : SimpleObserver<ContentInfo.Wrapper, ContentInfo>() {
                // Order matters: contentInfo is replaced first so the event, refresh and the
                // isStudy check in intervalCountdown all see the server values.
                override fun onSuccess(data: ContentInfo.Wrapper) {
                    contentInfo = data.contentInfo
                    postEvent(Bus.CONTENT_LIST_REFRESH, contentInfo)
                    refresh()
                    intervalCountdown()
                }
            }
                .ui(ReqUi().sneakerError())
            )
    }

    private fun remindTrainingTipFirstTime() {
        val remind = spReadBoolean("training", "vrRemind", false)
        if (!remind) {
            AlertDialog.Builder(this)
                .setMessage("观看360全景一分钟，表示已经学习了这个全景。")
                .setCancelable(false)
                .setPositiveButton("知道了") { dialog, which ->
                    dialog.dismiss()
                    spWrite("training", "vrRemind", true)
                }
                .create().show()
        }
    }

    internal fun requestCreateComments(content: String?, pic: String?) {
        // A null content or pic is sent as an empty string.
        requester().createComments(contentInfo.id, content ?: "", pic ?: "")
            .requestSchedulers().attach(this)
            .subscribe(object : SimpleObserver<CommentsInfo.Wrapper, CommentsInfo>() {
                // Only the local commentNum is incremented; unlike the study path, no
                // CONTENT_LIST_REFRESH is posted here.
                override fun onSuccess(data: CommentsInfo.Wrapper) {
                    //更新详情
                    contentInfo.commentNum++
                }
            }
                .ui(ReqUi().sneaker(this, "正在评论", "已评论"))
            )
    }

    override fun onResume() {
        super.onResume()
        vWeb.onResume()
        // pauseTimers in onPause stops JavaScript timers for every WebView in the process, so they
        // are resumed here each time.
        vWeb.resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        vWeb.onPause()
        vWeb.pauseTimers()
    }

    override fun onBackPressed() {
        // Steps back through the WebView history first and leaves the activity only when there is
        // no earlier page.
        if (!webGoBack()) super.onBackPressed()
    }

    private fun webGoBack(): Boolean {
        var handle = false
        if (vWeb.canGoBack()) {
            vWeb.goBack()
            handle = true // 返回上一页面
        }
        return handle
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A back key that moves the page back is consumed here, so onBackPressed does not also run
        // for that press.
        if (keyCode == KeyEvent.KEYCODE_BACK && webGoBack()) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Blanks the page and clears history before removing the view and destroying it. destroy
        // is called only after the view is detached from its container.
        vWeb.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        vWeb.clearHistory()

        findViewById<FrameLayout>(R.id.layWebContainer).removeView(vWeb)
        vWeb.destroy()
        super.onDestroy()
    }

    private fun intervalCountdown() {
        val study = contentInfo.isStudy
        // An isStudy of 2 is what requestStudyContent sets, so already-studied content never
        // starts the timer.
        if (study == 2) return
        // Bound to DESTROY, so ticks continue while the activity is paused. They are delivered on
        // the main thread, so countdown is only changed there.
        Observable.interval(1, 1, TimeUnit.SECONDS)
            .compose(this@SubjectVRWebActivity.bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Countdown keeps decreasing past zero, so it equals 0 on exactly one tick, the
                // 60th, and the request is sent at most once per timer.
                countdown--
                if (countdown == 0) requestStudyContent()
            }
    }

    private fun requestStudyContent() {
        // Checked again because isStudy may have been set to 2 since the timer began.
        if (contentInfo.isStudy == 2) return
        requester().studyContent(contentInfo.id)
            .requestSchedulers().attach(this)
            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                override fun onSuccess(data: EmptyEntity) {
                    // Marks the content studied locally and notifies lists with the updated
                    // object; on failure nothing changes and no retry is made.
                    contentInfo.isStudy = 2
                    postEvent(Bus.CONTENT_LIST_REFRESH, contentInfo)
                }
            })
    }
}
