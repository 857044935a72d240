package com.android.travelorange.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An image view whose height follows its width by the ratio given to set(w, h), e.g. an image's
 * own size; until then it measures as a plain ImageView.
 */
class RatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    private var ratioWidth = 0
    private var ratioHeight = 0

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    fun set(width: Int, height: Int) {
        ratioWidth = width
        ratioHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (ratioWidth <= 0 || ratioHeight <= 0) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, (width.toLong() * ratioHeight / ratioWidth).toInt())
    }
}
