package com.android.travelorange.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A frame (a video or picture holder) that is 16:9 to its width while useRatio is on; off, it
 * takes the size its parent gives it, e.g. the whole screen in landscape.
 */
class RatioFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var useRatio = true
        @JvmName("applyUseRatio") set(value) {
            field = value
            requestLayout()
        }

    fun setUseRatio(use: Boolean) {
        useRatio = use
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!useRatio) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height = MeasureSpec.getSize(widthMeasureSpec) * 9 / 16
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
