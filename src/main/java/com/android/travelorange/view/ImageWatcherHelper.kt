package com.android.travelorange.view

import android.app.Activity
import android.net.Uri
import android.util.SparseArray
import android.widget.ImageView

/**
 * The screens' picture viewer (BaseActivity.iwHelper()); the ImageWatcher library is not served,
 * so show opens the tapped picture of the group on the whole screen.
 */
class ImageWatcherHelper(private val activity: Activity) {

    /** Shows the picture of urlList at the position under which imageGroupList holds i. */
    fun show(i: ImageView, imageGroupList: SparseArray<ImageView>, urlList: List<Uri>) {
        val at = imageGroupList.indexOfValue(i)
        urlList.getOrNull(if (at < 0) 0 else imageGroupList.keyAt(at))?.let {
            PictureEntityAdapter.showPicture(activity, it.toString())
        }
    }
}
