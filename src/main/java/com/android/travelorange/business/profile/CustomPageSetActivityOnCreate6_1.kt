/*
 * Handles the album menu: asks for storage read and write permissions and passes the answer, with
 * the dialog, to a consumer that closes the dialog.
 */
package com.android.travelorange.business.profile

import android.Manifest
import android.content.DialogInterface

import com.android.travelorange.requestPermissions

class CustomPageSetActivityOnCreate6_1(val outer: CustomPageSetActivityOnCreate6): DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        outer.activity.requestPermissions(arrayOf (Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), CustomPageSetActivityOnCreate6_1_1(this, dialog))
    }

}
