/*
 * Receives the permission answer for the camera path and dismisses the sheet first whatever the
 * outcome; the camera starts only when every permission was granted.
 */
package com.android.travelorange.business.profile

import android.content.DialogInterface

import com.android.travelorange.Const
import com.android.travelorange.api.attach
import com.android.travelorange.view.imagecropper.RxImagePicker

import io.reactivex.functions.Consumer

class CustomPageSetActivityOnCreate6_2_1(val outer: CustomPageSetActivityOnCreate6_2, val dialog: DialogInterface) : Consumer<Boolean> {

    override fun accept(allGranted: Boolean) {
        dialog.dismiss()
        if (allGranted) {
            // Matches the album path except for takeCamera, so a captured Uri or error reaches the
            // camera consumers.
            RxImagePicker(outer.outer.activity)
                    .setTranslucentStatusHeight(Const.statusBarHeight)
                    .takeCamera()
                    .attach(outer.outer.activity)
                    .subscribe(CustomPageSetActivityOnCreate6_2_1_1(this), CustomPageSetActivityOnCreate6_2_1_2(this))
        }
    }
}
