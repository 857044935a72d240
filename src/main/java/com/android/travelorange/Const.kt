/*
 * Holds app-wide constants and helper routines: debug-gated logging, SharedPreferences reads and
 * writes, network and process checks, display metrics and unit conversion, bitmap work (round
 * corners, QR codes, saving to the gallery), context-to-activity resolution and API response
 * checks. Most helpers reach the application context through App.get(), so they work from any
 * class without a passed-in context. Logging depends on the debug flag read live from App, and the
 * sp helpers share the same per-file preference stores. Response checks chain into UI: a failed
 * check shows a sneaker, and an expired session also schedules tryToLogin, which opens
 * LoginActivity from the top activity.
 */
package com.android.travelorange

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.Process
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.android.travelorange.api.ApiEntity
import com.android.travelorange.business.account.LoginActivity
import com.android.travelorange.utils.ActivityCollector
import com.android.travelorange.view.Sneaker
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Calendar
import java.util.Hashtable

import kotlin.math.abs

object Const {
    private var TAG = "garbelor"

    /**
     * Read from App on every access rather than cached, so the logging gates below follow the
     * current value.
     */
    val DEBUG: Boolean
        get() = App.get().debug

    val CHINA: Int = 1

    /**
     * Evaluated on every access, so setting the system property "app.server" at runtime changes
     * the base used from then on.
     */
    val serverUrl: String
        get() = System.getProperty("app.server", "https://server.example/index.php/")

    val DURATION_SHORT: Long = 200

    val DURATION: Long = 500

    val DOT_SEPARATOR = "、"

    val FETCH_SIZE: Int = 10

    val DEFAULT_USER_ID = "%"

    /**
     * Formats only when args are given, so a message containing a percent sign with no args is
     * logged as is; e.g. logd("n=%d", 3) logs "n=3". Nothing is formatted or logged when DEBUG is
     * false or the text is empty.
     */
    fun logd(text: String, vararg args: Any) {
        var t = text
        if (DEBUG && !TextUtils.isEmpty(t)) {
            t = if (args.isNotEmpty()) String.format(t, *args) else t
            Log.d(TAG, t)
        }
    }

    /**
     * Same gating and formatting as logd, but written at error level.
     */
    fun loge(text: String, vararg args: Any) {
        var t = text
        if (DEBUG && !TextUtils.isEmpty(t)) {
            t = if (args.isNotEmpty()) String.format(t, *args) else t
            Log.e(TAG, t)
        }
    }

    fun toast(text: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(App.get(), text, duration).show()
    }

    /**
     * The value's runtime type picks the putter, and a Double is stored as its text because
     * SharedPreferences has no double slot, so it must be read back with spReadString and parsed.
     * Any other type throws IllegalArgumentException before anything is written.
     */
    fun spWrite(fileName: String, key: String, value: Any) {
        val sp = App.get().getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val editor = sp.edit()
        when(value) {
            is String -> editor.putString(key, value)
            is Double -> editor.putString(key, "$value")
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> throw IllegalArgumentException("spWrite unhandled class type $value")
        }
        logd("spWrite [$fileName] [$key] $value")
        // apply() commits asynchronously, so a read right after sees the in-memory value while the
        // disk write may still be pending.
        editor.apply()
    }

    fun spReadString(fileName: String, key: String, defaultValue: String = ""): String {
        // A Double written by spWrite comes back here as text, e.g. 1.5 becomes "1.5".
        val result = App.get().getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue)
        logd("spReadString [$fileName] [$key] [$defaultValue] [$result]")
        return result
    }

    fun spReadInt(fileName: String, key: String, defaultValue: Int = 0): Int {
        val result = App.get().getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defaultValue)
        logd("spReadInt [$fileName] [$key] [$defaultValue] [$result]")
        return result
    }

    fun spReadBoolean(fileName: String, key: String, defaultValue: Boolean = false): Boolean {
        val result = App.get().getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defaultValue)
        logd("spReadBoolean [$fileName] [$key] [$defaultValue] [$result]")
        return result
    }

    fun spReadLong(fileName: String, key: String, defaultValue: Long = 0): Long {
        val result = App.get().getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, defaultValue)
        logd("spReadLong [$fileName] [$key] [$defaultValue] [$result]")
        return result
    }

    fun hasNetwork(): Boolean {
        val connMgr = App.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connMgr.activeNetworkInfo
        // False when there is no active network; otherwise both the connected flag and the
        // CONNECTED state must hold.
        return info != null && info.isConnected && info.state === NetworkInfo.State.CONNECTED
    }

    /**
     * 获取进程名称
     * @return 进程名称
     */
    fun getAppProcessName(): String? {
        var reader: BufferedReader? = null
        return try {
            // The cmdline file holds the process name padded with NUL bytes; trimming every char
            // at or below a space strips those NULs and surrounding whitespace.
            reader = BufferedReader(FileReader("/proc/" + Process.myPid() + "/cmdline"))
            reader.readLine()?.trim { it <= ' ' }
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
            }

        }
    }

    /**
     * 获取App版本号
     */
    val appVersionCode: Int get() {
        return try {
            val pi = App.get().packageManager.getPackageInfo(App.get().packageName, 0)
            pi.versionCode
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }

    }

    val appVersionName: String get() {
        return try {
            val pi = App.get().packageManager.getPackageInfo(App.get().packageName, 0)
            pi.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    val screenWidth: Int get() {
        // Recomputed from the default display on every access; nothing is cached.
        val dm = DisplayMetrics()
        val windowManager = App.get().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }

    val screenHeight: Int get() {
        val dm = DisplayMetrics()
        val windowManager = App.get().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(dm)
        return dm.heightPixels
    }

    @Suppress("DEPRECATION")
    fun displayDensity(): Float {
        val dm = DisplayMetrics()
        val windowManager = App.get().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(dm)
        return dm.density
    }

    fun convertDpToPx(dp: Float): Int {
        val dm = DisplayMetrics()
        val windowManager = App.get().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(dm)
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (dp * dm.density + 0.5f).toInt()
    }

    /**
     * 将SP转换为PX
     * @return px
     */
    fun convertSpToPx(dp: Float): Int {
        val dm = DisplayMetrics()
        val windowManager = App.get().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(dm)
        // scaledDensity includes the user's font scale, so the same input yields more pixels when
        // system text is enlarged; the parameter carries sp values despite its name.
        return (dp * dm.scaledDensity + 0.5f).toInt()
    }

    fun isDarkColorTheme(styleColor: Int): Boolean {
        val r = Color.red(styleColor)
        val g = Color.green(styleColor)
        val b = Color.blue(styleColor)
        // Weighted luminance with weights 0.299, 0.587 and 0.114; pure red (255,0,0) gives about
        // 76, below 192, so it counts as dark, while white gives 255 and counts as light.
        val grayLevel = (r*0.299f + g*0.587f + b*0.114f)
        return grayLevel < 192
    }

    fun setStatusBarDarkTheme(darkTheme: Boolean, activity: Activity): Boolean {
        logd("setStatusBarDarkTheme [$darkTheme] [${activity.javaClass.simpleName}]")
        // Only logs the request and returns false regardless of the arguments.
        return false
    }

    val statusBarHeight: Int get() {
        var statusHeight = -1
        try {
            // Looks up the internal dimen class by reflection to get the status_bar_height
            // resource id, then resolves it to pixels; if any step throws, the result stays -1.
            val clazz = Class.forName("com.android.internal.R\$dimen")
            val `object` = clazz.newInstance()
            val height = Integer.parseInt(clazz.getField("status_bar_height")
                .get(`object`).toString())
            statusHeight = App.get().resources.getDimensionPixelSize(height)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return statusHeight
    }

    fun inputStreamToString(tInputStream: InputStream?): String? {
        if (tInputStream != null) {
            var tBufferedReader: BufferedReader?
            var tRead: StringBuilder? = null
            try {
                // Lines are appended without separators, so line breaks are dropped: "a\nb"
                // becomes "ab". On any exception the stream is closed and null is returned; null
                // input also returns null.
                tBufferedReader = BufferedReader(InputStreamReader(tInputStream))
                tRead = StringBuilder()
                var sTempOneLine: String?
                sTempOneLine = tBufferedReader.readLine()
                while (sTempOneLine != null) {
                    tRead.append(sTempOneLine)
                    sTempOneLine = tBufferedReader.readLine()
                }
                return tRead.toString()
            } catch (ex: Exception) {
                ex.printStackTrace()
                try {
                    tInputStream.close()
                } catch (e: IOException) {
                }
            }
        }
        return null
    }

    fun closeQuietly(closeable: Closeable) {
        try {
            closeable.close()
        } catch (rethrown: RuntimeException) {
            throw rethrown
        } catch (ignored: Exception) {
        }

    }

    fun calcFolderLength(file: File?): Long {
        if (file != null && file.exists()) {
            // Directories are summed recursively over their children; a null or non-existent path
            // counts as 0 and a plain file contributes its length.
            if (!file.isFile) {
                var len = 0L
                val files = file.listFiles()
                for (aFile in files) {
                    len += calcFolderLength(aFile)
                }
                return len
            } else {
                return file.length()
            }
        }
        return 0
    }

    fun sneaker(activity: Activity,
                message: String,
                iconRes: Int = R.mipmap.sneaker_info,
                bg: Int = 0xFFFFFFFF.toInt(),
                txtColor: Int = 0xFF1F1F1F.toInt()) {
        // Defaults give an info icon on a white background with near-black text, and the banner
        // hides itself.
        Sneaker.Builder(activity)
                .setMessage(message)
                .setIcon(iconRes)
                .setBackgroundColor(bg)
                .setContentTextColor(txtColor)
                .setAutoHide(true)
                .create()
                .show()
    }

    fun sneakerError(activity: Activity, message: String) {
        // Error variant: failure icon on a red background with white text.
        sneaker(activity,
                message,
                R.mipmap.sneaker_failure,
                0xFFFF6C6C.toInt(),
                0xFFFFFFFF.toInt())
    }


    fun md5(plainText: String): String {
        //创建具有指定算法名称的摘要
        val messageDigest = MessageDigest.getInstance("md5")
        //使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
        val secretBytes = messageDigest.digest(plainText.toByteArray())
        //将得到的字节数组变成字符串返回
        var md5code = BigInteger(1, secretBytes).toString(16)
        for (i in 0 until 32 - md5code.length) {
            md5code = "0" + md5code
        }
        return md5code
    }

    fun transformRoundCorner(toTransform: Bitmap, radius: Int): Bitmap {
        var ret = toTransform
        try {
            val width = toTransform.width
            val height = toTransform.height
            // A fresh ARGB_8888 bitmap with alpha lets the pixels outside the rounded rectangle
            // stay transparent.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setHasAlpha(true)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            paint.isAntiAlias = true
            // The clamped shader paints the source pixels into the rounded rect at their own
            // positions, so the image is clipped rather than scaled.
            paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius.toFloat(), radius.toFloat(), paint)
            ret = bitmap
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // On any exception the original bitmap is returned unchanged.
        return ret
    }

    fun qrCode(value: String, qrW: Int, qrH: Int): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val hints = Hashtable<EncodeHintType, String>()
            hints[EncodeHintType.CHARACTER_SET] = "utf-8" //设置二维码内容的编码
            // The UTF-8 hint lets non-ASCII content be encoded; the matrix has the requested size,
            // so it maps one cell per pixel.
            val bitMatrix = QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, qrW, qrH, hints)
            val pixels = IntArray(qrW * qrH)
            for (y in 0 until qrH) {
                for (x in 0 until qrW) {
                    if (bitMatrix.get(x, y)) {
                        // Row-major index: with qrW = 200, cell (3, 2) lands at 2 * 200 + 3 = 403.
                        // Set cells become opaque black and the rest opaque white.
                        pixels[y * qrW + x] = 0xff000000.toInt()
                    }
                    else {
                        pixels[y * qrW + x] = 0xffffffff.toInt()
                    }
                }
            }
            bitmap = Bitmap.createBitmap(qrW, qrH, Bitmap.Config.ARGB_8888)
            bitmap!!.setPixels(pixels, 0, qrW, 0, 0, qrW, qrH)
        }
        catch (e: WriterException) {
            e.printStackTrace()
        }
        // Stays null when encoding throws WriterException.
        return bitmap
    }

    fun extractActivity(view: View): Activity? {
        return extractActivity(view.context)
    }

    fun extractActivity(c: Context): Activity? {
        val name = c.javaClass.name
        // A DecorContext is not a ContextWrapper chain leading to the activity, so the activity is
        // fetched by reflection from its mPhoneWindow's getContext; if that fails, the unwrapping
        // loop below still runs.
        if (name.contains("com.android.internal.policy.DecorContext")) {
            try {
                val field = c.javaClass.getDeclaredField("mPhoneWindow")
                field.isAccessible = true
                val obj = field.get(c)
                val m1 = obj.javaClass.getMethod("getContext")
                val o = m1.invoke(obj)
                return o as Activity
            }
            catch (err: Exception) {
                err.printStackTrace()
            }
        }

        var context: Context? = c
        // Unwraps baseContext links until an Activity turns up; reaching a context that is not a
        // ContextWrapper ends the search with null.
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }

        return null
    }

    fun isAppAlive(packageName: String = App.get().packageName): Boolean {
        val activityManager = App.get().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = activityManager.runningAppProcesses
        for (i in processInfos.indices) {
            // Matches process names exactly, so a process name that only begins with the package
            // name does not count.
            if (processInfos[i].processName == packageName) {
                logd(String.format("the %s is running, isAppAlive return true", packageName))
                return true
            }
        }
        logd(String.format("the %s is not running, isAppAlive return false", packageName))
        return false
    }

    fun colorBurn(RGBValues: Int): Int {
        // Only exact opaque white is swapped for the statusBarColor resource; every other color
        // passes through unchanged.
        return if (RGBValues == Color.WHITE) ContextCompat.getColor(App.get(), R.color.statusBarColor) else RGBValues
    }

    fun simpleText(content: String?, maxLength: Int): String? =
        if (content.isNullOrEmpty() || content!!.length <= maxLength) content else "${content.substring(0, maxLength)}.."

    fun saveBitmap(bitmap: Bitmap, name: String): String {
        val sdRoot = Environment.getExternalStorageDirectory().absolutePath
        // The millisecond timestamp in the name keeps repeated saves of the same name from
        // overwriting each other.
        val fileName = "qr_" + name + "_" + System.currentTimeMillis() + ".png"
        val file = File(sdRoot, fileName)
        var fos: FileOutputStream? = null
        try {
            if (!file.exists()) {
                file.createNewFile()
            }
            fos = FileOutputStream(file)
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)
            fos.flush()
            fos.close()
            // After the file is written, the image is also inserted into MediaStore and a scan
            // broadcast is sent; the MediaStore result string is returned, while an IOException
            // leads to "".
            val str = MediaStore.Images.Media.insertImage(App.get().contentResolver, file.absolutePath, file.name, null)
            App.get().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            return str
        } catch (e: IOException) {
            e.printStackTrace()
            fos?.close() //失败了要关闭流
        }
        return ""
    }

    fun timeInterval(t1: Calendar, t2: Calendar): Int {
        val _t1 = Calendar.getInstance()
        // Both dates are reset to midnight so that only calendar days count.
        _t1.set(t1.get(Calendar.YEAR), t1.get(Calendar.MONTH), t1.get(Calendar.DAY_OF_MONTH), 0, 0, 0)
        val _t2 = Calendar.getInstance()
        _t2.set(t2.get(Calendar.YEAR), t2.get(Calendar.MONTH), t2.get(Calendar.DAY_OF_MONTH), 0, 0, 0)
        val t1Seconds = _t1.timeInSeconds()
        // 86400 seconds per day
        return (abs(t1Seconds - _t2.timeInSeconds()) / 86400).toInt() + 1
    }

    fun tryToLogin() {
        val top = ActivityCollector.obtainTop()
        // Does nothing when there is no top activity or it fails assertActivityAlive.
        if (top != null && assertActivityAlive(top)) {
            top.startActivity(Intent(top, LoginActivity::class.java))
            // Overrides the transition so the login screen slides in from the bottom while the
            // current screen keeps its place.
            top.overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_origin)
        }
    }

    fun assertRespCode(activity: Activity, apiEntity: ApiEntity): Boolean = when {
        apiEntity.err == ApiEntity.ERR_OK -> true
        // An expired session shows the error, then schedules tryToLogin 600 ms later through
        // App.mDispatcher and reports failure.
        apiEntity.err == ApiEntity.ERR_EXPIRED_SESSION -> {
            sneakerError(activity, "会话过期，请重新登录")
            App.mDispatcher.postDelayed({ tryToLogin() } , 600L)
            false
        }
        else -> {
            // Any other error shows errMsg, or an empty message when it is null.
            sneakerError(activity, apiEntity.errMsg ?: "")
            false
        }
    }

    fun assertRespCode(apiEntity: ApiEntity): Boolean =
        ActivityCollector.obtainTop()?.let { assertRespCode(it, apiEntity) } ?: (apiEntity.err == ApiEntity.ERR_OK)

    fun obtainOperateUid(): String {
        // Falls back to DEFAULT_USER_ID "%" when there is no current user or it has no userId.
        return App.get().currentUser?.userId?.toString() ?: DEFAULT_USER_ID
    }
}
