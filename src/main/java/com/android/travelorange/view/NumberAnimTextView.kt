package com.android.travelorange.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** A text of a whole number that counts from the number shown to a new one over duration ms. */
class NumberAnimTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    var duration = 1000L
    private var animator: ValueAnimator? = null

    /** Counts up or down to num; a text that is not a whole number is shown as it is. */
    fun notifyNum(num: String) {
        animator?.cancel()
        val to = num.toLongOrNull()
        val from = text.toString().toLongOrNull() ?: 0L
        if (to == null || to == from) {
            text = num
            return
        }
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = this@NumberAnimTextView.duration
            addUpdateListener { text = (from + ((to - from) * it.animatedFraction).toLong()).toString() }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
