/*
 * Glide target for an image row: when the bitmap arrives, its pixel width and height go to the
 * view's set method first, and only then does Glide load that same bitmap into the view.
 */
package com.android.travelorange.business.profile

import android.graphics.Bitmap

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class CustomPageViewActivityCustomPageInfoAdapterImageViewHolderRefresh1(private val holder: CustomPageViewActivity.CustomPageInfoAdapter.ImageViewHolder):
        SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val width: Int = resource.width
        val height: Int = resource.height
        holder.vImage.set(width, height)
        Glide.with(holder.vImage.context)
                .load(resource)
                .into(holder.vImage)
    }

}
