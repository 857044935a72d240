/*
 * Shows one product image from a layout and loads a non-empty URL into it through setImage. Taps
 * on the image go to the OnClickListener registered with setClickListener.
 */
package com.android.travelorange.business.explain

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.android.travelorange.R
import com.android.travelorange.asImageInto
import kotlinx.android.synthetic.main.vp_item_product_image.view.*

class ProductImageLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    lateinit var listener: OnClickListener

    interface OnClickListener {
        fun onClickListener(img: ImageView)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.vp_item_product_image, this)
        vp_item_product_image.setOnClickListener {
            // Taps that happen before setClickListener is called are ignored, so the uninitialized
            // lateinit field is never read.
            if (::listener.isInitialized)
                listener.onClickListener(vp_item_product_image)
        }
    }

    fun setImage(imageUrl: String) {
        // An empty URL is skipped, and the view keeps whatever image it already shows.
        if (imageUrl.isNotEmpty()) imageUrl.asImageInto(vp_item_product_image)
    }

    fun setClickListener(listener: ProductImageLayout.OnClickListener) {
        this.listener = listener
    }
}
