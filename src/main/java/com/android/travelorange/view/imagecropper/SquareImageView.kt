package com.android.travelorange.view.imagecropper

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/** An image view as tall as it is wide. */
class SquareImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
