/*
 * The Builder only collects options; create turns them into a Sneaker, which builds its single
 * TextView at once. show attaches that view to the top of the activity's content frame, and
 * dismiss removes it and tells the listener. Whether the view has a parent is the only record of
 * it being on screen, so isShowing and dismiss both rely on it. The notifyStateChanged methods
 * restyle the same view in place, for example a loading bar turning into its result.
 */
package com.android.travelorange.view

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.convertDpToPx

/**
 * A message bar that slides in at the top of a screen: an icon and a text on a colour. It hides
 * itself after a while when autoHide is set; a cancelable one closes when tapped.
 */
class Sneaker private constructor(private val builder: Builder) {

    private val view = TextView(builder.activity)

    val message: CharSequence get() = view.text

    init {
        val pad = convertDpToPx(12f)
        // The top padding is 20dp larger than the other sides: 32dp against 12dp.
        view.setPadding(pad, pad + convertDpToPx(20f), pad, pad)
        view.gravity = Gravity.CENTER_VERTICAL
        view.compoundDrawablePadding = pad
        view.textSize = 14f
        // The cancelable option is read from the builder at tap time; a bar that is not cancelable
        // ignores taps.
        view.setOnClickListener { if (builder.cancelable) dismiss() }
        // With loading set, an ellipsis is added to the message, so "上传" becomes "上传…".
        apply(builder.icon, if (builder.loading) builder.message + "…" else builder.message, builder.background, builder.textColor)
    }

    private fun apply(icon: Int, message: String, background: Int, textColor: Int) {
        view.text = message
        view.setBackgroundColor(background)
        view.setTextColor(textColor)
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
    }

    fun show() {
        // When the activity has no content frame, nothing is shown.
        val content = builder.activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        // The line above detaches the view first, so a second show re-adds it without raising the
        // error for a view that already has a parent.
        content.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(builder.activity, R.anim.fade_in))
        // An autoHide bar removes itself 2500 ms after it is shown.
        if (builder.autoHide) view.postDelayed({ dismiss() }, 2500)
    }

    /** Turns a waiting bar into its result, which then hides itself. */
    fun notifyStateChanged(icon: Int, message: String, background: Int, textColor: Int) {
        apply(icon, message, background, textColor)
        // This form always hides the bar 2000 ms later, whatever autoHide says.
        view.postDelayed({ dismiss() }, 2000)
    }

    /** Whether it is on the screen now. */
    val isShowing: Boolean get() = view.parent != null

    /** The same with no icon when icon is null; it stays until dismissed unless autoDismiss. */
    fun notifyStateChanged(icon: Int?, message: String, background: Int, textColor: Int, autoDismiss: Boolean) {
        apply(icon ?: 0, message, background, textColor)
        // Without autoDismiss the bar stays until dismiss is called or, if it is cancelable, until
        // it is tapped.
        if (autoDismiss) view.postDelayed({ dismiss() }, 2000)
    }

    fun dismiss() {
        // A bar that is not shown returns here, so a tap followed by a timer reports the dismissal
        // only once.
        val parent = view.parent as? ViewGroup ?: return
        parent.removeView(view)
        // The listener runs after the removal, so isShowing is already false inside onDismiss.
        builder.listener?.onDismiss(this)
    }

    /**
     * onDismiss is empty by default, so a listener overrides it only when it needs it.
     */
    open class CallbackAdapter {
        open fun onDismiss(sneaker: Sneaker) {}
    }

    class Builder(val activity: Activity) {
        internal var message = ""
        /**
         * The defaults are the info icon, dark text on white, no auto-hide, not cancelable and not
         * loading.
         */
        internal var icon = R.mipmap.sneaker_info
        internal var background = 0xFFFFFFFF.toInt()
        internal var textColor = 0xFF1F1F1F.toInt()
        internal var autoHide = false
        internal var cancelable = false
        internal var loading = false
        internal var listener: CallbackAdapter? = null

        fun setMessage(message: String) = apply { this.message = message }
        fun setIcon(icon: Int) = apply { this.icon = icon }
        fun setBackgroundColor(color: Int) = apply { this.background = color }
        fun setContentTextColor(color: Int) = apply { this.textColor = color }
        fun setAutoHide(autoHide: Boolean) = apply { this.autoHide = autoHide }
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setLoading(loading: Boolean) = apply { this.loading = loading }
        fun setListener(listener: CallbackAdapter) = apply { this.listener = listener }
        fun create() = Sneaker(this)
    }

    companion object {
        /**
         * This is the entry point: Sneaker.with(activity), then the setters, then create().show().
         */
        fun with(activity: Activity) = Builder(activity)
    }
}
