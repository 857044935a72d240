/*
 * Two open click listeners serve the certificate forms. One fills a picture slot from the album or
 * the camera; the other fills a validity date from a date picker. Each takes a keep lambda that
 * writes the result into the owning activity. The remaining classes are one-line subclasses that
 * bind keep to one field of DriverAuditActivity or DriverAuditEditActivity, and give the date ones
 * a title and a label view id. A tap opens a sheet or a picker, and the chosen value flows through
 * keep and is then shown on screen.
 */
package com.android.travelorange.business.profile.driver

import android.Manifest
import android.content.DialogInterface
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.attach
import com.android.travelorange.asImageInto
import com.android.travelorange.info
import com.android.travelorange.requestPermissions
import com.android.travelorange.timeInSeconds
import com.android.travelorange.toastPicSubscribeUnhandledError
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.ImageWatcherHelper
import com.android.travelorange.view.PictureEntity
import com.android.travelorange.view.SheetDialog
import com.android.travelorange.view.imagecropper.RxImagePicker
import com.android.travelorange.view.picker.DatePickerDialog
import io.reactivex.Observable
import io.reactivex.functions.Consumer

/**
 * A certificate picture of the car-guide forms: the album or the camera (with the permissions
 * each needs) gives a new local picture, which keep stores in its slot and the tapped view shows.
 */
internal open class CertificatePhotoClick(private val activity: BaseActivity, private val keep: (PictureEntity) -> Unit) : View.OnClickListener {
    /**
     * The tapped view must be an ImageView, since the chosen picture is drawn into it through a
     * cast.
     */
    override fun onClick(v: View) {
        // Both menu entries need these storage permissions; the camera entry puts CAMERA in front
        // of them.
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Returns a sheet-item listener bound to a permission list and a source lambda. The picker
        // Observable is only built after the permissions are granted, when source is called.
        fun pick(permissions: Array<String>, source: () -> Observable<Uri>) = DialogInterface.OnClickListener { dialog, _ ->
            activity.requestPermissions(permissions, Consumer { granted ->
                dialog.dismiss()
                // The sheet is dismissed before the grant is checked, so a denial closes it
                // without picking anything. Picker errors go to toastPicSubscribeUnhandledError.
                if (granted) source().attach(activity).subscribe({
                    // A new PictureEntity holding only localUri replaces what the slot held. It is
                    // stored before the image starts loading.
                    keep(PictureEntity().apply { localUri = it })
                    // The Uri is passed as its string form and drawn with center crop.
                    it.toString().asImageInto(v as ImageView, GlideOptions.CenterCrop)
                }, { toastPicSubscribeUnhandledError(activity, it) })
            })
        }
        // A new sheet is built and shown on every tap; none is reused.
        SheetDialog.Builder(activity)
                .addMenu("从相册中选择", pick(storage) { RxImagePicker(activity).queryAlbum() })
                .addMenu("拍一张", pick(arrayOf(Manifest.permission.CAMERA) + storage) { RxImagePicker(activity).takeCamera() })
                .create().show()
    }
}

/** A validity date of the car-guide forms: keep stores the picked day (seconds), label shows it. */
internal open class CertificateDateClick(private val activity: BaseActivity, private val title: String, private val label: Int,
                                         private val keep: (Long) -> Unit) : View.OnClickListener {
    /**
     * A new picker opens on every tap, reaching up to 50 years ahead. The chosen day goes to keep
     * as seconds from timeInSeconds().
     */
    override fun onClick(v: View) {
        DatePickerDialog.Builder(activity)
                .setTitle(title)
                .setMaxYearOffset(50)
                .setOnTimeSelectedListener { calendar ->
                    keep(calendar.timeInSeconds())
                    // The label is looked up on the activity by id, not taken from the tapped
                    // view. For example, LicenceTimeClick writes its date into vLicenceTime.
                    activity.findViewById<TextView>(label).text = calendar.info("yyyy-MM-dd")
                }
                .create().show()
    }
}

// the pictures and dates of the first application (DriverAuditActivity)
internal class IdCard1Click(a: DriverAuditActivity) : CertificatePhotoClick(a, { a.sIdCard1 = it })
internal class IdCard2Click(a: DriverAuditActivity) : CertificatePhotoClick(a, { a.sIdCard2 = it })
internal class IdCard3Click(a: DriverAuditActivity) : CertificatePhotoClick(a, { a.sIdCard3 = it })
internal class CampLicensesClick(a: DriverAuditActivity) : CertificatePhotoClick(a, { a.sCampLicenses = it })
internal class CampLicenses2Click(a: DriverAuditActivity) : CertificatePhotoClick(a, { a.sCampLicenses2 = it })
internal class TransportClick(a: DriverAuditActivity) : CertificatePhotoClick(a, { a.sTransport = it })
internal class LicenceClick(a: DriverAuditActivity) : CertificatePhotoClick(a, { a.sLicence = it })
internal class PermitClick(a: DriverAuditActivity) : CertificatePhotoClick(a, { a.sPermit = it })
internal class CarNumberImageClick(a: DriverAuditActivity) : CertificatePhotoClick(a, { a.sCarNumber = it })
internal class Insurance1Click(a: DriverAuditActivity) : CertificatePhotoClick(a, { a.sInsurance1 = it })
internal class Insurance2Click(a: DriverAuditActivity) : CertificatePhotoClick(a, { a.sInsurance2 = it })
/**
 * The date subclasses store into a.ci, and each names its own label view. For example,
 * CarNumberTimeClick stores drivingEndTime and shows it in vPermitTime.
 */
internal class LicenceTimeClick(a: DriverAuditActivity) : CertificateDateClick(a, "请选择驾驶证有效期", R.id.vLicenceTime, { a.ci.driveEndTime = it })
internal class CarNumberTimeClick(a: DriverAuditActivity) : CertificateDateClick(a, "请选择行驶证有效期", R.id.vPermitTime, { a.ci.drivingEndTime = it })
internal class InsuranceTime1Click(a: DriverAuditActivity) : CertificateDateClick(a, "请选择强制保单有效期", R.id.vInsuranceTime1, { a.ci.forceSafeEndTime = it })
internal class InsuranceTime2Click(a: DriverAuditActivity) : CertificateDateClick(a, "请选择商业保单有效期", R.id.vInsuranceTime2, { a.ci.businessSafeEndTime = it })

// the same on the edit screen of a sent application (DriverAuditEditActivity)
internal class IdCard1ClickListener(a: DriverAuditEditActivity) : CertificatePhotoClick(a, { a.sIdCard1 = it })
/**
 * These match the set above one for one, with the same titles, label ids and fields. Only the
 * activity type they take differs, so the same bindings appear twice.
 */
internal class IdCard2ClickListener(a: DriverAuditEditActivity) : CertificatePhotoClick(a, { a.sIdCard2 = it })
internal class IdCard3ClickListener(a: DriverAuditEditActivity) : CertificatePhotoClick(a, { a.sIdCard3 = it })
internal class CampLicensesClickListener(a: DriverAuditEditActivity) : CertificatePhotoClick(a, { a.sCampLicenses = it })
internal class CampLicenses2ClickListener(a: DriverAuditEditActivity) : CertificatePhotoClick(a, { a.sCampLicenses2 = it })
internal class TransportClickListener(a: DriverAuditEditActivity) : CertificatePhotoClick(a, { a.sTransport = it })
internal class LicenceClickListener(a: DriverAuditEditActivity) : CertificatePhotoClick(a, { a.sLicence = it })
internal class PermitClickListener(a: DriverAuditEditActivity) : CertificatePhotoClick(a, { a.sPermit = it })
internal class CarNumberImageClickListener(a: DriverAuditEditActivity) : CertificatePhotoClick(a, { a.sCarNumber = it })
internal class Insurance1ClickListener(a: DriverAuditEditActivity) : CertificatePhotoClick(a, { a.sInsurance1 = it })
internal class Insurance2ClickListener(a: DriverAuditEditActivity) : CertificatePhotoClick(a, { a.sInsurance2 = it })
internal class LicenceTimeClickListener(a: DriverAuditEditActivity) : CertificateDateClick(a, "请选择驾驶证有效期", R.id.vLicenceTime, { a.ci.driveEndTime = it })
internal class CarNumberTimeClickListener(a: DriverAuditEditActivity) : CertificateDateClick(a, "请选择行驶证有效期", R.id.vPermitTime, { a.ci.drivingEndTime = it })
internal class InsuranceTime1ClickListener(a: DriverAuditEditActivity) : CertificateDateClick(a, "请选择强制保单有效期", R.id.vInsuranceTime1, { a.ci.forceSafeEndTime = it })
internal class InsuranceTime2ClickListener(a: DriverAuditEditActivity) : CertificateDateClick(a, "请选择商业保单有效期", R.id.vInsuranceTime2, { a.ci.businessSafeEndTime = it })

/**
 * The picture viewer shows a picture in a dialog of its own, which takes the back press itself:
 * nothing of it is left for the screen to close.
 */
internal fun ImageWatcherHelper.handleBackPressed(): Boolean = false
