/*
 * Most helpers find their Activity through holderActivity, and that lookup decides their
 * behaviour: image loads and delayed tasks are skipped once that Activity is finishing or
 * destroyed, and screen starts fall back to the application context with a new task when there is
 * none. Preferences, logs, toasts and sizes forward to Const, while JSON, the signed-in guide and
 * the databases go through the App singleton. The result and permission helpers finish the caller
 * or add a viewless fragment, so their answer comes back later, not from the call.
 */
package com.android.travelorange

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.amap.api.maps2d.model.LatLng
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.db.DaoSession
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import `in`.srain.cube.views.ptr.PtrClassicDefaultHeader
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.Type
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/*
 * The app's shared helpers. Each stands as an extension, callable with the implicit receiver
 * anywhere, and as a top-level form whose first parameter is the holder (an Activity, Fragment,
 * View, Context, Dialog, ViewHolder or any object). Times are epoch seconds.
 */

// ---------------------------------------------------------------- holders

/** The Activity behind a holder, or null. */
fun holderActivity(holder: Any?): Activity? = when (holder) {
    is Activity -> holder
    is Fragment -> holder.activity
    is android.app.Fragment -> holder.activity
    is View -> Const.extractActivity(holder)
    is Dialog -> Const.extractActivity(holder.context)
    is RecyclerView.ViewHolder -> Const.extractActivity(holder.itemView)
    is Context -> Const.extractActivity(holder)
    else -> null
}

/**
 * Throws IllegalStateException instead of returning null, for example for a detached Fragment,
 * whose activity is null.
 */
fun Any.activity(): Activity = holderActivity(this) ?: throw IllegalStateException("no activity behind $this")

@JvmName("activityOf")
fun activity(holder: Any): Activity = holder.activity()

val View.activity: Activity get() = activity()

/**
 * An unchecked cast: a screen that is not an RxAppCompatActivity throws ClassCastException.
 */
fun Activity.rx(): RxAppCompatActivity = this as RxAppCompatActivity

fun Activity.base(): BaseActivity = this as BaseActivity

fun View.extractActivity(): Activity? = Const.extractActivity(this)

fun assertActivityAlive(act: Activity?): Boolean = act != null && !act.isFinishing && !act.isDestroyed

/**
 * A holder with no Activity behind it counts as not alive here, unlike in asyncTask, which lets it
 * run.
 */
fun Any.isActivityAlive(): Boolean = assertActivityAlive(holderActivity(this))

fun isActivityAlive(act: Activity?): Boolean = assertActivityAlive(act)

@get:JvmName("isActivityAliveProperty")
val Any.isActivityAlive: Boolean get() = isActivityAlive()

// ---------------------------------------------------------------- screens

private fun intentOf(context: Context, cls: Class<*>, extras: Map<String, Any?>): Intent {
    // Null values add no extra at all, so the started screen reads its default for that key.
    val intent = Intent(context, cls)
    for ((key, value) in extras) {
        // String comes before Serializable, and each boxed number before it too, so these arrive
        // as typed extras that getStringExtra, getIntExtra and the like can read; anything else
        // becomes its toString.
        when (value) {
            null -> {}
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is java.io.Serializable -> intent.putExtra(key, value)
            else -> intent.putExtra(key, value.toString())
        }
    }
    return intent
}

/**
 * A plain object with no Activity behind it, such as a presenter, starts screens from the
 * application context.
 */
private fun holderContext(holder: Any): Context =
    holderActivity(holder) ?: (holder as? Context) ?: App.get()

fun Any.startActivity(cls: Class<*>, extras: Map<String, Any?> = emptyMap(), finish: Boolean = false) {
    val context = holderContext(this)
    val intent = intentOf(context, cls, extras)
    // Starting an Activity from a context that is not an Activity without FLAG_ACTIVITY_NEW_TASK
    // throws on Android, so the flag is added only there.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
    // finish is ignored when there is no Activity to close.
    if (finish && context is Activity) context.finish()
}

/**
 * zip stops at the shorter array: three keys and two values give two extras, and a null value
 * among them is dropped by intentOf.
 */
fun Any.startActivity(cls: Class<*>, finish: Boolean, carryKeys: Array<String>, carryValues: Array<out String?>) =
    startActivity(cls, carryKeys.zip(carryValues).toMap(), finish)

/**
 * The vararg form compiles to the same String[] signature as the overload above, hence its own JVM
 * name.
 */
@JvmName("startActivityCarrying")
fun Any.startActivity(cls: Class<*>, finish: Boolean, carryKeys: Array<String>, vararg carryValues: String?) =
    startActivity(cls, carryKeys.zip(carryValues).toMap(), finish)

@JvmName("startActivityOf")
fun startActivity(holder: Any, cls: Class<*>, extras: Map<String, Any?> = emptyMap()) = holder.startActivity(cls, extras)

inline fun <reified T : Activity> Any.startActivity() = startActivity(T::class.java)

/** A Fragment holder starts for its own result, so its onActivityResult is called. */
fun Any.startActivityForResult(cls: Class<*>, requestCode: Int, keys: Array<String> = emptyArray(), values: Array<out String?> = emptyArray()) {
    val context = holderContext(this)
    val intent = intentOf(context, cls, keys.zip(values).toMap())
    // The Fragment case is tried first so the result goes to the fragment's own onActivityResult,
    // not only to its Activity's.
    when {
        this is Fragment -> startActivityForResult(intent, requestCode)
        // Without an Activity the screen is started as a new task and no result is ever delivered.
        context is Activity -> context.startActivityForResult(intent, requestCode)
        else -> context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

@JvmName("startActivityForResultOf")
fun startActivityForResult(holder: Any, cls: Class<*>, requestCode: Int, keys: Array<String> = emptyArray(), values: Array<out String?> = emptyArray()) =
    holder.startActivityForResult(cls, requestCode, keys, values)

fun Activity.setResultAndFinish(keys: Array<String>, values: Array<out String?>) {
    val intent = Intent()
    // Unlike zip, every key is written: a key past the end of values gets a null extra.
    keys.forEachIndexed { i, key -> intent.putExtra(key, values.getOrNull(i)) }
    setResult(Activity.RESULT_OK, intent)
    finish()
}

@JvmName("setResultAndFinishOf")
fun setResultAndFinish(act: Activity, keys: Array<String>, values: Array<out String?>) = act.setResultAndFinish(keys, values)

// ---------------------------------------------------------------- events, messages, logs

fun Any?.postEvent(act: Int, obj: Any? = null, obj2: Any? = null) = EventBus.getDefault().post(BusEvent(act, obj, obj2))

/**
 * The holder is not used; it only gives Java callers the same shape as the extension.
 */
@JvmName("postEventOf")
fun postEvent(holder: Any?, act: Int, obj: Any? = null, obj2: Any? = null) = EventBus.getDefault().post(BusEvent(act, obj, obj2))

fun Any?.toast(text: String, duration: Int = Toast.LENGTH_SHORT) = Const.toast(text, duration)

/** The second toast style: centred on the screen. */
fun Any?.toast2(text: String) {
    // The application context lets this run from any holder, even after its screen has gone.
    val toast = Toast.makeText(App.get(), text, Toast.LENGTH_SHORT)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
}

@JvmName("toast2Of")
fun toast2(holder: Any?, text: String) = holder.toast2(text)

fun Any.sneakerError(message: String) {
    // With no Activity to show the banner on, the message falls back to a centred toast.
    holderActivity(this)?.let { Const.sneakerError(it, message) } ?: toast2(message)
}

fun Any?.logd(msg: String) = Const.logd(msg)

/**
 * The tag is not used; every message goes to Const.logd as it is.
 */
@JvmName("logdOf")
fun logd(tag: Any?, msg: String) = Const.logd(msg)

fun Any?.loge(msg: String) = Const.loge(msg)

@JvmName("logeOf")
fun loge(tag: Any?, msg: String) = Const.loge(msg)

/** The analytics SDK is not part of this build: events are only logged. */
fun Any.analyticsOnEvent(eventId: String, keys: Array<String> = emptyArray(), values: Array<String> = emptyArray()) =
    Const.logd("analytics [$eventId] ${keys.zip(values).toMap()}")

@JvmName("analyticsOnEventOf")
fun analyticsOnEvent(holder: Any, eventId: String, keys: Array<String> = emptyArray(), values: Array<String> = emptyArray()) =
    holder.analyticsOnEvent(eventId, keys, values)

fun Any.toastPicSubscribeUnhandledError(e: Throwable) {
    // The trace is printed for every error, including the cancellations that are kept silent
    // below.
    e.printStackTrace()
    // a user who leaves the picker has nothing to be told
    if (e is java.util.concurrent.CancellationException || e.message == "cancel") return
    // An error with no message shows the fixed fallback text.
    toast2(e.message ?: "图片处理失败")
}

@JvmName("toastPicSubscribeUnhandledErrorOf")
fun toastPicSubscribeUnhandledError(holder: Any, e: Throwable) = holder.toastPicSubscribeUnhandledError(e)

// ---------------------------------------------------------------- preferences

fun Any?.spWrite(file: String, key: String, value: Any) = Const.spWrite(file, key, value)

/**
 * The holder is not used by any preference helper; all of them read and write through Const.
 */
@JvmName("spWriteOf")
fun spWrite(holder: Any?, file: String, key: String, value: Any) = Const.spWrite(file, key, value)

fun Any?.spReadString(file: String, key: String, default: String = ""): String = Const.spReadString(file, key, default)

@JvmName("spReadStringOf")
fun spReadString(holder: Any?, file: String, key: String, default: String = ""): String = Const.spReadString(file, key, default)

fun Any?.spReadInt(file: String, key: String, default: Int = 0): Int = Const.spReadInt(file, key, default)

@JvmName("spReadIntOf")
fun spReadInt(holder: Any?, file: String, key: String, default: Int = 0): Int = Const.spReadInt(file, key, default)

fun Any?.spReadLong(file: String, key: String, default: Long = 0L): Long = Const.spReadLong(file, key, default)

@JvmName("spReadLongOf")
fun spReadLong(holder: Any?, file: String, key: String, default: Long = 0L): Long = Const.spReadLong(file, key, default)

fun Any?.spReadBoolean(file: String, key: String, default: Boolean = false): Boolean = Const.spReadBoolean(file, key, default)

@JvmName("spReadBooleanOf")
fun spReadBoolean(holder: Any?, file: String, key: String, default: Boolean = false): Boolean = Const.spReadBoolean(file, key, default)

/** The key of the encrypted values: made once on this device and kept apart from them. */
private fun secretKey(): SecretKeySpec {
    // The first call makes the key and stores it; every later call reads the same one back.
    var encoded = Const.spReadString("secret", "key")
    if (encoded.isEmpty()) {
        // 16 random bytes give an AES-128 key.
        val bytes = ByteArray(16).also { SecureRandom().nextBytes(it) }
        encoded = Base64.encodeToString(bytes, Base64.NO_WRAP)
        Const.spWrite("secret", "key", encoded)
    }
    return SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES")
}

/** Stores value encrypted with AES-GCM: a random IV, then the cipher text, in Base64. */
fun Any?.spWriteEncrypt(file: String, key: String, value: String) {
    // A fresh random IV on every write keeps the key from being used twice with the same IV, which
    // GCM needs.
    val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.ENCRYPT_MODE, secretKey(), GCMParameterSpec(128, iv))
    // The IV goes in front so a reader can split it off: a 5-byte value gives 12 + 5 + 16 tag
    // bytes = 33 bytes, which is 44 Base64 characters.
    val sealed = iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8))
    Const.spWrite(file, key, Base64.encodeToString(sealed, Base64.NO_WRAP))
}

/** The decrypted value, or "" when there is none or it cannot be read. */
fun Any?.spReadDecrypt(file: String, key: String): String {
    val stored = Const.spReadString(file, key)
    if (stored.isEmpty()) return ""
    return try {
        val sealed = Base64.decode(stored, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The first 12 bytes are the IV, and the rest is the cipher text followed by its 128-bit
        // tag, matching what spWriteEncrypt writes.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(128, sealed, 0, 12))
        String(cipher.doFinal(sealed, 12, sealed.size - 12), Charsets.UTF_8)
    } catch (e: Exception) {
        // A changed key, altered data or text too short to hold an IV all end here with an empty
        // result.
        e.printStackTrace()
        ""
    }
}

// ---------------------------------------------------------------- json

fun <T> Any?.fromJson(json: String?, cls: Class<T>): T = App.get().gson().fromJson(json, cls)

fun <T> Any?.fromJson(json: String?, type: Type): T = App.get().gson().fromJson(json, type)

@JvmName("fromJsonOf")
fun <T> fromJson(holder: Any?, json: String?, cls: Class<T>): T = App.get().gson().fromJson(json, cls)

/**
 * The same JVM name serves both forms, since their third parameters, Class and Type, keep the
 * signatures apart.
 */
@JvmName("fromJsonOf")
fun <T> fromJson(holder: Any?, json: String?, type: Type): T = App.get().gson().fromJson(json, type)

/**
 * T::class.java drops type arguments, so for a type such as a List of entities the Type overload
 * has to be used, or Gson fills the list with its own map objects.
 */
inline fun <reified T> Any?.fromJson(json: String?): T = fromJson(json, T::class.java)

fun Any?.toJson(obj: Any?): String = App.get().gson().toJson(obj)

@JvmName("toJsonOf")
fun toJson(holder: Any?, obj: Any?): String = App.get().gson().toJson(obj)

// ---------------------------------------------------------------- the user

/** The signed-in guide; only called where a user is signed in. */
fun Any?.currUser(): GuideInfo = App.get().currentUser!!

/**
 * Throws NullPointerException when nobody is signed in, like currUser above.
 */
@JvmName("currUserOf")
fun currUser(holder: Any?): GuideInfo = App.get().currentUser!!

val View.currUser: GuideInfo get() = App.get().currentUser!!

/** True when a guide is signed in; otherwise the login screen opens and false comes back. */
fun Any?.isLogined(): Boolean {
    if (App.get().currentUser != null) return true
    // Opening the login screen is a side effect of every false answer, so callers only need to
    // stop on false.
    Const.tryToLogin()
    return false
}

@JvmName("isLoginedOf")
fun isLogined(holder: Any?): Boolean = holder.isLogined()

@get:JvmName("isLoginedProperty")
val View.isLogined: Boolean get() = isLogined()

/**
 * Same as isLogined, and it also opens the login screen when nobody is signed in.
 */
fun View.assertCurrentUser(): Boolean = isLogined()

fun Any.dbPublic(): DaoSession = App.get().dbPublic()

/**
 * Null while nobody is signed in; see App.dbUser.
 */
fun Any.dbUser(): DaoSession? = App.get().dbUser()

// ---------------------------------------------------------------- sizes, colours

fun Any?.convertDpToPx(dp: Float): Int = Const.convertDpToPx(dp)

@JvmName("convertDpToPxOf")
fun convertDpToPx(holder: Any?, dp: Float): Int = Const.convertDpToPx(dp)

fun Any?.compatGetColor(id: Int): Int = ContextCompat.getColor(App.get(), id)

@JvmName("compatGetColorOf")
fun compatGetColor(holder: Any?, id: Int): Int = ContextCompat.getColor(App.get(), id)

/**
 * The bounds are set because setCompoundDrawables draws nothing for a drawable without bounds.
 */
fun Any?.compatGetDrawable(id: Int): Drawable? = ContextCompat.getDrawable(App.get(), id)?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }

@JvmName("compatGetDrawableOf")
fun compatGetDrawable(holder: Any?, id: Int): Drawable? = holder.compatGetDrawable(id)

// ---------------------------------------------------------------- images

private fun glideHolder(iv: ImageView) = Glide.with(holderActivity(iv) ?: iv.context.applicationContext)

fun String?.asImageInto(iv: ImageView, opts: RequestOptions? = null, placeholder: Int = 0) {
    var options = opts ?: RequestOptions()
    // The placeholder also stands in when the load fails.
    if (placeholder != 0) options = options.placeholder(placeholder).error(placeholder)
    // Only a holder Activity that is finishing or destroyed stops the load, since Glide refuses
    // such an Activity. A view with no Activity behind it gives null here, so it still loads,
    // through the application context.
    if (holderActivity(iv)?.let { assertActivityAlive(it) } == false) return
    glideHolder(iv).load(this).apply(options).into(iv)
}

fun String?.asImageInto(iv: ImageView, placeholder: Int) = asImageInto(iv, null, placeholder)

/** A picture by its address or its Uri; a null placeholder means none. */
fun Any?.asImageInto(iv: ImageView, opts: RequestOptions?, placeholder: Int?) = this?.toString().asImageInto(iv, opts, placeholder ?: 0)

/**
 * The receiver is not used; this form only lets a holder pass the url first.
 */
fun Any.asImageInto(url: String?, iv: ImageView, opts: RequestOptions? = null, placeholder: Int = 0) = url.asImageInto(iv, opts, placeholder)

fun ImageView.load(url: String?, opts: RequestOptions? = null) = url.asImageInto(this, opts)

@JvmName("loadOf")
fun load(iv: ImageView, url: String?, opts: RequestOptions? = null) = url.asImageInto(iv, opts)

fun Any?.circleCrop(): RequestOptions = RequestOptions.circleCropTransform()

@JvmName("circleCropOf")
fun circleCrop(model: Any?): RequestOptions = RequestOptions.circleCropTransform()

fun Any?.centerCrop(): RequestOptions = RequestOptions.centerCropTransform()

// ---------------------------------------------------------------- views

/** Runs an animation; the view ends with the given visibility (at the end, with the listener). */
fun View.anim(res: Int, visibility: Int = View.VISIBLE, isAnimListener: Boolean = true) {
    // The visibility handling below decides whether the animation can be seen at all.
    val animation = AnimationUtils.loadAnimation(context, res)
    if (isAnimListener) {
        // Showing the view first makes an entering animation visible. For GONE the view stays
        // visible while it plays and is hidden only at its end.
        if (visibility == View.VISIBLE) this.visibility = View.VISIBLE
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(a: Animation?) {}
            override fun onAnimationRepeat(a: Animation?) {}
            override fun onAnimationEnd(a: Animation?) {
                this@anim.visibility = visibility
            }
        })
    } else {
        // Without the listener the visibility applies at once, so an exit animation on a view
        // hidden here does not show.
        this.visibility = visibility
    }
    startAnimation(animation)
}

@JvmName("animOf")
fun anim(v: View, res: Int, visibility: Int = View.VISIBLE, isAnimListener: Boolean = true) = v.anim(res, visibility, isAnimListener)

fun View.animDelay(res: Int, visibility: Int = View.VISIBLE, delayMs: Long = 0) {
    // Uses the listener form of anim, so the visibility still changes at the end of the animation.
    postDelayed({ anim(res, visibility) }, delayMs)
}

fun View.animBackgroundColor(from: Int, to: Int) {
    // ofArgb blends each colour channel separately, so the in-between colours are not washed out.
    val animator = ValueAnimator.ofArgb(from, to)
    animator.duration = Const.DURATION
    animator.addUpdateListener { setBackgroundColor(it.animatedValue as Int) }
    animator.start()
}

fun View.backgroundRipple() {
    val value = TypedValue()
    // The theme attribute is resolved to a drawable resource, so the ripple follows the current
    // theme.
    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
    setBackgroundResource(value.resourceId)
}

fun TextView.setDrawableLeft(id: Int?) {
    val d = id?.let { ContextCompat.getDrawable(context, it) }
    // The other three sides are taken from compoundDrawables (left, top, right, bottom) and kept,
    // and a null id clears only the left one.
    setCompoundDrawablesWithIntrinsicBounds(d, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3])
}

@JvmName("setDrawableLeftOf")
fun <T : TextView> setDrawableLeft(v: T, id: Int?) = v.setDrawableLeft(id)

fun TextView.setDrawableRight(id: Int?) {
    val d = id?.let { ContextCompat.getDrawable(context, it) }
    setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], d, compoundDrawables[3])
}

@JvmName("setDrawableRightOf")
fun <T : TextView> setDrawableRight(v: T, id: Int?) = v.setDrawableRight(id)

fun hideSoftKeyboard(act: Activity) {
    // Without a focused view the window's decor view still gives a token to close the keyboard
    // with.
    val view = act.currentFocus ?: act.window.decorView
    (act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

fun Any.hideSoftKeyboard() {
    holderActivity(this)?.let { hideSoftKeyboard(it) }
}

fun showSoftKeyboard(act: Activity) {
    // With nothing focused there is no view to type into, so nothing is shown.
    val view = act.currentFocus ?: return
    (act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

// ---------------------------------------------------------------- lists

fun RecyclerView.initialAdapter(adapters: List<DelegateAdapter.Adapter<*>>): DelegateAdapter {
    // DelegateAdapter lays its sub-adapters out through this VirtualLayoutManager, so the manager
    // has to be the same one as the list's layout manager.
    val manager = VirtualLayoutManager(context)
    layoutManager = manager
    val delegate = DelegateAdapter(manager)
    delegate.setAdapters(adapters)
    adapter = delegate
    return delegate
}

@JvmName("initialAdapterOf")
fun initialAdapter(rv: RecyclerView, adapters: List<DelegateAdapter.Adapter<*>>) = rv.initialAdapter(adapters)

/** Pull to refresh: the header, and onRefresh when content is at its top. */
fun PtrFrameLayout.initialPullEvent(onRefresh: Runnable, content: View) {
    // The header is added only once, so calling this again on the same frame does not stack
    // headers.
    if (headerView == null) {
        val header = PtrClassicDefaultHeader(context)
        headerView = header
        addPtrUIHandler(header)
    }
    setPtrHandler(object : PtrHandler {
        // The given content view, not the frame's own content, decides whether a pull may start,
        // so a list nested in the content still has to be at its top.
        override fun checkCanDoRefresh(frame: PtrFrameLayout, view: View?, header: View?): Boolean =
            PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)

        override fun onRefreshBegin(frame: PtrFrameLayout) = onRefresh.run()
    })
}

@JvmName("initialPullEventOf")
fun initialPullEvent(ptr: PtrFrameLayout, onRefresh: Runnable, content: RecyclerView) = ptr.initialPullEvent(onRefresh, content)

/** Calls r when the list is scrolled down to its end. */
fun RecyclerView.addScrollToBottomListener(r: Runnable) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // dy > 0 leaves out upward scrolls and the zero-distance calls made after a layout, so
            // only a downward scroll that reaches the end runs r.
            if (dy > 0 && !recyclerView.canScrollVertically(1)) r.run()
        }
    })
}

@JvmName("addScrollToBottomListenerOf")
fun addScrollToBottomListener(rv: RecyclerView, r: Runnable) = rv.addScrollToBottomListener(r)

// ---------------------------------------------------------------- main-thread tasks

/** Runs r on the main thread after delayMs, unless the holder's screen is gone by then. */
fun Any.asyncTask(r: Runnable, delayMs: Long = 0): Disposable {
    val holder = this
    // A holder with no Activity behind it gives null, which is not false, so its task still runs.
    val task = Runnable { if (holderActivity(holder)?.let { assertActivityAlive(it) } != false) r.run() }
    App.mDispatcher.postDelayed(task, delayMs)
    // Disposing removes the task if it is still pending; after it has run, disposing does nothing.
    return Disposables.fromAction { App.mDispatcher.removeCallbacks(task) }
}

@JvmName("asyncTaskOf")
fun asyncTask(holder: Any, r: Runnable, delayMs: Long = 0): Disposable = holder.asyncTask(r, delayMs)

/** Runs r every period seconds after initialDelay seconds, while the holder's screen lives. */
fun Any.asyncInterval(initialDelay: Long, period: Long, r: Runnable): Disposable {
    val holder = this
    var disposable: Disposable? = null
    val task = object : Runnable {
        override fun run() {
            // disposable is set before the first post, so the !! here always finds it; a dead
            // screen ends the loop.
            if (holderActivity(holder)?.let { assertActivityAlive(it) } == false) return disposable!!.dispose()
            r.run()
            // The check lets r stop the loop by disposing from inside, since otherwise the next
            // run would already be posted.
            if (!disposable!!.isDisposed) App.mDispatcher.postDelayed(this, period * 1000)
        }
    }
    disposable = Disposables.fromAction { App.mDispatcher.removeCallbacks(task) }
    App.mDispatcher.postDelayed(task, initialDelay * 1000)
    return disposable
}

@JvmName("asyncIntervalOf")
fun asyncInterval(holder: Any, initialDelay: Long, period: Long, r: Runnable): Disposable = holder.asyncInterval(initialDelay, period, r)

fun postDelayedInLifecycle(holder: Any, r: Runnable, delayMs: Long) = holder.asyncTask(r, delayMs)

// ---------------------------------------------------------------- permissions

/** Asks for the permissions not yet granted; cb gets true when all are granted. */
fun Activity.requestPermissions(perms: Array<String>, cb: Consumer<Boolean>) {
    val missing = perms.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
    // With nothing missing the callback gets true at once. A screen that cannot host the fragment
    // gets false without being asked.
    if (missing.isEmpty() || this !is FragmentActivity) return cb.accept(missing.isEmpty())
    val asker = PermissionAsker()
    asker.callback = cb
    asker.arguments = Bundle().apply { putStringArray("perms", missing.toTypedArray()) }
    // State loss is allowed so a request made after onSaveInstanceState still adds the fragment.
    supportFragmentManager.beginTransaction().add(asker, "permissions").commitAllowingStateLoss()
}

@JvmName("requestPermissionsOf")
fun requestPermissions(act: Activity, perms: Array<String>, cb: Consumer<Boolean>) = act.requestPermissions(perms, cb)

/**
 * A fragment with no view that asks for permissions and hands on the answer. It is kept, with its
 * callback, while its screen is recreated, so the answer still reaches the caller and is asked once.
 */
class PermissionAsker : Fragment() {
    // The callback is held only in memory, not in the arguments, so after the process is recreated
    // it is null and the answer is dropped.
    var callback: Consumer<Boolean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        // arguments always hold "perms" here, since requestPermissions sets them before adding the
        // fragment.
        requestPermissions(arguments!!.getStringArray("perms")!!, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result, as after an interrupted request, counts as refused.
        callback?.accept(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        // The fragment removes itself once the answer is handed on.
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }
}

// ---------------------------------------------------------------- time (epoch seconds)

private fun relativeTimeInfo(seconds: Long): String {
    // A time in the future gives a negative elapsed and falls into the first branch.
    val elapsed = System.currentTimeMillis() / 1000 - seconds
    return when {
        elapsed < 60 -> "刚刚"
        // Integer division rounds down: 125 seconds gives 2 minutes and 7199 seconds gives 1 hour.
        elapsed < 3600 -> "${elapsed / 60}分钟前"
        elapsed < 86400 -> "${elapsed / 3600}小时前"
        // From 30 days on, the exact date is shown in place of a relative time.
        elapsed < 86400 * 30 -> "${elapsed / 86400}天前"
        else -> SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(seconds * 1000)
    }
}

/** Formats epoch seconds by pattern; "comments" and "messageList" give a relative time. */
fun Number?.secondsDayTimeInfo(pattern: String = "yyyy-MM-dd HH:mm"): String {
    // A null number gives an empty text.
    val seconds = this?.toLong() ?: return ""
    return when (pattern) {
        "comments", "messageList" -> relativeTimeInfo(seconds)
        else -> SimpleDateFormat(pattern, Locale.CHINA).format(seconds * 1000)
    }
}

@JvmName("secondsDayTimeInfoOf")
fun secondsDayTimeInfo(seconds: Number?, pattern: String = "yyyy-MM-dd HH:mm"): String = seconds.secondsDayTimeInfo(pattern)

fun Number?.convertToTimeInfo(pattern: String): String = secondsDayTimeInfo(pattern)

fun calendar(): Calendar = Calendar.getInstance()

/**
 * A null number gives the epoch start.
 */
fun calendar(seconds: Number?): Calendar = Calendar.getInstance().apply { timeInMillis = (seconds?.toLong() ?: 0L) * 1000 }

fun Long.calendar(): Calendar = calendar(this)

/**
 * Milliseconds are dropped, not rounded.
 */
fun Calendar.timeInSeconds(): Long = timeInMillis / 1000

@JvmName("timeInSecondsOf")
fun timeInSeconds(c: Calendar): Long = c.timeInSeconds()

fun Calendar.info(pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(time)

@JvmName("infoOf")
fun info(c: Calendar, pattern: String): String = c.info(pattern)

/** The start (00:00) of the day that holds these seconds. */
fun Long.secondsDaySecondsStartTimeStamp(): Long = calendar(this).apply {
    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
}.timeInSeconds()

/** The first instant of a month; month counts from 0, as Calendar.MONTH. */
fun secondsMonthSecondsStartCalendar(year: Int, month: Int): Calendar = Calendar.getInstance().apply {
    // clear() zeroes the milliseconds, which set(year, month, day, hour, minute, second) does not
    // touch.
    clear()
    set(year, month, 1, 0, 0, 0)
}

fun todaySecondsTimeStamp(): Long = (System.currentTimeMillis() / 1000).secondsDaySecondsStartTimeStamp()

/**
 * At 08:30 local time this gives 8 × 3600 + 30 × 60 = 30600.
 */
fun todayElapsedSeconds(): Long = System.currentTimeMillis() / 1000 - todaySecondsTimeStamp()

// ---------------------------------------------------------------- numbers and text

/** A money text without trailing zeros: "12.50" gives "12.5", "3.00" gives "3". */
fun String?.zeroTrim(): String {
    // An empty or null amount reads as "0".
    if (this.isNullOrEmpty()) return "0"
    // Without a dot there is nothing to trim, and trimming "120" would wrongly give "12".
    if (!contains('.')) return this
    return trimEnd('0').trimEnd('.')
}

fun Any.zeroTrim(s: String?): String = s.zeroTrim()

/**
 * Only 0 to 9 get a leading zero: 5 gives "05", 12 gives "12", and -5 stays "-5".
 */
fun Int.zeroFill(): String = if (this in 0..9) "0$this" else "$this"

/**
 * Going through toString keeps the decimal digits as printed: 2.675 rounds to "2.68", while
 * BigDecimal built from the double itself holds 2.67499… and would give "2.67".
 */
fun Number.toDecimal(scale: Int): String = BigDecimal(toString()).setScale(scale, RoundingMode.HALF_UP).toPlainString()

/**
 * Each char is checked alone against the HAN script, so one Chinese character is enough.
 */
fun String.hasChinese(): Boolean = any { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN }

// ---------------------------------------------------------------- places

/** A position never set: latitude and longitude both 0. */
fun LatLng.isEmpty(): Boolean = latitude == 0.0 && longitude == 0.0

/**
 * A real place at exactly 0, 0 would also count as empty.
 */
@JvmName("isEmptyOf")
fun isEmpty(latLng: LatLng): Boolean = latLng.isEmpty()
