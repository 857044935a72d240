/*
 * Receives the permission answer for the album path. The sheet is dismissed whatever the answer,
 * and the album picker opens only when every permission was granted.
 */
package com.android.travelorange.business.profile

import android.content.DialogInterface

import com.android.travelorange.Const
import com.android.travelorange.api.attach
import com.android.travelorange.view.imagecropper.RxImagePicker

import io.reactivex.functions.Consumer

class CustomPageSetActivityOnCreate6_1_1(val outer: CustomPageSetActivityOnCreate6_1, val dialog: DialogInterface) : Consumer<Boolean> {

    override fun accept(allGranted: Boolean) {
        dialog.dismiss()
        if (allGranted) {
            // The picker stream is attached to the activity, and a picked Uri or an error goes to
            // the two consumers built from this object.
            RxImagePicker(outer.outer.activity)
                    .setTranslucentStatusHeight(Const.statusBarHeight)
                    .queryAlbum()
                    .attach(outer.outer.activity)
                    .subscribe(CustomPageSetActivityOnCreate6_1_1_1(this), CustomPageSetActivityOnCreate6_1_1_2(this))
        }

    }
}
