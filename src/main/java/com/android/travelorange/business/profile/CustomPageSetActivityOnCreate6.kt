/*
 * On click, shows a sheet dialog with two menus: the first leads to picking a picture from the
 * album, the second to taking one with the camera.
 */
package com.android.travelorange.business.profile

import android.view.View

import com.android.travelorange.view.SheetDialog

class CustomPageSetActivityOnCreate6(val activity: CustomPageSetActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        SheetDialog.Builder(activity).addMenu("从相册中选择", CustomPageSetActivityOnCreate6_1(this))
                .addMenu("拍一张", CustomPageSetActivityOnCreate6_2(this))
                .create()
                .show()
    }
}
