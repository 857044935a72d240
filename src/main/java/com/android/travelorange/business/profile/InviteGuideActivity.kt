/*
 * Shows the invite code passed in the "code" intent extra as a row of digit images and lets the
 * user copy it or share an app-download link to WeChat. In onCreate the extra is turned into a
 * non-null string of at most eight characters, then handed to refresh. refresh hides and resets
 * all eight digit views, shows as many as the code has characters, and picks each view's image
 * through setImageResByCharValue and the codeRes table. QQ share results come back through
 * onActivityResult, which passes them to the Tencent SDK with qqShareListener, and that listener
 * only logs them.
 */
package com.android.travelorange.business.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.compatGetColor
import com.android.travelorange.isActivityAlive
import com.android.travelorange.logd
import com.android.travelorange.Linker
import com.android.travelorange.R
import com.android.travelorange.utils.ShareHelper
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

/**
 * The digit views and codeRes are property initializers, so they are ready before onCreate runs
 * even though vCodes is declared below it.
 */
class InviteGuideActivity : BaseActivity() {
    /**
     * Null only until onCreate sets it to the extra or to "", and at most eight characters after
     * that.
     */
    private var inviteCode: String? = null

    /**
     * Index i holds the image for digit i, so the numeric value of a code character is used
     * directly as the index.
     */
    private val codeRes = intArrayOf(R.mipmap.invite_code_0, R.mipmap.invite_code_1, R.mipmap.invite_code_2, R.mipmap.invite_code_3, R.mipmap.invite_code_4, R.mipmap.invite_code_5, R.mipmap.invite_code_6, R.mipmap.invite_code_7, R.mipmap.invite_code_8, R.mipmap.invite_code_9)

    override fun onCreate(savedInstanceState: Bundle?) {
        setAnalyticsPageName("邀请好友")
        setStatusBackgroundColor(compatGetColor(R.color.colorPrimary))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.invite_guide_activity)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later this sets the window's status bar color directly, after the
            // setStatusBackgroundColor call above.
            window.statusBarColor = 0xFF94D5EF.toInt()
        }

        findViewById<ImageView>(R.id.vCopy).setOnClickListener {
            // Because a missing extra becomes "", the user gets an error message instead of an
            // empty clipboard entry.
            if (TextUtils.isEmpty(inviteCode)) {
                Const.sneakerError(this, "暂无邀请码")
            } else {
                val myClipboard = App.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val myClip = ClipData.newPlainText("text", inviteCode)
                myClipboard.primaryClip = myClip
                Const.sneaker(this, "已复制邀请码", R.mipmap.sneaker_info, 0xFFFFFFFF.toInt(), 0xFF1F1F1F.toInt())
            }
        }

        findViewById<LinearLayout>(R.id.vWechat).setOnClickListener {
            ShareHelper.wechat(this, Linker.shareAppDownload(), "伴个桔子",  Linker.shareAppDownloadText, Linker.shareAppLogo)
        }

        findViewById<LinearLayout>(R.id.vWechatCircle).setOnClickListener {
            ShareHelper.wechatCircle(this, Linker.shareAppDownload(), "伴个桔子", Linker.shareAppDownloadText, Linker.shareAppLogo)
        }

        // The order matters: vCodes[i] must be the view for character i, because refresh pairs
        // characters with views by index.
        vCodes.addAll(listOf(findViewById(R.id.vCode1),
                findViewById(R.id.vCode2),
                findViewById(R.id.vCode3),
                findViewById(R.id.vCode4),
                findViewById(R.id.vCode5),
                findViewById(R.id.vCode6),
                findViewById(R.id.vCode7),
                findViewById(R.id.vCode8)
                )
        )
        inviteCode = intent.getStringExtra("code")
        // A missing extra becomes "" so the non-null assertions below cannot fail; refresh then
        // shows no digits.
        inviteCode ?: let { inviteCode = "" }
        if (!TextUtils.isEmpty(inviteCode))
            // Only the first eight characters are kept because there are only eight digit views;
            // for example "123456789" becomes "12345678".
            if (inviteCode!!.length > 8)
                inviteCode = inviteCode!!.substring(0, 8)

        refresh(inviteCode!!)
    }

    private val vCodes = mutableListOf<ImageView>()

    /**
     * Callers must pass at most eight characters, because the loop at the end indexes vCodes by
     * character position. Every view is first reset to the zero image and hidden, so digits from
     * an earlier call never remain.
     */
    fun refresh(code: String) {
        vCodes.forEach {
            it.setImageResource(R.mipmap.invite_code_0)
            it.visibility = View.GONE
        }

        // Shows views vCode1 through vCodeN for a code of length N. A length of 0, or any length
        // above 8, matches no branch and leaves every digit hidden.
        when(code.length) {
            1 -> {
                findViewById<View>(R.id.vCode1).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<View>(R.id.vCode2).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode1).visibility = View.VISIBLE
            }
            3 -> {
                findViewById<View>(R.id.vCode3).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode2).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode1).visibility = View.VISIBLE
            }
            4 -> {
                findViewById<View>(R.id.vCode4).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode3).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode2).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode1).visibility = View.VISIBLE
            }
            5 -> {
                findViewById<View>(R.id.vCode5).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode4).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode3).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode2).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode1).visibility = View.VISIBLE
            }
            6 -> {
                findViewById<View>(R.id.vCode6).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode5).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode4).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode3).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode2).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode1).visibility = View.VISIBLE
            }
            7 -> {
                findViewById<View>(R.id.vCode7).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode6).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode5).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode4).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode3).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode2).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode1).visibility = View.VISIBLE
            }
            8 -> {
                findViewById<View>(R.id.vCode8).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode7).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode6).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode5).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode4).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode3).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode2).visibility = View.VISIBLE
                findViewById<View>(R.id.vCode1).visibility = View.VISIBLE
            }
        }
        
        val values = code.toCharArray()
        for (idx in values.indices) {
            setImageResByCharValue(values[idx], vCodes[idx])
        }
    }

    /**
     * Turns the character into a String and then an Int, and uses that number as an index into
     * codeRes; for example '7' gives codeRes[7].
     */
    private fun setImageResByCharValue(c: Char, imageView: ImageView) {
        try {
            imageView.setImageResource(codeRes[c.toString().toInt()])
        } catch (e: Exception) {
            e.printStackTrace()
            imageView.setImageResource(R.mipmap.invite_code_0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Tencent SDK gets every result together with the share listener, so QQ share outcomes
        // reach qqShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener)
        // QQ SDK request and share result codes
        if (requestCode == 10100 && (resultCode == 10103 || resultCode == 10104 || resultCode == 11103)) {
            Tencent.handleResultData(data, qqShareListener)
        }
    }

    /**
     * Each callback only writes a log entry and leaves the screen as it is.
     */
    private val qqShareListener = object : IUiListener {
        override fun onComplete(result: Any?) {
            logd(this, "qqShareListener onComplete")
            if (!isActivityAlive(this@InviteGuideActivity)) {
            }
        }

        override fun onError(error: UiError?) {
            logd(this, "qqShareListener onError $error")
        }

        override fun onCancel() {
            logd(this, "qqShareListener onCancel")
        }
    }
}
