/*
 * Lets the user supply the driving photo from the album or the camera through a sheet menu. Each
 * menu item first asks for the storage permissions, and the camera item also asks for CAMERA. If
 * they are granted, it runs an RxImagePicker flow. A picked image becomes a new PictureEntity
 * holding only its local URI, which is stored as the activity's DrivingPhoto and shown in
 * ivDrivingPhoto. Picker errors are reported through toastPicSubscribeUnhandledError.
 */
package com.android.travelorange.business.profile

import android.Manifest
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.attach
import com.android.travelorange.asImageInto
import com.android.travelorange.requestPermissions
import com.android.travelorange.toastPicSubscribeUnhandledError
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.PictureEntity
import com.android.travelorange.view.SheetDialog
import com.android.travelorange.view.imagecropper.RxImagePicker
import io.reactivex.functions.Consumer

class DrivingPhotoClickListener(
        private val activity: DriverGuideCarCertificationActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        SheetDialog.Builder(activity).run {
            addMenu("从相册中选择", DialogInterface.OnClickListener { dialog, _ ->
                activity.requestPermissions(arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), Consumer {
                    // The sheet is dismissed whether or not the permissions were granted. If they
                    // are denied, nothing else happens.
                    dialog.dismiss()
                    if (it) RxImagePicker(activity).setTranslucentStatusHeight(Const.statusBarHeight)
                            .queryAlbum()
                            .attach(activity)
                            .subscribe({
                                // A fresh PictureEntity replaces any earlier one, so fields set on
                                // the previous photo are not carried over.
                                activity.DrivingPhoto = PictureEntity().apply { localUri = it }
                                // The preview is loaded from the URI just stored, so what is shown
                                // matches what the activity holds.
                                activity.DrivingPhoto!!.localUri.asImageInto(activity.findViewById<ImageView>(R.id.ivDrivingPhoto), GlideOptions.CenterCrop, null)
                            }, {
                                toastPicSubscribeUnhandledError(activity, it)
                            })
                })
            })
            // Follows the same flow as the album item, but takeCamera also needs the CAMERA
            // permission on top of the storage ones.
            addMenu("拍一张", DialogInterface.OnClickListener { dialog, _ ->
                activity.requestPermissions(arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), Consumer {
                    dialog.dismiss()
                    if (it) RxImagePicker(activity).setTranslucentStatusHeight(Const.statusBarHeight)
                            .takeCamera()
                            .attach(activity)
                            .subscribe({
                                // Replaces the whole entity, just like the album branch.
                                activity.DrivingPhoto = PictureEntity().apply { localUri = it }
                                activity.DrivingPhoto!!.localUri.asImageInto(activity.findViewById<ImageView>(R.id.ivDrivingPhoto), GlideOptions.CenterCrop, null)
                            }, {
                                toastPicSubscribeUnhandledError(activity, it)
                            })
                })
            })
        }.create().show()
    }
}
