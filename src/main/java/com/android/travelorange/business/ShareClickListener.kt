package com.android.travelorange.business

import android.view.View
import com.android.travelorange.view.ShareDialog

/** The share menu of WebActivity: opens the share sheet, whose choice ShareCallback carries out. */
class ShareClickListener(val activity: WebActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        ShareDialog.Builder(activity).setCallback(ShareCallback(this)).create().show()
    }
}
