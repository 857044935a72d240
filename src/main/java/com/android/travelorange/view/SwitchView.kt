/*
 * Draws an on/off switch as a pill-shaped track with a white round knob, and keeps its state in
 * isOpened, where every assignment redraws the view. performClick either flips the state itself or
 * hands the decision to the listener, which answers through toggleSwitch or setOpened. The first
 * state comes from the isOpened XML attribute.
 */
package com.android.travelorange.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.android.travelorange.R
import com.android.travelorange.compatGetColor
import com.android.travelorange.convertDpToPx

/**
 * An on/off switch. A tap flips it at once; with an OnStateChangedListener set, a tap only asks
 * the listener (toggleToOn / toggleToOff), which flips it by toggleSwitch when it agrees.
 */
class SwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnStateChangedListener {
        fun toggleToOn(view: SwitchView)
        fun toggleToOff(view: SwitchView)
    }

    var isOpened = false
        /**
         * The setter gets another JVM name so that it does not clash with the setOpened function
         * below.
         */
        @JvmName("applyOpened") set(value) {
            field = value
            invalidate()
        }

    private var listener: OnStateChangedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    init {
        isClickable = true
        context.obtainStyledAttributes(attrs, R.styleable.SwitchView).apply { isOpened = getBoolean(R.styleable.SwitchView_isOpened, false) }.recycle()
    }

    fun setOpened(opened: Boolean) {
        isOpened = opened
    }

    fun toggleSwitch(opened: Boolean) {
        isOpened = opened
    }

    fun setOnStateChangedListener(listener: OnStateChangedListener) {
        this.listener = listener
    }

    /** The state changes before the click listener runs, so it reads the new state. */
    override fun performClick(): Boolean {
        val l = listener
        when {
            l == null -> isOpened = !isOpened
            isOpened -> l.toggleToOff(this)
            else -> l.toggleToOn(this)
        }
        return super.performClick()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for 48 x 28 dp unless the parent's spec fixes or caps the size.
        setMeasuredDimension(resolveSize(convertDpToPx(48f), widthMeasureSpec), resolveSize(convertDpToPx(28f), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        val w = width.toFloat()
        paint.color = if (isOpened) compatGetColor(R.color.colorPrimary) else 0xFFDCDCDC.toInt()
        // Only the track fades: setting the knob's colour below makes the alpha opaque again.
        if (!isEnabled) paint.alpha = 128
        rect.set(0f, 0f, w, h)
        canvas.drawRoundRect(rect, h / 2, h / 2, paint)
        paint.color = 0xFFFFFFFF.toInt()
        val inset = h / 10
        // The knob's centre sits half a height in from the chosen end. At a height of 28 px its
        // radius is 14 - 2.8 = 11.2 px.
        val cx = if (isOpened) w - h / 2 else h / 2
        canvas.drawCircle(cx, h / 2, h / 2 - inset, paint)
    }
}
