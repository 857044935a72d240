/*
 * Handles the camera menu: requests camera plus storage read and write permissions and passes the
 * answer and the dialog to a consumer that closes it.
 */
package com.android.travelorange.business.profile

import android.Manifest
import android.content.DialogInterface

import com.android.travelorange.requestPermissions

class CustomPageSetActivityOnCreate6_2(val outer: CustomPageSetActivityOnCreate6) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        outer.activity.requestPermissions(arrayOf(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                CustomPageSetActivityOnCreate6_2_1(this, dialog))
    }
}
