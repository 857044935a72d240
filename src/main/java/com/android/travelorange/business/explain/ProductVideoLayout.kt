/*
 * Shows a video item whose only behavior is its thumbnail: showImage loads a non-empty URL into
 * the image view and ignores an empty one, leaving the previous image in place.
 */
package com.android.travelorange.business.explain

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.android.travelorange.R
import com.android.travelorange.asImageInto
import kotlinx.android.synthetic.main.vp_item_product_video.view.*

class ProductVideoLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.vp_item_product_video, this)
    }

    fun showImage(imageUrl: String) {
        if (imageUrl.isNotEmpty()) imageUrl.asImageInto(vp_item_product_video_image)
    }
}
