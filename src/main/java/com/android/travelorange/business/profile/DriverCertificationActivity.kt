/*
 * Collects a driver's licence details into a DriveInfo and submits them for certification: archive
 * number, first-issue date, vehicle type, expiry date and at least two photos. Date pickers and
 * two child activities fill the fields and labels; child results come back through
 * onActivityResult. The photo grid holds PictureEntity items. On submit, the fields are checked in
 * a fixed order. Each picture that still has a localUri is then uploaded through upload(), and
 * only after the whole batch completes is the certification request sent. A status of "4" prefills
 * the form from a JSON extra.
 */
package com.android.travelorange.business.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.DriveInfo
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.api.resp.PictureUploadTokenInfo
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.info
import com.android.travelorange.calendar
import com.android.travelorange.fromJson
import com.android.travelorange.loge
import com.android.travelorange.logd
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.startActivityForResult
import com.android.travelorange.timeInSeconds
import com.android.travelorange.toJson
import com.android.travelorange.toast
import com.android.travelorange.utils.PictureHelper
import com.android.travelorange.view.PictureEntity
import com.android.travelorange.view.PictureEntityAdapter2
import com.android.travelorange.view.Sneaker
import com.android.travelorange.view.SpaceItemDecoration
import com.android.travelorange.view.WrappableGridLayoutManager
import com.android.travelorange.view.picker.DatePickerDialog
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter
import kotlinx.android.synthetic.main.driver_certification_layout.*
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class DriverCertificationActivity : BaseActivity() {

    /**
     * Compared only against "4" in onCreate, where it picks between prefilling the form and
     * starting a blank DriveInfo.
     */
    private var status: String? = null
    /**
     * Assigned at the end of onCreate in both branches, before any click listener can run and read
     * it.
     */
    private lateinit var drivInfo: DriveInfo
    private lateinit var driverPhotoAdapter: PictureEntityAdapter2
    /**
     * Kept so that a banner that is still showing gets updated in place, instead of a second one
     * being stacked on top.
     */
    private var requestSneaker: Sneaker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.driver_certification_layout)

        status = intent.getStringExtra("status")

        llDriverStartTime.setOnClickListener {
            val builder = DatePickerDialog.Builder(this@DriverCertificationActivity)
            // Reopens the picker on the date already chosen. The stored value is in seconds and is
            // turned back into a Calendar here.
            drivInfo.driveStartTime?.let { builder.setDefaultValue(it.calendar()) }
            builder.setTitle("请选择驾驶证初次领证日期")
            builder.setMaxYearOffset(50)
            builder.setOnTimeSelectedListener { c ->
                drivInfo.driveStartTime = c.timeInSeconds()
                tvDriverStartTime.text = c.info("yyyy-MM-dd")
            }
            builder.create().show()
        }

        llDriverCertificationType.setOnClickListener {
            startActivityForResult(DrivingTypeActivity::class.java, RequestCode.DRIVER_TYPE)
        }

        llNumber.setOnClickListener {
            // Passes two parallel arrays of keys and values to the editor, with maxLength given as
            // the string "12". The "number" action comes back in the result and is checked in
            // onActivityResult.
            startActivityForResult(
                    PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action"),
                    arrayOf("请填写驾驶证档案编号", tvNumber.text.toString(), 12.toString(), "number"))
        }

        with(layDriverPhotos) {
            layoutManager = WrappableGridLayoutManager(context, 3)
            addItemDecoration(SpaceItemDecoration(context).setSpace(3f))
            // A reference to the inner adapter is kept because validation and submission read its
            // pictureInfoList; the RecyclerView only sees the animation wrapper.
            driverPhotoAdapter = PictureEntityAdapter2(iwHelper(), 2)
            adapter = AlphaInAnimationAdapter(driverPhotoAdapter)

            // Starts with an empty list, which the status "4" branch below replaces.
            driverPhotoAdapter.set(ArrayList())
        }

        llDriverEndTime.setOnClickListener {
            val builder = DatePickerDialog.Builder(this@DriverCertificationActivity)
            drivInfo.driveEndTime?.let { builder.setDefaultValue(it.calendar()) }
            builder.setTitle("请选择驾驶证有效期")
            builder.setMaxYearOffset(50)
            builder.setOnTimeSelectedListener { c ->
                drivInfo.driveEndTime = c.timeInSeconds()
                tvDriverEndTime.text = c.info("yyyy-MM-dd")
            }
            builder.create().show()
        }

        vCertificationSubmit.setOnClickListener {
            // The first failing check shows its toast and stops. Uploading starts only when every
            // check passes.
            when {
                drivInfo.driveNum == null -> {
                    toast("请输入驾驶证档案编号")
                }
                drivInfo?.driveStartTime == null -> {
                    toast("请选择初次领证日期")
                }
                drivInfo.driveVehicleType.isNullOrEmpty() -> {
                    toast("请选择准驾车型")
                }
                drivInfo?.driveEndTime == null -> {
                    toast("请选择驾照有效期")
                }
                // With one picture, for example, this branch fires even if that picture is valid.
                driverPhotoAdapter.pictureInfoList.size < 2 -> {
                    toast("请选择至少两张驾照照片")
                }
                // Rejects a list in which every picture has a null realUri.
                driverPhotoAdapter.pictureInfoList.all { it.realUri == null } -> {
                    toast("请选择至少2张驾驶证照片")
                }
                else -> {
                    uploadBatch(driverPhotoAdapter.pictureInfoList)
                }
            }
        }

        if ("4" == status) {
            val stringExtra = intent.getStringExtra("drivInfo")
            drivInfo = fromJson(stringExtra, DriveInfo::class.java)
            // secondsDayTimeInfo formats the stored seconds with the same pattern the pickers use.
            tvDriverStartTime.text = drivInfo.driveStartTime.secondsDayTimeInfo("yyyy-MM-dd")
            tv_driver_type.text = drivInfo.driveVehicleType
            tvDriverEndTime.text = drivInfo.driveEndTime.secondsDayTimeInfo("yyyy-MM-dd")
            tvNumber.text = drivInfo.driveNum
            val arrayList = ArrayList<PictureEntity>()
            // drivePhoto holds a JSON array of strings. A null or empty value leaves the grid
            // empty; otherwise each string becomes a PictureEntity with only its uri set.
            drivInfo.drivePhoto?.let {
                if (!it.isEmpty()) {
                    val type = object : TypeToken<List<String>>() {}.type
                    val photos = fromJson<List<String>>(drivInfo.drivePhoto!!, type)
                    photos?.forEach {
                        val peInfo = PictureEntity();
                        peInfo.uri = Uri.parse(it)
                        arrayList.add(peInfo)
                    }
                }
            }
            driverPhotoAdapter.set(arrayList)
        } else {
            drivInfo = DriveInfo()
        }
    }

    private fun requestSubmitDriverCertification() {
        // Sends every picture that has a uri, whether it was prefilled or just uploaded, since
        // upload() sets uri on success. The list goes as one JSON string.
        val realPictures = driverPhotoAdapter.pictureInfoList.filter { it.uri != null }.map { it.uri!!.toString() }
        val legallyPhotos: String = toJson(realPictures)
        // The fields are turned into strings with templates. The submit checks have already made
        // these four non-null before this runs.
        with(requester().requestDriverCertification("${drivInfo.driveNum}", "${drivInfo.driveStartTime}", legallyPhotos, "${drivInfo.driveEndTime}", "${drivInfo.driveVehicleType}").requestSchedulers().attach(this)) {
            subscribe(object : SimpleObserver<GuideInfo, GuideInfo>() {
                override fun onSuccess(o: GuideInfo) {
                    // currentUser is replaced only when the reply carries driveInfo. Either way,
                    // the result screen opens and this activity finishes.
                    if (o.driveInfo != null) {
                        App.get().currentUser = o
                    }
                    this@DriverCertificationActivity.startActivity(CertificationResultActivity::class.java)
                    finish()
                }
            }.ui(ReqUi().toast()))
        }
    }

    private fun uploadBatch(localList: List<PictureEntity>) {
        // 为每个图片单独进行上传，全部完成后再提交认证资料
        notifyRequestingMessageChange("正在上传图片资料")
        vCertificationSubmit.isEnabled = false
        // Emits only pictures that still have a localUri. With none left, the flow completes at
        // once and onComplete goes straight to submission.
        Flowable.create(FlowableOnSubscribe<PictureEntity> { s ->
            localList.filter { it.localUri != null }.forEach {
                s.onNext(it)
            }
            s.onComplete()
        }, BackpressureStrategy.BUFFER)
                .flatMap { pictureInfo ->
                    upload(pictureInfo)
                }.compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : Subscriber<PictureEntity> {
                    // Held so that onNext can ask for the next result.
                    lateinit var subscription: Subscription

                    override fun onSubscribe(s: Subscription) {
                        logd(this, "uploadBatch onSubscribe")
                        subscription = s
                        // Asks for one item now and one more after each onNext, so results are
                        // pulled one by one.
                        subscription.request(1)
                    }

                    override fun onNext(s: PictureEntity) {
                        logd(this, "uploadBatch onNext $s")
                        subscription.request(1)
                    }

                    // One failed upload fails the whole batch, so nothing is submitted. Pictures
                    // already uploaded had their localUri cleared, so pressing submit again skips
                    // them.
                    override fun onError(t: Throwable) {
                        loge(this, "uploadBatch onError ${t.message}")
                        notifyRequestingMessageChange("图片上传失败", true, R.mipmap.sneaker_failure, 0xffff6c6c.toInt(), Color.WHITE)
                        vCertificationSubmit.isEnabled = true
                    }

                    override fun onComplete() {
                        logd(this, "uploadBatch onComplete")
                        notifyRequestingMessageChange("资料已同步至服务器..", true, R.mipmap.sneaker_success)
                        vCertificationSubmit.isEnabled = true
                        // Runs only after every upload succeeded, so each picture's uri now points
                        // to the uploaded copy.
                        requestSubmitDriverCertification()
                    }
                })
    }

    /**
     * Returns a cold Publisher: nothing happens until flatMap subscribes. Then it fetches an
     * upload token, compresses the file and uploads it with that token.
     */
    private fun upload(pictureEntity: PictureEntity): Publisher<PictureEntity> {
        return object : Publisher<PictureEntity> {
            override fun subscribe(subscriber: Subscriber<in PictureEntity>) {
                // Cannot be null here, because uploadBatch emits only pictures with a localUri.
                val uri = pictureEntity.localUri!!
                requester().queryUploadToken().requestSchedulers().attach(this@DriverCertificationActivity)
                        .subscribe(object : SimpleObserver<PictureUploadTokenInfo, PictureUploadTokenInfo>() {
                            override fun onSuccess(o: PictureUploadTokenInfo) {
                                PictureHelper.compress(uri)
                                        .flatMap { compressedUrl -> PictureHelper.upload(compressedUrl, o) }
                                        .subscribeOn(Schedulers.io())
                                        // the answer comes on the main thread, as the picture store's callback did: its receivers draw
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ uploadedUrl ->
                                            pictureEntity.uri = Uri.parse(uploadedUrl)
                                            // Clearing localUri marks the picture as done, so a
                                            // later batch will not upload it again.
                                            pictureEntity.localUri = null
                                            // Emits exactly one item and then completes, which
                                            // lets flatMap count this picture as finished.
                                            subscriber.onNext(pictureEntity)
                                            subscriber.onComplete()
                                        }, { err ->
                                            subscriber.onError(err)
                                        })
                            }

                            override fun onError(e: Throwable) {
                                // After the base handling, the error is forwarded so the whole
                                // batch fails.
                                super.onError(e)
                                subscriber.onError(e)
                            }
                        })
            }
        }
    }

    /**
     * Updates a banner that is showing with the new icon, colours and auto-dismiss flag. Otherwise
     * it builds a new loading banner from only the message and colours.
     */
    private fun notifyRequestingMessageChange(message: String, autoDismiss: Boolean = false, resultResId: Int? = null, backgroundColor: Int = Color.WHITE, txtColor: Int = 0xff1f1f1f.toInt()) {
        if (requestSneaker?.isShowing == true) {
            requestSneaker?.notifyStateChanged(resultResId, message, backgroundColor, txtColor, autoDismiss)
        } else {
            requestSneaker = Sneaker.with(this)
                    .setMessage(message)
                    .setBackgroundColor(backgroundColor)
                    .setContentTextColor(txtColor)
                    .setLoading(true)
                    .create()
            requestSneaker!!.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.DRIVER_TYPE) {
            if (resultCode == Activity.RESULT_OK) {
                // The label is compared with the picked type, so the field changes only when the
                // choice differs.
                val driverType = data!!.getStringExtra("result")
                if (tv_driver_type.text != driverType) {
                    tv_driver_type.text = driverType
                    drivInfo.driveVehicleType = driverType
                }
            }
        } else if (requestCode == RequestCode.PROPERTY_EDIT) {
            // The action check confirms that this reply belongs to the archive-number edit started
            // by llNumber.
            if (resultCode == Activity.RESULT_OK && "number" == data?.getStringExtra("action")) {
                val carNumber = data.getStringExtra("result")
                if (tvNumber.text != carNumber) {
                    tvNumber.text = carNumber
                    drivInfo.driveNum = carNumber
                }
            }
        }
    }
}
