/*
 * Shows a bottom sheet with two entries when clicked. The first entry picks an image through
 * RxImagePicker.queryAlbum and the second takes one through takeCamera. Each entry first requests
 * the storage permissions, with CAMERA added for the camera entry, and closes the sheet once the
 * answer arrives. It starts the picker only if access was granted. The picked URI is wrapped in a
 * new PictureEntity, stored in the activity's BusinessSafePhoto field and loaded center-cropped
 * into ivBusinessSafePhoto, so the field and the preview always show the same picture. Picker
 * errors go to toastPicSubscribeUnhandledError.
 */
package com.android.travelorange.business.profile

import android.Manifest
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

class BusinessSafePhotoSheetListener(
    private val activity: DriverGuideCarCertificationActivity
) : View.OnClickListener {
    /**
     * The clicked view is ignored, and a new dialog is built and shown on every click, so two
     * quick taps can stack two sheets.
     */
    override fun onClick(it: View?) {
        //弹出自定义dialog选择
        SheetDialog.Builder(activity)
            .addMenu("从相册中选择", { dialog, _ ->
                requestPermissions(
                    activity,
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), Consumer { granted ->
                        dialog.dismiss()
                        // The sheet is dismissed before this check, so a denied request still
                        // closes it and then does nothing more.
                        if (granted) {
                            RxImagePicker(activity)
                                .setTranslucentStatusHeight(Const.statusBarHeight)
                                .queryAlbum().attach(activity)
                                .subscribe(
                                    Consumer {
                                        // Here `it` is the URI emitted by the picker, which
                                        // shadows onClick's view parameter of the same name.
                                        val picture = PictureEntity()
                                        picture.localUri = it
                                        // Each pick replaces the whole entity, so any earlier
                                        // selection on the activity is dropped and not merged.
                                        activity.BusinessSafePhoto = picture

                                        // The URI is read back from the entity just stored, and
                                        // the null passed last is handed to asImageInto unchanged.
                                        activity.BusinessSafePhoto!!.localUri.asImageInto(
                                            activity.findViewById<ImageView>(R.id.ivBusinessSafePhoto),
                                            GlideOptions.CenterCrop,
                                            null
                                        )
                                    },
                                    Consumer { toastPicSubscribeUnhandledError(activity, it) })
                        }
                    })
            })
            .addMenu("拍一张", { dialog, _ ->
                //权限申请
                requestPermissions(
                    activity,
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), Consumer { granted ->
                        dialog.dismiss()
                        // This is the same flow as the album branch, except that it uses
                        // takeCamera and needs the extra CAMERA permission.
                        if (granted) {
                            RxImagePicker(activity)
                                .setTranslucentStatusHeight(Const.statusBarHeight)
                                .takeCamera().attach(activity)
                                .subscribe(
                                    Consumer {
                                        val picture = PictureEntity()
                                        picture.localUri = it
                                        activity.BusinessSafePhoto = picture

                                        activity.BusinessSafePhoto!!.localUri.asImageInto(
                                            activity.findViewById<ImageView>(R.id.ivBusinessSafePhoto),
                                            GlideOptions.CenterCrop,
                                            null
                                        )
                                    },
                                    Consumer { toastPicSubscribeUnhandledError(activity, it) })
                        }
                    })
            })
            .create().show()
    }
}
