package com.android.travelorange.view

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.util.SparseArray
import android.widget.ImageView
import com.android.travelorange.R
import com.android.travelorange.asImageInto

/**
 * Shows a tapped picture large over the screen (the first of urls, in place of the view at key 0
 * of views); a tap closes it.
 */
class ImageWatcher(private val activity: Activity) {

    fun show(iv: ImageView, views: SparseArray<ImageView>, urls: List<Uri>): Dialog {
        val dialog = Dialog(activity, R.style.Theme_Light_NoTitle_Dialog)
        val large = ImageView(activity)
        large.adjustViewBounds = true
        large.setOnClickListener { dialog.dismiss() }
        urls.firstOrNull()?.toString().asImageInto(large)
        dialog.setContentView(large)
        dialog.show()
        return dialog
    }
}
