/*
 * Runs a three-panel form for certifying a driver-guide's vehicle: car model, plate and car
 * photos; then the driving licence date and photo; then two insurance dates and photos with a
 * submit. Moving forward through notifyStepChanged first checks the panel being left with
 * assertEmpty. It then goes through uploadBatch whenever a photo still has a localUri, and that
 * batch's completion either calls notifyStepChanged again or, for the step value 4, calls
 * requestFinalSubmit. Each accepted move saves the step being left as a draft and slides the
 * panels. currentStep, the anim flag and the shared vci record tie these paths together.
 */
package com.android.travelorange.business.profile

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.apiEmptyObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.VehicleCertificationInfo
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.asImageInto
import com.android.travelorange.currUser
import com.android.travelorange.fromJson
import com.android.travelorange.loge
import com.android.travelorange.logd
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivityForResult
import com.android.travelorange.toJson
import com.android.travelorange.toast
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.PictureEntity
import com.android.travelorange.view.PictureEntityAdapter2
import com.android.travelorange.view.Sneaker
import com.android.travelorange.view.SpaceItemDecoration
import com.android.travelorange.view.WrappableGridLayoutManager
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter
import kotlinx.android.synthetic.main.driver_guide_carcertification_layout.*
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * 司导车辆认证
 */
class DriverGuideCarCertificationActivity : BaseActivity() {

    /**
     * 1-based index of the visible panel (1..3). Besides the restore in onCreate, it changes only
     * in onAnimationEnd, so during a slide it still names the panel being left.
     */
    private var currentStep = 1
    /**
     * Kept so later status messages update the sneaker already on screen instead of stacking a new
     * one.
     */
    private var requestSneaker: Sneaker? = null

    // true while the step switch animation is running
    private var anim = false

    /**
     * Record sent on every draft save and on final submit. Its photo fields are refilled from the
     * PictureEntity fields just before each send; the date fields are not set anywhere in this
     * class.
     */
    internal lateinit var vci: VehicleCertificationInfo

    /**
     * Adapter of the car photo grid on the first panel. Its pictureInfoList is what step-1
     * validation, upload and draft saving all read.
     */
    private lateinit var CarGuideCertificateStep1: PictureEntityAdapter2

    /**
     * Picked photo for each document, null until restored from vci or picked. The internal
     * visibility lets other code in the module, such as the listeners built with this activity,
     * read or set it.
     */
    internal var DrivingPhoto:
            PictureEntity? = null
    internal var ForceSafePhoto:
            PictureEntity? = null
    internal var BusinessSafePhoto:
            PictureEntity? = null

    /**
     * Wires the navigation buttons, builds the three panels, then restores an earlier draft from
     * the "vci" and "step" extras or starts an empty record. vci is assigned in every branch, so
     * the lateinit is set before any handler can run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.driver_guide_carcertification_layout)
        // Only the first panel starts visible; notifyStepChanged reveals the others.
        llCarCertificationSecond.visibility = View.GONE
        llCarCertificationThird.visibility = View.GONE

        vStep1N.setOnClickListener {
            notifyStepChanged(2)
        }

        vStep2Pre.setOnClickListener {
            notifyStepChanged(1)
        }

        vStep2Next.setOnClickListener {
            notifyStepChanged(3)
        }

        vStep3Pre.setOnClickListener {
            notifyStepChanged(2)
        }

        // The checks run in order, so only the first missing item is reported: dates before
        // photos, and compulsory before commercial insurance.
        vStep3Submit.setOnClickListener {
            when {
                tvForceSafeEndTime.text.isEmpty() ->
                    toast("请输入强制保险单有效日期")
                ForceSafePhoto == null ->
                    toast("请上传强制保险单照片")
                tvBusinessSafeEndTime.text.isEmpty() ->
                    toast("请输入商业保险单有效日期")
                BusinessSafePhoto == null ->
                    toast("请上传商业保险单照片")
                else -> {
                    // Step 3's two photos are never sent by interceptRemoteRequesting, so the
                    // submit button checks them itself.
                    val pictureList = listOf(ForceSafePhoto, BusinessSafePhoto).filterNotNull()
                    val intercept = pictureList.any { it.localUri != null }
                    if (intercept) {
                        // 4 is past the last panel; uploadBatch's onComplete reads it as "submit"
                        // instead of "move to a panel".
                        uploadBatch(pictureList, 4)
                    } else {
                        // With nothing to upload, the status is the current step, 3 here.
                        vci.status = currentStep
                        requestFinalSubmit()
                    }
                }
            }
        }

        // These must run before the restore below, because the restore calls
        // CarGuideCertificateStep1.set and that adapter is created in initStep1.
        initStep1()
        initStep2()
        initStep3()

        if(intent.getStringExtra("vci")!=null){
            val vciExtra = intent.getStringExtra("vci")
            vci = fromJson(vciExtra, VehicleCertificationInfo::class.java)


            if(vci != null) {
                // A missing "step" extra falls back to panel 1.
                currentStep = intent.getIntExtra("step", 1)
                driverStep.setCurrentStep(currentStep)


                tvCarModel.text = vci.carModel
                tvDrivingCarNum.text = vci.drivingCarNum

                // carPhoto holds a JSON array of URI strings; for example, ["a","b"] becomes two
                // PictureEntity items whose uri is "a" and "b". If parsing fails, the stack trace
                // is printed and the grid keeps the empty list set in initStep1.
                if (vci.carPhoto.isNullOrEmpty()) {
                    CarGuideCertificateStep1.set(ArrayList())
                } else {
                    try {
                        val pictureEntityList = ArrayList<PictureEntity>()
                        val carPhoto = vci.carPhoto!!
                        val type = object : TypeToken<List<String>>() {}.type
                        val list = fromJson<List<String>>(carPhoto, type)
                        list.forEach {
                            pictureEntityList.add(PictureEntity().also { pictureEntity ->
                                pictureEntity.uri = Uri.parse(it)
                            })
                        }
                        CarGuideCertificateStep1.set(pictureEntityList)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                tvDrivingEndTime.text = vci.drivingEndTime.secondsDayTimeInfo("yyyy-MM-dd")
                // Only uri is set on restored photos; localUri is left as the PictureEntity
                // constructor gives it.
                vci.drivingPhoto?.let {
                    DrivingPhoto = PictureEntity().also { pictureEntity ->
                        pictureEntity.uri = Uri.parse(it)
                    }
                }
                vci.drivingPhoto.asImageInto(ivDrivingPhoto, GlideOptions.CenterCrop, R.mipmap.camera_icon)

                tvForceSafeEndTime.text = vci.forceSafeEndTime.secondsDayTimeInfo("yyyy-MM-dd")
                vci.forceSafePhoto?.let {
                    ForceSafePhoto = PictureEntity().also { pictureEntity ->
                        pictureEntity.uri = Uri.parse(it)
                    }
                }
                vci.forceSafePhoto.asImageInto(ivForceSafePhoto, GlideOptions.CenterCrop, R.mipmap.camera_icon)

                tvBusinessSafeEndTime.text = vci.businessSafeEndTime.secondsDayTimeInfo("yyyy-MM-dd")
                vci.businessSafePhoto?.let {
                    BusinessSafePhoto = PictureEntity().also { pictureEntity ->
                        pictureEntity.uri = Uri.parse(it)
                    }
                }
                vci.businessSafePhoto.asImageInto(ivBusinessSafePhoto, GlideOptions.CenterCrop, R.mipmap.camera_icon)

                val user = currUser()
                // Panel visibility is matched to the restored step only when vehicleStatus is 4.
                // Otherwise only the step indicator reflects the restored step, and the first
                // panel stays shown.
                if (user.vehicleStatus == 4) {
                    when (currentStep) {
                        1 -> {
                            vStep1N.visibility = View.VISIBLE

                            llCarCertificationFirst.visibility = View.VISIBLE
                            llCarCertificationSecond.visibility = View.GONE
                            llCarCertificationThird.visibility = View.GONE
                        }
                        2 -> {
                            vStep2Pre.visibility = View.VISIBLE
                            vStep2Next.visibility = View.VISIBLE

                            llCarCertificationFirst.visibility = View.GONE
                            llCarCertificationSecond.visibility = View.VISIBLE
                            llCarCertificationThird.visibility = View.GONE
                        }
                        3 -> {
                            vStep3Pre.visibility = View.VISIBLE
                            vStep3Submit.visibility = View.VISIBLE

                            llCarCertificationFirst.visibility = View.GONE
                            llCarCertificationSecond.visibility = View.GONE
                            llCarCertificationThird.visibility = View.VISIBLE
                        }
                    }
                }

            }

            else{
                // Fresh record when the decoded extra is null.
                vci = VehicleCertificationInfo()
            }

        }else{
            vci = VehicleCertificationInfo()
        }
    }


    /**
     * Sends vci, converted by convertBy and serialised, under currentStep. The sneaker shows
     * progress and then the waiting-for-review message.
     */
    private fun requestFinalSubmit() {
        requester().vehicleCertification(currentStep, toJson(VehicleCertificationInfo.convertBy(vci)))
                .requestSchedulers()
                .attach(this)
                .subscribe(FinalSubmitObserver(this).ui(ReqUi().sneaker(this, "认证提交中", "已提交，请耐心等待审核")))
    }

    /**
     * Car model and plate are edited in PropertyEditActivity. The "action" value sent here comes
     * back in onActivityResult to tell the two results apart. maxLength travels as a string, "12"
     * and "9".
     */
    private fun initStep1() {
        llCarModel.setOnClickListener {
            startActivityForResult(PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action"),
                    arrayOf("请输入车辆厂商及型号", tvCarModel.text.toString(), 12.toString(), "carModel"))
        }
        llDrivingCarNum.setOnClickListener {
            startActivityForResult(PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action"),
                    arrayOf("请输入您的车牌号", tvDrivingCarNum.text.toString(), 9.toString(), "carNumber"))
        }

        layCarGuideCertificatePictures.run {
            // Three-column photo grid.
            layoutManager = WrappableGridLayoutManager(context, 3)
            addItemDecoration(SpaceItemDecoration(context).setSpace(3f))
            CarGuideCertificateStep1 = PictureEntityAdapter2(iwHelper(), 9)
            // The unchecked cast lets the grid adapter be wrapped by AlphaInAnimationAdapter,
            // which takes a RecyclerView.Adapter<ViewHolder>.
            @Suppress("UNCHECKED_CAST")
            adapter = AlphaInAnimationAdapter(CarGuideCertificateStep1 as RecyclerView.Adapter<RecyclerView.ViewHolder>)
            CarGuideCertificateStep1.set(ArrayList())
        }
    }

    /**
     * Each listener receives the activity so it can fill the date text and photo fields.
     */
    private fun initStep2() {
        llDrivingEndTime.setOnClickListener(DrivingEndTimeClickListener(this))
        ivDrivingPhoto.setOnClickListener(DrivingPhotoClickListener(this))
    }

    private fun initStep3() {
        llForceSafeEndTime.setOnClickListener(ForceSafeEndTimeClickListener(this))
        ivForceSafePhoto.setOnClickListener(ForceSafePhotoClickListener(this))
        llBusinessSafeEndTime.setOnClickListener(EndTimePickerListener(this))
        ivBusinessSafePhoto.setOnClickListener(BusinessSafePhotoSheetListener(this))
    }

    /**
     * Moves between panels. Forward moves must pass assertEmpty. Any move whose current panel
     * still holds local photos starts an upload instead, and that upload's completion calls this
     * method again with the same target.
     */
    private fun notifyStepChanged(step: Int) {
        // Ignored while a slide runs or when the target is already shown.
        if (!anim && step != currentStep) {
            fun getInputLayout(step: Int): ViewGroup = when (step) {
                1 -> llCarCertificationFirst
                2 -> llCarCertificationSecond
                3 -> llCarCertificationThird
                else -> throw IllegalArgumentException("getInputLayout() unhandled driver audit step " + step)
            }

            // true means forward. Backward moves skip validation but still pass through the upload
            // check.
            val direction = step > currentStep
            if (!direction || assertEmpty(currentStep)) {
                // An upload started, so the move waits for its onComplete.
                if (interceptRemoteRequesting(currentStep, step)) {
                    return
                }
                // the indicator moves only with the page
                driverStep.setCurrentStep(step)
                // Saves the panel being left, because currentStep has not changed yet; for
                // example, going 2→1 saves step 2's data.
                requestSaveAuditSilently(currentStep)
                // animInputLayout is always the lower-numbered panel of the pair. For 1→2 it is
                // panel 1 and currentInputLayout is panel 2; for 2→1 they are the same two panels.
                val animInputLayout = getInputLayout(if (direction) currentStep else step)
                val currentInputLayout = getInputLayout(if (direction) step else currentStep)
                animInputLayout.animate().let { animator ->
                    animator.alpha(if (direction) 0f else 1f)
                    // Forward, the lower panel fades out while sliding left by half its width; for
                    // a width of 1080 px it ends at -540.
                    animator.translationX(if (direction) -animInputLayout.width / 2.0f else 0f)
                    animator.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator?) {
                            super.onAnimationStart(animation)
                            // Raising anim here blocks further taps until onAnimationEnd.
                            anim = true
                            animInputLayout.alpha = if (direction) 1.0f else 0.0f
                            animInputLayout.translationX = if (direction) 0f else -animInputLayout.width / 2.0f
                            animInputLayout.visibility = View.VISIBLE
                            currentInputLayout.alpha = 1f
                            currentInputLayout.translationX = 0f
                            currentInputLayout.visibility = View.VISIBLE
                        }

                        // Hides whichever panel was left and resets its alpha and translation, so
                        // a later slide starts from a plain view.
                        override fun onAnimationEnd(animation: Animator?) {
                            anim = false
                            if (direction) {
                                animInputLayout.visibility = View.GONE
                                animInputLayout.translationX = 0f
                                animInputLayout.alpha = 1f
                            } else {
                                currentInputLayout.visibility = View.GONE
                                currentInputLayout.translationX = 0f
                                currentInputLayout.alpha = 1f
                            }
                            // The step changes only once the slide ends.
                            currentStep = step
                        }
                    })
                    animator.setDuration(400L)
                    animator.start()
                }
            }
        }
    }


    /**
     * Returns true only when every required input of the given panel is filled, after showing a
     * toast for the first missing one. Any step other than 1 or 2 returns false, so panel 3 never
     * counts as complete here.
     */
    private fun assertEmpty(step: Int): Boolean {
        logd("DriverAuditActivity assertEmpty [" + step + "]")
        when (step) {
            1 -> {
                when {
                    tvCarModel.text.isEmpty() -> toast("请输入车辆厂商及型号")
                    tvDrivingCarNum.text.isEmpty() -> toast("请输入您的车牌号")
                    // Step 1 needs at least 3 entries in the photo grid.
                    CarGuideCertificateStep1.pictureInfoList.size < 3 ->
                        toast("请选择至少3张车辆外观照片")
                    else -> return true
                }
                return false
            }
            2 -> {
                when {
                    tvDrivingEndTime.text.isEmpty() -> toast("请选择行驶证有效日期")
                    DrivingPhoto == null -> toast("请上传行驶证照片")
                    else -> return true
                }
                return false
            }
        }
        return false
    }

    /**
     * Returns true when an upload of the leaving panel's local photos has started and the caller
     * must stop.
     */
    private fun interceptRemoteRequesting(assertStep: Int, nextStep: Int): Boolean {
        // This local helper shadows the member uploadBatch. this.uploadBatch reaches the member
        // and passes along nextStep.
        fun uploadBatch(localList: List<PictureEntity>): Boolean {
            val intercept = localList.any { it.localUri != null }
            if (intercept) {
                this.uploadBatch(localList, nextStep)
            }
            return intercept
        }

        when (assertStep) {
            1 -> {
                return uploadBatch(CarGuideCertificateStep1.pictureInfoList)
            }
            2 -> {
                // Step 2 uploads only the driving licence photo, if one is set.
                return uploadBatch(listOf(DrivingPhoto).filterNotNull())
            }
            else -> return false
        }
    }

    /**
     * Uploads each picture in turn with the navigation buttons disabled, then either moves to
     * nextStep or, for 4, copies the URIs into vci and submits.
     */
    private fun uploadBatch(localList: List<PictureEntity>, nextStep: Int) {
        notifyRequestingMessageChange("正在上传图片资料")
        // The buttons are re-enabled in onError and onComplete. bindUntilEvent ends the stream
        // when the activity is destroyed.
        notifyStepVariable(false)
        // PictureBatchSource emits the entities. Each one goes through upload, which maps it to an
        // UploadPublisher, and BUFFER queues the emissions.
        Flowable.create(PictureBatchSource(localList), BackpressureStrategy.BUFFER)
                .flatMap(this::upload)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : Subscriber<PictureEntity> {
                    private lateinit var subscription: Subscription

                    override fun onSubscribe(s: Subscription) {
                        logd("uploadBatch onSubscribe")
                        subscription = s
                        // Demand is one item at a time; each onNext asks for the next.
                        subscription.request(1)
                    }

                    override fun onNext(s: PictureEntity) {
                        logd("uploadBatch onNext " + s)
                        subscription.request(1)
                    }

                    override fun onError(t: Throwable) {
                        loge("uploadBatch onError " + t.message)
                        // On failure the user stays on the current panel and can tap again to
                        // retry.
                        notifyRequestingMessageChange("图片上传失败", true,
                                R.mipmap.sneaker_failure, 0xFFFF6C6C.toInt(), Color.WHITE)
                        notifyStepVariable(true)
                    }

                    override fun onComplete() {
                        logd("uploadBatch onComplete")
                        notifyRequestingMessageChange("资料已同步至服务器..", true, R.mipmap.sneaker_success)
                        notifyStepVariable(true)
                        // Car photos are serialised the same way as in requestSaveAuditSilently;
                        // for example, three items with uris a, b and c give ["a","b","c"].
                        if (nextStep == 4) {
                            val listCarPreview = CarGuideCertificateStep1.pictureInfoList.filter { it.uri != null }.map { it.uri!!.toString() }
                            vci.carPhoto = toJson(listCarPreview)
                            DrivingPhoto?.uri?.let { vci.drivingPhoto = it.toString() }
                            ForceSafePhoto?.uri?.let { vci.forceSafePhoto = it.toString() }
                            BusinessSafePhoto?.uri?.let { vci.businessSafePhoto = it.toString() }
                            vci.status = currentStep
                            requestFinalSubmit()
                        }else {
                            // Calls notifyStepChanged again for the original target.
                            notifyStepChanged(nextStep)
                        }
                    }

                })
    }

    /**
     * Wraps one picture's upload as a Publisher, so flatMap can merge the uploads.
     */
    private fun upload(pictureEntity: PictureEntity): Publisher<PictureEntity> =
            UploadPublisher(this, pictureEntity)

    /**
     * Updates the sneaker already showing, with its result icon and auto-dismiss. Otherwise it
     * creates a new loading sneaker, which ignores resultResId and autoDismiss.
     */
    private fun notifyRequestingMessageChange(message: String, autoDismiss: Boolean = false, resultResId: Int? = null,
                                              backgroundColor: Int = Color.WHITE, txtColor: Int = 0xFF1F1F1F.toInt()) {
        val current = this.requestSneaker
        if (current != null && current.isShowing) {
            current.notifyStateChanged(resultResId, message, backgroundColor, txtColor, autoDismiss)
            return
        }
        this.requestSneaker = Sneaker.with(this)
                .setMessage(message)
                .setBackgroundColor(backgroundColor)
                .setContentTextColor(txtColor)
                .setLoading(true)
                .create()
        requestSneaker!!.show()
    }

    /**
     * Toggles all five navigation buttons together.
     */
    private fun notifyStepVariable(enable: Boolean) {
        vStep1N.isEnabled = enable
        vStep2Pre.isEnabled = enable
        vStep2Next.isEnabled = enable
        vStep3Pre.isEnabled = enable
        vStep3Submit.isEnabled = enable
    }

    /**
     * The parameter shadows the field. Only steps 1 and 2 are saved as drafts here; step 3 data
     * goes out through requestFinalSubmit.
     */
    private fun requestSaveAuditSilently(currentStep: Int) {
        if (currentStep == 1 || currentStep == 2) {
            val listCarPreview = CarGuideCertificateStep1.pictureInfoList.filter { it.uri != null }.map { it.uri!!.toString() }
            vci.carPhoto = toJson(listCarPreview)
            DrivingPhoto?.uri?.let { vci.drivingPhoto = it.toString() }
            ForceSafePhoto?.uri?.let { vci.forceSafePhoto = it.toString() }
            BusinessSafePhoto?.uri?.let { vci.businessSafePhoto = it.toString() }
            vci.status = currentStep

            // Result handling is left to apiEmptyObserver, with no user-facing progress.
            requester().vehicleCertification(currentStep, toJson(VehicleCertificationInfo.convertBy(vci)))
                    .requestSchedulers()
                    .attach(this)
                    .subscribe(apiEmptyObserver(this))
        }
    }

    /**
     * Applies PropertyEditActivity results to the text field and to vci, picking the field by the
     * returned "action".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.PROPERTY_EDIT && resultCode == Activity.RESULT_OK) {
            val action = data?.getStringExtra("action")
            if ("carNumber" == action) {
                val carNumber = data?.getStringExtra("result")
                // Writes only when the value changed.
                if (tvDrivingCarNum.text != carNumber) {
                    tvDrivingCarNum.text = carNumber
                    vci.drivingCarNum = carNumber
                }
            } else if ("carModel" == action) {
                val carModel = data?.getStringExtra("result")
                if (tvCarModel.text != carModel) {
                    tvCarModel.text = carModel
                    vci.carModel = carModel
                }
            }
        }
    }
}
