/*
 * Shows the two-entry photo sheet. The album entry uses the listener built by
 * albumMenuListener(this), and a camera result goes to pickedPhotoConsumer(activity).
 */
package com.android.travelorange.business.profile

import android.Manifest
import android.view.View
import com.android.travelorange.Const
import com.android.travelorange.api.attach
import com.android.travelorange.requestPermissions
import com.android.travelorange.toastPicSubscribeUnhandledError
import com.android.travelorange.view.SheetDialog
import com.android.travelorange.view.imagecropper.RxImagePicker
import io.reactivex.functions.Consumer

class PhotoSheetListener(
    private val activity: DriverGuideCarCertificationActivity
) : View.OnClickListener {
    /**
     * The album listener is given this listener, not the activity, while the camera branch below
     * works on the activity directly.
     */
    override fun onClick(it: View?) {
        //弹出自定义dialog选择
        SheetDialog.Builder(activity)
            .addMenu("从相册中选择", albumMenuListener(this))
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
                        // The sheet closes on any answer. The camera starts only when CAMERA and
                        // both storage permissions are granted, and picker errors are shown by
                        // toastPicSubscribeUnhandledError.
                        if (granted) {
                            RxImagePicker(activity)
                                .setTranslucentStatusHeight(Const.statusBarHeight)
                                .takeCamera().attach(activity)
                                .subscribe(
                                    pickedPhotoConsumer(activity),
                                    Consumer { toastPicSubscribeUnhandledError(activity, it) })
                        }
                    })
            })
            .create().show()
    }
}
