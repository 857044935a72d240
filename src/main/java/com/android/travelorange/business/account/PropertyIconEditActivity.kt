/*
 * Lets the user pick a photo from the album or take one with the camera, shows it in a preview,
 * uploads it, and then saves the uploaded URL as either the person's life photo or a live group
 * cover, chosen by the "action" intent extra. onCreate reads the intent extras to set the title,
 * tip, preview aspect ratio and any existing picture, and attaches the upload button's sheet menu.
 * Each menu option requests permissions first, then stores the picked bitmap in bmpLifePicture and
 * schedules upload. upload requests a token, compresses and uploads the bitmap, and hands the
 * resulting URL to saveProperty, which is open so subclasses can replace the save step.
 */
package com.android.travelorange.business.account

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.PictureUploadTokenInfo
import com.android.travelorange.asyncTask
import com.android.travelorange.fromJson
import com.android.travelorange.postEvent
import com.android.travelorange.requestPermissions
import com.android.travelorange.setResultAndFinish
import com.android.travelorange.toast
import com.android.travelorange.toastPicSubscribeUnhandledError
import com.android.travelorange.utils.PictureHelper
import com.android.travelorange.view.SheetDialog
import com.android.travelorange.view.imagecropper.RxImagePicker
import com.bumptech.glide.Glide
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.property_icon_edit_activity.*

@SuppressLint("InlinedApi")
open class PropertyIconEditActivity : BaseActivity() {

    // Set only when a picture is picked; upload dereferences it with !!, so upload must not run
    // before a pick has stored a bitmap here.
    private var bmpLifePicture: Bitmap? = null

    // Only "lifeIcon" and "liveGroupIcon" change the labels or the save step; any other value, or
    // a missing extra, keeps the layout defaults and makes saveProperty do nothing.
    private var action: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.property_icon_edit_activity)
        action = intent.getStringExtra("action")
        when {
            action == "lifeIcon" -> {
                layTitle?.title("设置生活照")
                vTip.text = "拍摄一张你的全身照有助于在大家面前更好的展示你哦"
                vUpload.text = "上传生活照"
            }
            action == "liveGroupIcon" -> {
                layTitle?.title("设置封面")
                vTip.text = ""
                vUpload.text = "上传封面"
            }
        }
        // Both ratios arrive as strings and are applied only when both are non-empty; for example
        // "3" and "4" become vPreview.set(3, 4), while non-numeric text would make toInt throw.
        val wr = intent.getStringExtra("widthRatio")
        val hr = intent.getStringExtra("heightRatio")
        if (!wr.isNullOrEmpty() && !hr.isNullOrEmpty()) {
            vPreview.set(wr.toInt(), hr.toInt())
        }
        // When an existing picture URL is passed in, Glide loads it into the preview so the
        // current image shows before any new pick.
        val pictureUrl = intent.getStringExtra("pictureUrl")
        if (!pictureUrl.isNullOrEmpty()) {
            Glide.with(this)
                    .load(pictureUrl)
                    .into(vPreview)
        }


        vUpload.setOnClickListener {
            SheetDialog.Builder(this)
                    .addMenu("从相册中选择", DialogInterface.OnClickListener { dialog, _ ->
                        requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Consumer {
                            // The sheet is dismissed in the permission callback whether or not
                            // permission was granted, and picking only proceeds when the result is
                            // true.
                            dialog.dismiss()
                            if (it) {
                                // The picker is given the preview's current measured width and
                                // height, and the subscription is attached to this activity.
                                attach(RxImagePicker(this)
                                        .setTranslucentStatusHeight(Const.statusBarHeight)
                                        .queryAlbum("设置生活照", vPreview.width, vPreview.height, false)
                                        , this).subscribe(Consumer { bmp ->
                                    bmpLifePicture = bmp
                                    vPreview.setImageBitmap(bmp)
                                    // Upload is deferred by 1000 ms through asyncTask, after the
                                    // picked bitmap is already shown in the preview.
                                    asyncTask(Runnable { this.upload() }, 1000)
                                }, Consumer {
                                    toastPicSubscribeUnhandledError(it)
                                })
                            }
                        })
                    })
                    .addMenu("拍一张", DialogInterface.OnClickListener { dialog, _ ->
                        requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Consumer {
                            dialog.dismiss()
                            if (it) {
                                // Same flow as the album option, except that the camera permission
                                // is also requested and the camera is used instead of the album.
                                attach(RxImagePicker(this)
                                        .setTranslucentStatusHeight(Const.statusBarHeight)
                                        .takeCamera("设置生活照", vPreview.width, vPreview.height, false)
                                        , this).subscribe(Consumer { bmp ->
                                    bmpLifePicture = bmp
                                    vPreview.setImageBitmap(bmp)
                                    asyncTask(Runnable { this.upload() }, 1000)
                                }, Consumer {
                                    toastPicSubscribeUnhandledError(it)
                                })
                            }
                        })
                    })
                    .create()
                    .show()
        }
    }

    // Two stages run in order: the token request, shown with a progress sneaker, and then, on
    // success, compression of the bitmap flat-mapped into an upload that uses that token and emits
    // the URL passed to saveProperty.
    fun upload() {
        attach(requester(this)
                .queryUploadToken()
                .requestSchedulers(), this)
                .subscribe(object : SimpleObserver<PictureUploadTokenInfo, PictureUploadTokenInfo>() {
                    override fun onSuccess(its: PictureUploadTokenInfo) {
                        // Errors from compression or upload go to toastPicSubscribeUnhandledError
                        // rather than to the token request's observer.
                        attach(PictureHelper.compress(bmpLifePicture!!)
                                .flatMap { PictureHelper.upload(it, its) }
                                .requestSchedulers(), this@PropertyIconEditActivity)
                                .subscribe(Consumer {
                                    saveProperty(it)
                                }, Consumer {
                                    toastPicSubscribeUnhandledError(it)
                                })
                    }
                }.ui(ReqUi().sneaker(this@PropertyIconEditActivity, "上传中", "上传完成")))
    }

    open fun saveProperty(uploadedUrl: String) {
        when {
            action == "lifeIcon" -> {
                // The edit payload holds only the lifeIcon key with the new URL.
                val modified = ObjPropertiesEditor
                        .editBuild()
                        .append("lifeIcon", uploadedUrl)
                        .create()
                val observable = requester(this@PropertyIconEditActivity).editPersonInfo(modified).requestSchedulers()
                attach(observable, this)
                        .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                            override fun onSuccess(its: EmptyEntity) {
                                // Returns the uploaded URL to the caller under the "pictureUrl"
                                // result key and closes the screen.
                                this@PropertyIconEditActivity.setResultAndFinish(arrayOf("pictureUrl"), arrayOf(uploadedUrl))
                            }
                        }.ui(ReqUi().sneaker(this@PropertyIconEditActivity, "我的生活照设置中", "我的生活照设置完成")))
            }
            action == "liveGroupIcon" -> {
                // The group data must be passed in as JSON under "liveGroupInfo"; its groupId and
                // groupName are sent again with the new cover URL, and a null groupName is sent as
                // an empty string.
                val oldLiveGroupInfoS = intent.getStringExtra("liveGroupInfo")
                val liveGroupInfo = fromJson(this, oldLiveGroupInfoS, LiveGroupInfo::class.java)
                attach(requester(this@PropertyIconEditActivity).liveGroupEdit(liveGroupInfo.groupId, liveGroupInfo.groupName ?: "", uploadedUrl).requestSchedulers(), this)
                        .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                            override fun onSuccess(its: EmptyEntity) {
                                toast("修改完成")
                                // Posts a refresh event on the bus before finishing, so other
                                // screens can reload the group.
                                postEvent(Bus.LIVE_GROUP_REFRESH)
                                asyncTask(Runnable { finish() })
                            }
                        }.ui(ReqUi().loadingDialog(this, "修改中")))
            }
        }
    }
}
