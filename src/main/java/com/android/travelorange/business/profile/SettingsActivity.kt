/*
 * Drives a settings screen: onCreate looks up the rows of settings_activity, fills in the cache
 * size, the version label and the saved order-time choice, and wires click handlers that open web
 * pages, other activities, the dialer, the clipboard or an app store. Rows that reach the server
 * go through requester() calls chained with requestSchedulers() and attach(this), and their
 * success callbacks update views or App state. App.get().currentUser is the shared state: when it
 * is null the logout row and the user-function section are hidden, and refreshOrderFreeTime
 * dereferences it with !!, so it must only run while a user is set. The order-time choice is kept
 * both on the server and in preferences keyed by the user id.
 */
package com.android.travelorange.business.profile

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.Linker
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.net.UpdateAppServer
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.VersionInfo
import com.android.travelorange.business.WebActivity
import com.android.travelorange.business.guide.GuideInfoEditActivity
import com.android.travelorange.isLogined
import com.android.travelorange.logd
import com.android.travelorange.requestPermissions
import com.android.travelorange.spReadString
import com.android.travelorange.spWrite
import com.android.travelorange.startActivity
import com.android.travelorange.toast
import com.android.travelorange.view.AlertDialog
import com.android.travelorange.view.SheetDialog
import com.bumptech.glide.Glide
import com.zxy.tiny.Tiny
import com.zxy.tiny.core.FileKit

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.rong.imlib.RongIMClient

import java.util.concurrent.TimeUnit

/**
 * SetTextI18n is suppressed because several labels are built from string templates or
 * concatenation, such as the version text and the cache size.
 */
@SuppressLint("SetTextI18n")
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.settings_activity)

        // The size shown is the sum of Tiny's compress directory and Glide's photo cache
        // directory, the same two caches that rxClearCache empties.
        val tinyCacheSize = Const.calcFolderLength(FileKit.getDefaultFileCompressDirectory())
        val glideCacheSize =  Const.calcFolderLength(Glide.getPhotoCacheDir(this))
        logd("#httpCacheSize #tinyCacheSize $tinyCacheSize #glideCacheSize $glideCacheSize")
        findViewById<TextView>(R.id.vClearValue).text = calcClearValue(tinyCacheSize, glideCacheSize)

        // Each of the four rule rows opens WebActivity with a title, a Linker URL and share passed
        // as the string "false", not a boolean.
        findViewById<LinearLayout>(R.id.layRule1).setOnClickListener {
            startActivity(WebActivity::class.java,
                    mapOf("title" to "用户服务条款", "url" to Linker.ruleUser, "share" to "false"))
        }

        findViewById<LinearLayout>(R.id.layRule2).setOnClickListener {
            startActivity(WebActivity::class.java,
                    mapOf("title" to "隐私政策", "url" to Linker.rulePrivacy, "share" to "false"))
        }

        findViewById<LinearLayout>(R.id.layRule3).setOnClickListener {
            startActivity(WebActivity::class.java,
                    mapOf("title" to "余额须知", "url" to Linker.ruleBalance, "share" to "false"))
        }

        findViewById<LinearLayout>(R.id.layRule4).setOnClickListener {
            startActivity(WebActivity::class.java,
                    mapOf("title" to "奖励金提现规则", "url" to Linker.ruleReward, "share" to "false"))
        }

        findViewById<LinearLayout>(R.id.layOrder).setOnClickListener {
            // Clicks do nothing unless isLogined() returns true. The three menu entries send modes
            // "1", "2" and "3", the same codes refreshOrderFreeTime turns back into labels. Each
            // entry dismisses the sheet before sending its request.
            if (isLogined()) {
                SheetDialog.Builder(this@SettingsActivity)
                        .addMenu("全天") { dialog, _ ->
                            dialog.dismiss()
                            requestSetOrderFreeTime("1")
                        }
                        .addMenu("双休") { dialog, _ ->
                            dialog.dismiss()
                            requestSetOrderFreeTime("2")
                        }
                        .addMenu("周日") { dialog, _ ->
                            dialog.dismiss()
                            requestSetOrderFreeTime("3")
                        }
                        .create().show()
            }
        }

        findViewById<LinearLayout>(R.id.layAccountSecurity).apply {
            setOnClickListener {
                if (isLogined()) {
                    startActivity(AccountSecurityActivity::class.java)
                }
            }
        }

        findViewById<LinearLayout>(R.id.layEdit).setOnClickListener {
            if (isLogined()) {
                startActivity(GuideInfoEditActivity::class.java, mapOf("type" to "other"))
            }
        }

        findViewById<LinearLayout>(R.id.layTel).setOnClickListener {
            val telephoneNumber = "000-55501234"
            // ACTION_DIAL only opens the dialer with the number filled in, so the user still
            // places the call and no call permission is needed.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephoneNumber))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        findViewById<LinearLayout>(R.id.layQQ).setOnClickListener {
            launchQQCustomerService()
        }

        findViewById<LinearLayout>(R.id.layWechat).setOnClickListener {
            val myClipboard = App.get().getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Copies whatever text vWechat currently shows, so the ID in the layout is what ends
            // up on the clipboard.
            val myClip = ClipData.newPlainText("text", findViewById<TextView>(R.id.vWechat).text)
            myClipboard.primaryClip = myClip
            toast("已复制微信号码")
        }

        findViewById<LinearLayout>(R.id.layMark).setOnClickListener {
            toMark()
        }

        findViewById<LinearLayout>(R.id.layClear).setOnClickListener {
            // Disabling the row before starting blocks a second clear while one is running. Both
            // callbacks below turn it back on.
            findViewById<LinearLayout>(R.id.layClear).isEnabled = false
            findViewById<TextView>(R.id.vClearTitle).setTextColor(0xFFAAAAAA.toInt())
            findViewById<ImageView>(R.id.vClearLoading).apply {
                visibility = View.VISIBLE
                if (this.drawable is AnimationDrawable) {
                    (this.drawable as AnimationDrawable).start()
                }
            }
            // The 500 ms delay keeps the loading animation visible for at least half a second even
            // when clearing finishes at once; the row is re-enabled when clearing succeeds or fails.
            rxClearCache().delay(500, TimeUnit.MILLISECONDS).requestSchedulers().attach(this).subscribe({
                findViewById<LinearLayout>(R.id.layClear).isEnabled = true
                // The label is set to a fixed zero after a successful clear rather than being
                // recomputed from the folders.
                findViewById<TextView>(R.id.vClearValue).text = "0B"
                findViewById<TextView>(R.id.vClearTitle).setTextColor(0xFF1F1F1F.toInt())
                findViewById<ImageView>(R.id.vClearLoading).apply {
                    if (this.drawable is AnimationDrawable) {
                        (this.drawable as AnimationDrawable).stop()
                    }
                    visibility = View.GONE
                }
            }, {
                // By default RxJava's delay() forwards errors at once, so on failure this runs
                // without the half-second wait. The size label keeps its old value.
                findViewById<LinearLayout>(R.id.layClear).isEnabled = true
                findViewById<TextView>(R.id.vClearTitle).setTextColor(0xFF1F1F1F.toInt())
                findViewById<ImageView>(R.id.vClearLoading).apply {
                    if (this.drawable is AnimationDrawable) {
                        (this.drawable as AnimationDrawable).stop()
                    }
                    visibility = View.GONE
                }
            })
        }

        findViewById<LinearLayout>(R.id.layAbout).setOnClickListener {
            startActivity(AboutActivity::class.java)
        }

        findViewById<LinearLayout>(R.id.layFeedback).setOnClickListener {
            startActivity(FeedbackActivity::class.java)
        }

        // Debug builds get " dev" appended, for example "伴个桔子 1.2 dev".
        var versionInfo = "伴个桔子 ${Const.appVersionName}"
        if (App.get().debug) {
            versionInfo += " dev"
        }
        findViewById<TextView>(R.id.vVersion).text = versionInfo
        findViewById<LinearLayout>(R.id.layVersion).setOnClickListener {
            requestCheckUpdate()
        }

        // Logout is only offered while a user is set. This is evaluated once in onCreate, so the
        // row is not hidden again until the screen is recreated.
        findViewById<LinearLayout>(R.id.layExit).visibility = if (App.get().currentUser == null) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.layExit).setOnClickListener {
            requestLogout()
        }

        if (App.get().currentUser != null) {
            findViewById<LinearLayout>(R.id.layUserFunc).visibility = View.VISIBLE
            val self = App.get().currentUser!!
            // With no saved value the default "1" is used. refreshOrderFreeTime then writes the
            // value back, so the key exists after the first visit.
            val orderFreeTime = spReadString("app", "orderFreeTime#${self.userId}", "1")
            refreshOrderFreeTime(orderFreeTime)
        } else {
            findViewById<LinearLayout>(R.id.layUserFunc).visibility = View.GONE
        }
    }

    /**
     * Adds both sizes and picks a unit at 1024 steps. Example: 500 gives "500 B", 2048 gives "2
     * KB", and 2000 gives 1.953125 KB, which formats as "2.0 KB". Totals of a gigabyte or more
     * stay in MB, so 2 GiB shows as "2048 MB".
     */
    private fun calcClearValue(tiny: Long, glide: Long): String {
        val unit = 1024.0f
        val total = tiny + glide
        return if (total < unit) {
            "${total} B"
        } else if (total < unit * unit) {
            "${parse(total / unit)} KB"
        } else {
            "${parse(total / (unit * unit))} MB"
        }
    }

    private fun parse(value: Float): String {
        // A whole number prints without decimals. Anything else is rounded to one place, so a
        // value such as 1.96 prints "2.0" rather than "2".
        return if (value % 1 == 0.0f) {
            value.toInt().toString()
        } else "%.1f".format(value)
    }



    internal fun rxClearCache(): Observable<Boolean> {
        // Emits a single true and then completes. An exception thrown by either clear goes to
        // onError, because Observable.create routes it there. Glide's clearDiskCache must not run
        // on the main thread, so this work depends on the caller's scheduler choice.
        return Observable.create<Boolean> { e ->
            // 清除Tiny的压缩缓存目录
            Tiny.getInstance().clearCompressDirectory()
            // 清除glide的硬盘缓存
            Glide.get(this).clearDiskCache()
            e.onNext(true)
            e.onComplete()
        }
    }

    @Suppress("DEPRECATION")
    private fun isQQClientAvailable(context: Context): Boolean {
        // Scans every installed package and returns true on a case-insensitive match with either
        // of the two listed package names. A null list counts as not installed.
        val pinfo = context.packageManager.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if ("com.tencent.qqlite".equals(pn, ignoreCase = true)
                        || "com.tencent.mobileqq".equals(pn, ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    private fun isValidIntent(intent: Intent): Boolean {
        val activities = packageManager.queryIntentActivities(intent, 0)
        return activities.isNotEmpty()
    }

    private fun launchQQCustomerService() {
        // There are two checks. The package must be installed and the chat URI must resolve to an
        // activity. If the package exists but nothing resolves the URI, the click does nothing and
        // shows no message.
        if (isQQClientAvailable(this)) {
            val url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (isValidIntent(intent)){
                startActivity(intent)
            }
        } else {
            toast("似乎没有安装QQ")
        }
    }

    private fun playTipVideo() {
        toast("视频路径尚未配置")
    }

    // 启动到应用商店app的详情界面
    private fun toMark() {
        // Any failure to start the store page, such as no app handling the market scheme, is
        // caught and shown as a toast instead of crashing.
        try {
            val uri = Uri.parse("market://details?id=" + App.get().packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        } catch(e : Exception) {
            // 打开应用市场失败
            toast("尚未安装任何手机应用市场")
        }
    }

    private fun requestCheckUpdate() {
        requester().queryVersion().requestSchedulers().attach(this).subscribe(object : SimpleObserver<List<VersionInfo>, VersionInfo>() {
            public override fun onSuccess(o: List<VersionInfo>) {
                // Only the first entry with versionType 3 is considered. If none exists, nothing
                // is shown at all.
                val versionInfo = o.firstOrNull { it.versionType == 3 }
                if (versionInfo != null) {
                    // An update dialog appears only when the server's versionCode is strictly
                    // greater than the installed one.
                    if (versionInfo.versionCode > Const.appVersionCode) {
                        val builder = AlertDialog.Builder(this@SettingsActivity)
                                .setTitle("版本更新")
                                .setMessage(versionInfo.updateInfo)
                                .setCancelable(versionInfo.isUpdate == 0)
                                .setPositiveButton("立即更新") { dialog, _ ->
                                    dialog.dismiss()
                                    // The dialog is already dismissed when the permission is
                                    // requested. If the user denies it, nothing more happens and
                                    // no download service starts.
                                    this@SettingsActivity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), Consumer {
                                        if (it) {
                                            // 启动下载更新的服务
                                            val intent = Intent(this@SettingsActivity, UpdateAppServer::class.java)
                                            // UpdateAppServer receives the download location
                                            // through the "apkUrl" extra.
                                            intent.putExtra("apkUrl", versionInfo.updateUrl)
                                            startService(intent)
                                        }
                                    })
                                }
                        // isUpdate == 0 makes the dialog cancelable and adds the "later" button.
                        // For any other value the dialog cannot be dismissed except by choosing to
                        // update.
                        if (versionInfo.isUpdate == 0) {
                            builder.setNegativeButton("以后再说") { dialog, _ ->
                                dialog.dismiss()
                            }
                        }
                        builder.create().show()
                    } else {
                        versionInfo.toast("已是最新版本")
                    }
                }
            }
        })
    }

    private fun requestLogout() {
        // Local sign-out happens only after the server logout succeeds. If the call fails, the IM
        // session, the push alias and currentUser are left as they were.
        requester().logout()
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(o: EmptyEntity) {
                        logd("ApiServiceImpl RongIMClient.logout")
                        // The IM client is disconnected and the push alias deleted with sequence 1
                        // before currentUser is cleared and the screen closes.
                        RongIMClient.getInstance().logout()

                        logd("ApiServiceImpl JPushInterface.deleteAlias 1")
                        JPushInterface.deleteAlias(App.get(), 1)

                        App.get().currentUser = null
                        finish()
                    }
                }.ui(ReqUi().loadingDialog(this@SettingsActivity, "正在退出登录")))
    }

    internal fun requestSetOrderFreeTime(mode: String) {
        // The server setting is changed first, and the label and preference update only in the
        // success callback. A failed request therefore leaves the previous choice in place
        // locally.
        requester().changeUserSettingsConfig(1, mode)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(o: EmptyEntity) {
                        refreshOrderFreeTime(mode)
                    }
                }.ui(ReqUi().sneaker(this@SettingsActivity, "正在设置接受订单的时段", "设置完成")))
    }

    private fun refreshOrderFreeTime(value: String) {
        // This requires a logged-in user. It is reached from onCreate only when currentUser is
        // non-null, and from requestSetOrderFreeTime after a successful request.
        val self = App.get().currentUser!!
        // The key includes the user id, so each account on the device keeps its own choice.
        spWrite("app", "orderFreeTime#${self.userId}", value)
        // Unknown codes blank the label instead of showing a stale value.
        when (value) {
            "1" -> findViewById<TextView>(R.id.vOrderState).text = "全天"
            "2" -> findViewById<TextView>(R.id.vOrderState).text = "双休"
            "3" -> findViewById<TextView>(R.id.vOrderState).text = "周日"
            else -> findViewById<TextView>(R.id.vOrderState).text = ""
        }
    }
}
