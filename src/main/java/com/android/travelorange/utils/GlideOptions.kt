package com.android.travelorange.utils

import com.bumptech.glide.request.RequestOptions

/**
 * The shared Glide options. They are Glide's own locked instances, so a caller that adds to one
 * (a placeholder, say) gets a copy and the shared one stays as it is.
 */
object GlideOptions {

    /** Cropped to a circle, e.g. an avatar. */
    @JvmField
    val Circle: RequestOptions = RequestOptions.circleCropTransform()

    /** Scaled to fill the view and cropped at the middle. */
    @JvmField
    val CenterCrop: RequestOptions = RequestOptions.centerCropTransform()
}
