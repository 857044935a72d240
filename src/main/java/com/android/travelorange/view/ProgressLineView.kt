package com.android.travelorange.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.android.travelorange.R
import com.android.travelorange.compatGetColor

/** A thin bar across the top of a web page that fills from the left as the page loads (0..100). */
class ProgressLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint().apply { color = compatGetColor(R.color.colorPrimary) }
    private var progress = 0

    fun updateProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), paint)
    }
}
