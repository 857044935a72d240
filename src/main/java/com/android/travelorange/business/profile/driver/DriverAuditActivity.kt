/*
 * Runs a seven-step driver certification form. Steps 1 to 6 collect identity, permit, licence,
 * vehicle and insurance text and photos, and step 7 shows a summary and submits it. All state
 * lives in ci and the s* picture fields; onCreate rebuilds them from an encrypted local copy, and
 * reset() pushes them into every step's views. Moving between steps goes through
 * notifyStepChanged, which validates with assertEmpty, diverts to uploadBatch while local photos
 * are still pending, and otherwise saves with requestSaveAuditSilently before animating the
 * layouts. The summary's edit buttons open a single step with stepUpdate set, and back or Update
 * returns to step 7.
 */
package com.android.travelorange.business.profile.driver

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.anim
import com.android.travelorange.asImageInto
import com.android.travelorange.asyncTask
import com.android.travelorange.fromJson
import com.android.travelorange.logd
import com.android.travelorange.loge
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.spReadDecrypt
import com.android.travelorange.spWriteEncrypt
import com.android.travelorange.startActivityForResult
import com.android.travelorange.toJson
import com.android.travelorange.toast
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.apiEmptyObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.CertificateCarInfo
import com.android.travelorange.api.resp.CertificateInfo
import com.android.travelorange.api.resp.CertificateInfoRequest
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.business.profile.PictureBatchSource
import com.android.travelorange.business.profile.UploadPublisher
import com.android.travelorange.utils.AlignedTextUtils
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.PictureEntity
import com.android.travelorange.view.PictureEntityAdapter
import com.android.travelorange.view.PictureEntityAdapter2
import com.android.travelorange.view.Sneaker
import com.android.travelorange.view.SpaceItemDecoration
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import jp.wasabeef.recyclerview.animators.ScaleInAnimator
import kotlinx.android.synthetic.main.driver_audit_activity.*
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class DriverAuditActivity : BaseActivity() {

    /**
     * Lateinit, so onCreate must assign it before anything reads it. Text fields are written by
     * onActivityResult and photo addresses by requestSaveAuditSilently. The same object is
     * serialized for the remote save, the local encrypted copy and the final submit.
     */
    internal lateinit var ci: CertificateInfo

    /**
     * 当前步骤
     * 1->身份证 2->资质证照 3->运输证 4->驾驶证 5->行驶证 6->保险 7->全部信息
     */
    private var currentStep: Int = 1

    // 当前步骤编辑指定信息, 结束后返回第7步骤
    private var stepUpdate: Int? = null

    // 记录当前选择的图片
    internal var sIdCard1: PictureEntity? = null
    /**
     * Each s* field stays null until a photo is chosen or restored. requestSaveAuditSilently
     * copies only its uri into ci, and a non-null localUri marks a picture that
     * interceptRemoteRequesting still uploads. The fields are internal so the click handler
     * classes, which receive this activity, can reach them.
     */
    internal var sIdCard2: PictureEntity? = null
    internal var sIdCard3: PictureEntity? = null
    internal var sCampLicenses: PictureEntity? = null
    internal var sCampLicenses2: PictureEntity? = null
    internal var sTransport: PictureEntity? = null
    internal var sLicence: PictureEntity? = null
    internal var sPermit: PictureEntity? = null
    internal var sCarNumber: PictureEntity? = null
    internal var sInsurance1: PictureEntity? = null
    internal var sInsurance2: PictureEntity? = null

    /**
     * Its pictureInfoList is the only record of the vehicle exterior photos. assertEmpty checks
     * it, requestSaveAuditSilently serializes it into ci.carPhoto, and both summary refreshes copy
     * it into step7CarPreviewAdapter.
     */
    private lateinit var step5CarPreviewAdapter: PictureEntityAdapter2

    /**
     * The step-7 adapters only display data. They start empty and are refilled by reset() and by
     * resetStep7Value each time step 7 is entered.
     */
    private lateinit var step7IdCardPreviewAdapter: PictureEntityAdapter
    private lateinit var step7CampLicensesAdapter: PictureEntityAdapter
    private lateinit var step7CampLicenses2Adapter: PictureEntityAdapter
    private lateinit var step7TransportAdapter: PictureEntityAdapter
    private lateinit var step7LicencePreviewAdapter: PictureEntityAdapter
    private lateinit var step7PermitPreviewAdapter: PictureEntityAdapter
    private lateinit var step7CarPreviewAdapter: PictureEntityAdapter
    private lateinit var step7Insurance1PreviewAdapter: PictureEntityAdapter
    private lateinit var step7Insurance2PreviewAdapter: PictureEntityAdapter

    /**
     * Kept so that a sneaker still on screen is updated in place (upload progress, then result)
     * instead of being stacked.
     */
    private var requestSneaker: Sneaker? = null

    /**
     * 步骤变换属性忙状态
     */
    private var anim: Boolean = false

    /**
     * Order matters here: ci and the s* fields are restored first, then listeners and adapters are
     * built, and reset() runs last because it reads the lateinit adapters created in initialStep5
     * and initialStep7.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.driver_audit_activity)

        // The key includes the operating uid, so each account keeps its own draft. An empty stored
        // string skips parsing, and both that and a parse exception yield false.
        val assertResult = spReadDecrypt("account",
                "certificateCarInfo_encrypt#${Const.obtainOperateUid()}")
                .takeIf { it.isNotEmpty() }
                ?.let {
                    try {
                        ci = fromJson(it, CertificateInfo::class.java)
                        // Restored photos get only a uri. They therefore pass assertEmpty as
                        // present and are not picked up by interceptRemoteRequesting as local
                        // files.
                        ci.identityPhoto?.let { sIdCard1 = PictureEntity().apply { uri = Uri.parse(it) } }
                        ci.identityPhotoFace?.let { sIdCard2 = PictureEntity().apply { uri = Uri.parse(it) } }
                        ci.identityPhotoCon?.let { sIdCard3 = PictureEntity().apply { uri = Uri.parse(it) } }

                        ci.drivePhoto?.let { sLicence = PictureEntity().apply { uri = Uri.parse(it) } }
                        ci.drivingPhoto?.let { sPermit = PictureEntity().apply { uri = Uri.parse(it) } }
                        ci.carNumPhoto?.let { sCarNumber = PictureEntity().apply { uri = Uri.parse(it) } }

                        ci.forceSafePhoto?.let { sInsurance1 = PictureEntity().apply { uri = Uri.parse(it) } }
                        ci.businessSafePhoto?.let { sInsurance2 = PictureEntity().apply { uri = Uri.parse(it) } }

                        ci.quasiBankLicense?.let { sCampLicenses = PictureEntity().apply { uri = Uri.parse(it) } }
                        ci.quasiBankLicenseFace?.let { sCampLicenses2 = PictureEntity().apply { uri = Uri.parse(it) } }

                        ci.transportPermitFace?.let { sTransport = PictureEntity().apply { uri = Uri.parse(it) } }
                        true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                } ?: false
        // With no usable draft, an empty CertificateInfo is used, so every field in reset() starts
        // null.
        if (!assertResult) {
            // 本地记录不存在或解析失败
            ci = CertificateInfo()
        }

        // 对齐文字
        vIdCardTip.text = AlignedTextUtils.justifyString("身份证", 4)
        vCarNumberTip.text = AlignedTextUtils.justifyString("车牌号", 4)

        // Steps 2 to 6 start hidden, while layStep1 and layStep7 keep the visibility set in the
        // layout.
        layStep2.visibility = GONE
        layStep3.visibility = GONE
        layStep4.visibility = GONE
        layStep5.visibility = GONE
        layStep6.visibility = GONE

        // Each Next button targets currentStep+1 and each Prev button targets currentStep-1. Step
        // 7's Next submits instead of changing step.
        vStep1Next.setOnClickListener { notifyStepChanged(2) }

        vStep2Prev.setOnClickListener { notifyStepChanged(1) }
        vStep2Next.setOnClickListener { notifyStepChanged(3) }

        vStep3Prev.setOnClickListener { notifyStepChanged(2) }
        vStep3Next.setOnClickListener { notifyStepChanged(4) }

        vStep4Prev.setOnClickListener { notifyStepChanged(3) }
        vStep4Next.setOnClickListener { notifyStepChanged(5) }

        vStep5Prev.setOnClickListener { notifyStepChanged(4) }
        vStep5Next.setOnClickListener { notifyStepChanged(6) }

        vStep6Prev.setOnClickListener { notifyStepChanged(5) }
        vStep6Next.setOnClickListener { notifyStepChanged(7) }

        vStep7Prev.setOnClickListener { notifyStepChanged(6) }
        vStep7Next.setOnClickListener { requestFinalSubmit() }

        // These calls must precede reset(), which sets the adapters they create; touching a
        // lateinit adapter earlier throws UninitializedPropertyAccessException.
        initialStep1()
        initialStep2()
        initialStep3()
        initialStep4()
        initialStep5()
        initialStep6()
        initialStep7()
        reset()

        // The content is hidden at creation and faded in from a posted task, so the fade starts
        // after the first layout pass.
        vContent.visibility = GONE
        asyncTask(Runnable {
            vContent.anim(R.anim.fade_in, VISIBLE)
        })
    }

    /**
     * Single entry for step changes. Example going 3 to 4: assertEmpty(3) needs a transport number
     * and sTransport. If sTransport has a localUri, uploadBatch starts with nextStep 4 and this
     * call returns; uploadBatch's onComplete calls back here. Going backwards skips validation,
     * but because && binds tighter than ||, interceptRemoteRequesting still runs for the step
     * being left.
     */
    private fun notifyStepChanged(step: Int) {
        // Clicks during the 400 ms transition and clicks on the current step are ignored. anim is
        // set in onAnimationStart and cleared in onAnimationEnd.
        if (anim || step == currentStep) return
        val next = step > currentStep
        if (next && !assertEmpty(currentStep) || interceptRemoteRequesting(currentStep, step)) return
        // Saves the step being left in both directions, before the transition begins.
        requestSaveAuditSilently(currentStep)

        // The summary is refreshed before step 7 becomes visible so it shows the data just saved.
        if (step == 7) {
            resetStep7Value()
        }

        // animInputLayout is always the lower-numbered step and currentInputLayout the
        // higher-numbered one. For 2 to 3, layStep2 fades to alpha 0 and moves left by half its
        // width while layStep3 sits at rest. For 3 to 2, layStep2 is animated towards alpha 1 and
        // translation 0, and layStep3 is hidden at the end.
        val animInputLayout = getInputLayout(if (next) currentStep else step)
        val currentInputLayout = getInputLayout(if (next) step else currentStep)
        animInputLayout.animate()
                .alpha(if (next) 0f else 1f)
                .translationX(if (next) -animInputLayout.width / 2f else 0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator?) {
                        super.onAnimationStart(animation)
                        anim = true
                        // The step indicator switches at the start of the animation, not at its
                        // end.
                        findViewById<DriverStepView>(R.id.vDriverStep).currentStep = step
                        animInputLayout.alpha = if (next) 1f else 0f
                        animInputLayout.translationX = if (next) 0f else -animInputLayout.width / 2f
                        animInputLayout.visibility = VISIBLE

                        currentInputLayout.alpha = 1f
                        currentInputLayout.translationX = 0f
                        currentInputLayout.visibility = VISIBLE
                    }

                    // The layout that ends up hidden gets translation 0 and alpha 1 back, so a
                    // later transition or edit-mode opening starts from neutral values.
                    override fun onAnimationEnd(animation: Animator?) {
                        anim = false
                        if (next) {
                            animInputLayout.visibility = GONE
                            animInputLayout.translationX = 0f
                            animInputLayout.alpha = 1f
                        }else {
                            currentInputLayout.visibility = GONE
                            currentInputLayout.translationX = 0f
                            currentInputLayout.alpha = 1f
                        }
                        // currentStep still holds the step being left at this point. This block
                        // restores Save and hides Update for that step, undoing the edit mode set
                        // by the step-7 edit handlers.
                        when (currentStep) {
                            1 -> {
                                vStep1Save.visibility = VISIBLE
                                vStep1Update.visibility = GONE
                            }
                            2 -> {
                                vStep2Save.visibility = VISIBLE
                                vStep2Update.visibility = GONE
                            }
                            3 -> {
                                vStep3Save.visibility = VISIBLE
                                vStep3Update.visibility = GONE
                            }
                            4 -> {
                                vStep4Save.visibility = VISIBLE
                                vStep4Update.visibility = GONE
                            }
                            5 -> {
                                vStep5Save.visibility = VISIBLE
                                vStep5Update.visibility = GONE
                            }
                            6 -> {
                                vStep6Save.visibility = VISIBLE
                                vStep6Update.visibility = GONE
                            }
                        }
                        vTopFit.visibility = VISIBLE
                        // an edit opened from the summary ends with any step change
                        stepUpdate = null
                        // currentStep changes only once the animation ends, so validation and
                        // saving during the transition still refer to the old step.
                        currentStep = step
                    }
                }).setDuration(400L)
                .start()

    }

    /**
     * Throws for any step outside 1 to 7. Every caller passes a step coming from the button
     * wiring, or a nextStep that was stored by uploadBatch.
     */
    private fun getInputLayout(step: Int): ViewGroup = when (step) {
        1 -> layStep1
        2 -> layStep2
        3 -> layStep3
        4 -> layStep4
        5 -> layStep5
        6 -> layStep6
        7 -> layStep7
        else -> throw IllegalArgumentException("getInputLayout() unhandled driver audit step $step")
    }


    /**
     * PropertyEditActivity takes parallel key and value arrays. The "action" value comes back in
     * the result and selects which field onActivityResult updates. The name is limited to 12, and
     * the ID number to 18 with the characters listed under "digits".
     */
    private fun initialStep1() {
        // 真实姓名
        layRealName.setOnClickListener {
            startActivityForResult(PropertyEditActivity::class.java,
                    RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action"),
                    arrayOf("设置真实姓名", vRealName.text.toString(), 12.toString(), "realName"))
        }

        // 证件号码
        layIdCardNumber.setOnClickListener {
            startActivityForResult(PropertyEditActivity::class.java,
                    RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action", "digits"),
                    arrayOf("设置身份证", vIdCardNumber.text.toString(), 18.toString(), "idCardNumber", "0123456789xX"))

        }
        // Photo selection is delegated to handler classes that receive this activity.
        vIdCard1.setOnClickListener(IdCard1Click(this@DriverAuditActivity))
        vIdCard2.setOnClickListener(IdCard2Click(this@DriverAuditActivity))
        vIdCard3.setOnClickListener(IdCard3Click(this@DriverAuditActivity))
    }

    private fun initialStep2() {
        vCampLicenses.setOnClickListener(CampLicensesClick(this))
        vCampLicenses2.setOnClickListener(CampLicenses2Click(this))
    }

    private fun initialStep3() {
        // 运输证号
        layTransport.setOnClickListener {
            // The transport number goes through the same editor with a maximum of 20 and action
            // "transport".
            startActivityForResult(PropertyEditActivity::class.java,
                    RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action"),
                    arrayOf("设置运输证号", vTransportNum.text.toString(), 20.toString(), "transport"))
        }

        vTransport.setOnClickListener(TransportClick(this@DriverAuditActivity))

    }

    private fun initialStep4() {
        // 驾驶证档案编号
        layLicenceNumber.setOnClickListener {
            // The licence number reuses the ID number's character set under "digits" with a
            // maximum of 18. Its validity date comes from LicenceTimeClick.
            startActivityForResult(PropertyEditActivity::class.java,
                    RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action", "digits"),
                    arrayOf("设置驾驶证档案编号", vLicenceNumber.text.toString(), 18.toString(), "licenceNumber", "0123456789xX"))
        }
        layLicenceTime.setOnClickListener(LicenceTimeClick(this@DriverAuditActivity))
        vLicence.setOnClickListener(LicenceClick(this@DriverAuditActivity))
    }


    /**
     * Builds step 5: the plate number editor (max 9), the date and photo handlers, the vehicle
     * photo grid and the car type picker.
     */
    private fun initialStep5() {
        // 行驶车辆车牌号
        layCarNumber.setOnClickListener {
            startActivityForResult(PropertyEditActivity::class.java,
                    RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action"),
                    arrayOf("设置车牌号", vCarNumber.text.toString(), 9.toString(), "carNumber"))
        }
        layCarNumberTime.setOnClickListener(CarNumberTimeClick(this@DriverAuditActivity))
        vPermit.setOnClickListener(PermitClick(this@DriverAuditActivity))
        vCarNumberImage.setOnClickListener(CarNumberImageClick(this@DriverAuditActivity))

        // 行驶车辆
        vCarPreview.run {
            // A three-column grid with 6-unit spacing. It starts with an empty list, and reset()
            // later fills it from ci.carPhoto.
            layoutManager = GridLayoutManager(context, 3)
            itemAnimator = ScaleInAnimator()
            addItemDecoration(SpaceItemDecoration(context).setSpace(6f))
            step5CarPreviewAdapter = PictureEntityAdapter2(iwHelper(), 3)
            adapter = step5CarPreviewAdapter
            step5CarPreviewAdapter.set(ArrayList())
        }

        // 车辆类型
        layVehicleMode.setOnClickListener {
            // The chosen type returns as the "carType" extra under RequestCode.CAR_TYPE.
            startActivityForResult(DriverCarTypeActivity::class.java, RequestCode.CAR_TYPE)
        }

    }

    /**
     * Step 6 has two date handlers and two photo handlers; its fields are checked in assertEmpty
     * step 6.
     */
    private fun initialStep6() {
        layInsuranceTime1.setOnClickListener(InsuranceTime1Click(this@DriverAuditActivity))
        layInsuranceTime2.setOnClickListener(InsuranceTime2Click(this@DriverAuditActivity))

        vInsurance1.setOnClickListener(Insurance1Click(this@DriverAuditActivity))
        vInsurance2.setOnClickListener(Insurance2Click(this@DriverAuditActivity))
    }

    private fun initialStep7() {
        // 设置背景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vIdCardEdit.setBackgroundResource(R.drawable.b_black_ripple)
            vLicenceEdit.setBackgroundResource(R.drawable.b_black_ripple)
            vPermitEdit.setBackgroundResource(R.drawable.b_black_ripple)
            vInsuranceEdit.setBackgroundResource(R.drawable.b_black_ripple)
        }

        // Update buttons are shown only in edit mode. They return to the summary through
        // notifyStepChanged(7), so the edited step is validated, uploaded if needed, saved, and
        // the summary is refreshed.
        vStep1Update.setOnClickListener {
            notifyStepChanged(7)
        }
        vStep2Update.setOnClickListener {
            notifyStepChanged(7)
        }
        vStep3Update.setOnClickListener {
            notifyStepChanged(7)
        }
        vStep4Update.setOnClickListener {
            notifyStepChanged(7)
        }
        vStep5Update.setOnClickListener {
            notifyStepChanged(7)
        }
        vStep6Update.setOnClickListener {
            notifyStepChanged(7)
        }

        // Edit mode does not go through notifyStepChanged, so opening a step neither validates nor
        // saves. stepUpdate lets onBackPressed and the Update button return to step 7, and
        // currentStep is set directly so a later notifyStepChanged treats this step as the one
        // being left.
        vIdCardEdit.setOnClickListener {
            stepUpdate = 1
            vTopFit.visibility = GONE
            vStep1Save.visibility = GONE
            vStep1Update.visibility = VISIBLE
            layStep1.alpha = 1f
            layStep1.anim(R.anim.slide_in_bottom, VISIBLE)
            currentStep = 1
        }
        vCampLicensesEdit.setOnClickListener {
            stepUpdate = 2
            vTopFit.visibility = GONE
            vStep2Save.visibility = GONE
            vStep2Update.visibility = VISIBLE
            layStep2.alpha = 1f
            layStep2.anim(R.anim.slide_in_bottom, VISIBLE)
            currentStep = 2
        }
        vTransportEdit.setOnClickListener {
            stepUpdate = 3
            vTopFit.visibility = GONE
            vStep3Save.visibility = GONE
            vStep3Update.visibility = VISIBLE
            layStep3.alpha = 1f
            layStep3.anim(R.anim.slide_in_bottom, VISIBLE)
            currentStep = 3
        }
        vLicenceEdit.setOnClickListener {
            stepUpdate = 4
            vTopFit.visibility = GONE
            vStep4Save.visibility = GONE
            vStep4Update.visibility = VISIBLE
            layStep4.alpha = 1f
            layStep4.anim(R.anim.slide_in_bottom, VISIBLE)
            currentStep = 4
        }
        vPermitEdit.setOnClickListener {
            stepUpdate = 5
            vTopFit.visibility = GONE
            vStep5Save.visibility = GONE
            vStep5Update.visibility = VISIBLE
            layStep5.alpha = 1f
            layStep5.anim(R.anim.slide_in_bottom, VISIBLE)
            currentStep = 5
        }
        vInsuranceEdit.setOnClickListener {
            stepUpdate = 6
            vTopFit.visibility = GONE
            vStep6Save.visibility = GONE
            vStep6Update.visibility = VISIBLE
            layStep6.alpha = 1f
            layStep6.anim(R.anim.slide_in_bottom, VISIBLE)
            currentStep = 6
        }

        // All nine summary grids share the same three-column setup and start empty.
        vIdCardImagePre.run {
            layoutManager = GridLayoutManager(context, 3)
            itemAnimator = ScaleInAnimator()
            addItemDecoration(SpaceItemDecoration(context).setSpace(6f))
            step7IdCardPreviewAdapter = PictureEntityAdapter(iwHelper())
            adapter = step7IdCardPreviewAdapter
            step7IdCardPreviewAdapter.set(ArrayList())
        }
        vCampLicensesPre.run {
            layoutManager = GridLayoutManager(context, 3)
            itemAnimator = ScaleInAnimator()
            addItemDecoration(SpaceItemDecoration(context).setSpace(6f))
            step7CampLicensesAdapter = PictureEntityAdapter(iwHelper())
            adapter = step7CampLicensesAdapter
            step7CampLicensesAdapter.set(ArrayList())
        }
        vCampLicenses2Pre.run {
            layoutManager = GridLayoutManager(context, 3)
            itemAnimator = ScaleInAnimator()
            addItemDecoration(SpaceItemDecoration(context).setSpace(6f))
            step7CampLicenses2Adapter = PictureEntityAdapter(iwHelper())
            adapter = step7CampLicenses2Adapter
            step7CampLicenses2Adapter.set(ArrayList())
        }
        vTransportPre.run {
            layoutManager = GridLayoutManager(context, 3)
            itemAnimator = ScaleInAnimator()
            addItemDecoration(SpaceItemDecoration(context).setSpace(6f))
            step7TransportAdapter = PictureEntityAdapter(iwHelper())
            adapter = step7TransportAdapter
            step7TransportAdapter.set(ArrayList())
        }
        vLicenceImagePre.run {
            layoutManager = GridLayoutManager(context, 3)
            itemAnimator = ScaleInAnimator()
            addItemDecoration(SpaceItemDecoration(context).setSpace(6f))
            step7LicencePreviewAdapter = PictureEntityAdapter(iwHelper())
            adapter = step7LicencePreviewAdapter
            step7LicencePreviewAdapter.set(ArrayList())
        }
        vPermitImagePre.run {
            layoutManager = GridLayoutManager(context, 3)
            itemAnimator = ScaleInAnimator()
            addItemDecoration(SpaceItemDecoration(context).setSpace(6f))
            step7PermitPreviewAdapter = PictureEntityAdapter(iwHelper())
            adapter = step7PermitPreviewAdapter
            step7PermitPreviewAdapter.set(ArrayList())
        }
        vCarPreviewImagePre.run {
            layoutManager = GridLayoutManager(context, 3)
            itemAnimator = ScaleInAnimator()
            addItemDecoration(SpaceItemDecoration(context).setSpace(6f))
            step7CarPreviewAdapter = PictureEntityAdapter(iwHelper())
            adapter = step7CarPreviewAdapter
            step7CarPreviewAdapter.set(ArrayList())
        }
        vInsurance1Pre.run {
            layoutManager = GridLayoutManager(context, 3)
            itemAnimator = ScaleInAnimator()
            addItemDecoration(SpaceItemDecoration(context).setSpace(6f))
            step7Insurance1PreviewAdapter = PictureEntityAdapter(iwHelper())
            adapter = step7Insurance1PreviewAdapter
            step7Insurance1PreviewAdapter.set(ArrayList())
        }
        vInsurance2Pre.run {
            layoutManager = GridLayoutManager(context, 3)
            itemAnimator = ScaleInAnimator()
            addItemDecoration(SpaceItemDecoration(context).setSpace(6f))
            step7Insurance2PreviewAdapter = PictureEntityAdapter(iwHelper())
            adapter = step7Insurance2PreviewAdapter
            step7Insurance2PreviewAdapter.set(ArrayList())
        }
    }

    /**
     * Only RESULT_OK is handled. Text results update both the visible field and the matching ci
     * property, and are written only when they differ from the current text. A missing "result"
     * writes null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RequestCode.PROPERTY_EDIT -> {
                if (resultCode == RESULT_OK) {
                    val action = data?.getStringExtra("action") ?: null
                    if (action == "realName") {
                        val realName = data?.getStringExtra("result") ?: null
                        if (vRealName.text != realName) {
                            vRealName.text = realName
                            ci.identityName = realName
                        }
                    } else if (action == "idCardNumber") {
                        val idCardNumber = data?.getStringExtra("result") ?: null
                        if (vIdCardNumber.text != idCardNumber) {
                            vIdCardNumber.text = idCardNumber
                            ci.identityIdNum = idCardNumber
                        }
                    } else if (action == "licenceNumber") {
                        val licenceNumber = data?.getStringExtra("result") ?: null
                        if (vLicenceNumber.text != licenceNumber) {
                            vLicenceNumber.text = licenceNumber
                            ci.driveNum = licenceNumber
                        }
                    } else if (action == "carNumber") {
                        val carNumber = data?.getStringExtra("result") ?: null
                        if (vCarNumber.text != carNumber) {
                            vCarNumber.text = carNumber
                            ci.drivingCarNum = carNumber
                        }
                    } else if (action == "transport") {
                        val transportNum = data?.getStringExtra("result") ?: null
                        if (vTransportNum.text != transportNum) {
                            vTransportNum.text = transportNum
                            ci.transportPermitNum = transportNum
                        }
                    }
                }
            }
            RequestCode.CAR_TYPE -> {
                if (resultCode == RESULT_OK) {
                    // A missing extra leaves carType null. A non-numeric string makes toLong throw
                    // NumberFormatException. resetCarTypeValue then looks up the display name for
                    // the new id.
                    ci.carType = data?.getStringExtra("carType")?.toLong()
                    resetCarTypeValue()
                }
            }
        }
    }

    /**
     * In edit mode (stepUpdate 1 to 6), back slides the single step out and returns to step 7
     * without validating or saving. Values already written into ci by onActivityResult stay in
     * memory and go out with the next save or the submit.
     */
    override fun onBackPressed() = when (stepUpdate) {
        1 -> {
            layStep1.anim(R.anim.slide_out_left_fade_out, GONE)
            vStep1Save.visibility = VISIBLE
            vStep1Update.visibility = GONE
            vTopFit.visibility = VISIBLE
            currentStep = 7
            stepUpdate = null
        }
        2 -> {
            layStep2.anim(R.anim.slide_out_left_fade_out, GONE)
            vStep2Save.visibility = VISIBLE
            vStep2Update.visibility = GONE
            vTopFit.visibility = VISIBLE
            currentStep = 7
            stepUpdate = null
        }
        3 -> {
            layStep3.anim(R.anim.slide_out_left_fade_out, GONE)
            vStep3Save.visibility = VISIBLE
            vStep3Update.visibility = GONE
            vTopFit.visibility = VISIBLE
            currentStep = 7
            stepUpdate = null
        }
        4 -> {
            layStep4.anim(R.anim.slide_out_left_fade_out, GONE)
            vStep4Save.visibility = VISIBLE
            vStep4Update.visibility = GONE
            vTopFit.visibility = VISIBLE
            currentStep = 7
            stepUpdate = null
        }
        5 -> {
            layStep5.anim(R.anim.slide_out_left_fade_out, GONE)
            vStep5Save.visibility = VISIBLE
            vStep5Update.visibility = GONE
            vTopFit.visibility = VISIBLE
            currentStep = 7
            stepUpdate = null
        }
        6 -> {
            layStep6.anim(R.anim.slide_out_left_fade_out, GONE)
            vStep6Save.visibility = VISIBLE
            vStep6Update.visibility = GONE
            vTopFit.visibility = VISIBLE
            currentStep = 7
            stepUpdate = null
        }
        else -> {
            if (!iwHelper().handleBackPressed()) {
                super.onBackPressed()
            } else Unit
        }
    }

    /**
     * 校验当前步骤的必填项, 不同步到远程
     */
    private fun assertEmpty(step: Int): Boolean {
        // Returns true only when every required item of the step is present. Checks run in order,
        // and the first missing item shows its toast and returns false, so the check order decides
        // which message appears. Step 7 always passes, and any other number fails without a toast.
        logd("DriverAuditActivity assertEmpty [$step]")
        return when (step) {
            1 -> {
                if (vRealName.text.isEmpty()) {
                    toast("请输入真实姓名")
                    return false
                }
                if (vIdCardNumber.text.isEmpty()) {
                    toast("请输入身份证")
                    return false
                }
                if (sIdCard1 == null) {
                    toast("请上传手持身份证照片")
                    return false
                }
                if (sIdCard2 == null) {
                    toast("请上传身份证正面照片")
                    return false
                }
                if (sIdCard3 == null) {
                    toast("请上传身份证背面照片")
                    return false
                } else {
                    true
                }
            }
            2 -> {
                if (sCampLicenses == null) {
                    toast("请上传手持准营证照")
                    return false
                }
                if (sCampLicenses2 == null) {
                    toast("请上传准营证照正面")
                    return false
                }
                true
            }
            3 -> {
                if (vTransportNum.text.isEmpty()) {
                    toast("请输入运输证号")
                    return false
                }
                if (sTransport == null) {
                    toast("请上传运输证照正面")
                    return false
                }
                true
            }
            4 -> {
                if (vLicenceNumber.text.isEmpty()) {
                    toast("请输入驾驶证档案编号")
                    return false
                }
                if (vLicenceTime.text.isEmpty()) {
                    toast("请设置有效期")
                    return false
                }
                if (sLicence == null) {
                    toast("请上传驾驶证照片")
                    return false
                }
                true
            }
            5 -> {
                if (vCarNumber.text.isEmpty()) {
                    toast("请输入车牌号")
                    return false
                }
                if (vPermitTime.text.isEmpty()) {
                    toast("请设置有效期")
                    return false
                }
                if (sPermit == null) {
                    toast("请上传行驶证照片")
                    return false
                }
                if (sCarNumber == null) {
                    toast("请上传车牌照片")
                    return false
                }
                // Needs at least one vehicle photo carrying either a localUri or a uri. The return
                // inside run exits assertEmpty itself.
                step5CarPreviewAdapter.pictureInfoList.firstOrNull {
                    it.localUri != null || it.uri != null
                } ?: kotlin.run {
                    toast("请上传车辆外观照片")
                    return false
                }
                // carType is set only by the car type result or by the restored draft, so a
                // missing type blocks step 5.
                if (ci.carType == null) {
                    toast("请设置车型")
                    return false
                }
                true
            }
            6 -> {
                if (vInsuranceTime1.text.isEmpty()) {
                    toast("请设置强制保单有效期")
                    return false
                }
                if (vInsuranceTime2.text.isEmpty()) {
                    toast("请设置商业保单有效期")
                    return false
                }
                if (sInsurance1 == null) {
                    toast("请上传强制保单照片")
                    return false
                }
                if (sInsurance2 == null) {
                    toast("请上传商业保单照片")
                    return false
                }
                true
            }
            7 -> {
                true
            }
            else -> false
        }
    }

    /**
     * 第1至6步: 将已上传图片的地址记录到ci, 静默同步到远程并加密保存到本地
     */
    private fun requestSaveAuditSilently(currentStep: Int) {
        // For any step from 1 to 6 the whole record is copied, not just this step's fields. Only
        // uri values are written, so photos still waiting for upload are not recorded. Other step
        // numbers do nothing.
        when (currentStep) {
            1, 2, 3, 4, 5, 6 -> {
                sIdCard1?.uri?.let { ci.identityPhoto = it.toString() }
                sIdCard2?.uri?.let { ci.identityPhotoFace = it.toString() }
                sIdCard3?.uri?.let { ci.identityPhotoCon = it.toString() }

                sLicence?.uri?.let { ci.drivePhoto = it.toString() }
                sPermit?.uri?.let { ci.drivingPhoto = it.toString() }
                sCarNumber?.uri?.let { ci.carNumPhoto = it.toString() }

                // 记录车辆外观
                ci.carPhoto = toJson(step5CarPreviewAdapter.pictureInfoList.filter { it.uri != null }.map { it.uri!!.toString() })

                sInsurance1?.uri?.let { ci.forceSafePhoto = it.toString() }
                sInsurance2?.uri?.let { ci.businessSafePhoto = it.toString() }

                sCampLicenses?.uri?.let { ci.quasiBankLicense = it.toString() }
                sCampLicenses2?.uri?.let { ci.quasiBankLicenseFace = it.toString() }

                sTransport?.uri?.let { ci.transportPermitFace = it.toString() }

                // The status records the last step saved, and that same step is passed to
                // certificateCar.
                ci.status = currentStep
                // 请求远程同步数据
                requester(this)
                        .certificateCar(currentStep, toJson(CertificateInfoRequest.convertBy(ci)))
                        .requestSchedulers()
                        .attach(this)
                        .subscribe(apiEmptyObserver(this))
                // The local copy is written right after the request is issued, whatever its
                // outcome, under the same key that onCreate reads.
                spWriteEncrypt("account",
                        "certificateCarInfo_encrypt#${Const.obtainOperateUid()}",
                        toJson(ci))

            }
            else -> {
            }
        }
    }

    /**
     * 当前步骤存在未上传的本地图片时, 拦截步骤跳转并批量上传 (uploadBatch)
     *
     * @return true -> 正在同步图片
     */
    private fun interceptRemoteRequesting(assertStep: Int, nextStep: Int): Boolean {
        // Returns true when any picture of the step being left still has a localUri. In that case
        // the upload is already started with nextStep, and the caller must stop. Null pictures are
        // passed through to uploadBatch as they are.
        return when (assertStep) {
            1 -> listOf(sIdCard1, sIdCard2, sIdCard3).any { it?.localUri != null }.takeIf { it }?.let {
                uploadBatch(listOf(sIdCard1, sIdCard2, sIdCard3), nextStep)
                true
            } ?: false
            2 -> listOf(sCampLicenses, sCampLicenses2).any { it?.localUri != null }.takeIf { it }?.let {
                uploadBatch(listOf(sCampLicenses, sCampLicenses2), nextStep)
                true
            } ?: false
            3 -> listOf(sTransport).any { it?.localUri != null }.takeIf { it }?.let {
                uploadBatch(listOf(sTransport), nextStep)
                true
            } ?: false
            4 -> listOf(sLicence).any { it?.localUri != null }.takeIf { it }?.let {
                uploadBatch(listOf(sLicence), nextStep)
                true
            } ?: false
            5 -> {
                // Step 5 checks and uploads sPermit and sCarNumber plus the vehicle photos that
                // have a localUri but no uri yet. The same list is built twice, once for the check
                // and once for the upload.
                mutableListOf<PictureEntity?>(sPermit, sCarNumber).apply {
                    addAll(step5CarPreviewAdapter.pictureInfoList.filter { it.localUri != null && it.uri == null })
                }.any { it?.localUri != null }
                        .takeIf { it }?.let {
                            uploadBatch(mutableListOf<PictureEntity?>(sPermit, sCarNumber).apply {
                                addAll(step5CarPreviewAdapter.pictureInfoList.filter { it.localUri != null && it.uri == null })
                            }, nextStep)
                            true
                        } ?: false
            }
            6 -> listOf(sInsurance1, sInsurance2).any { it?.localUri != null }.takeIf { it }?.let {
                uploadBatch(listOf(sInsurance1, sInsurance2), nextStep)
                true
            } ?: false
            else -> false
        }
    }


    /**
     * 批量发送图片到服务器, 完成后跳转到下一步骤
     */
    private fun uploadBatch(localList: List<PictureEntity?>, nextStep: Int) {
        // Shows a progress sneaker and disables every Prev and Next button until the batch ends.
        // If the activity is destroyed first, the chain is cancelled, and neither the buttons nor
        // the step change are applied.
        notifyRequestingMessageChange("正在上传图片资料")
        notifyStepVariable(false)
        // 逐个将本地图片上传到服务器
        Flowable.create(PictureBatchSource(localList), BackpressureStrategy.BUFFER)
                .flatMap { pictureInfo ->
                    upload(pictureInfo)
                }
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : Subscriber<PictureEntity> {

                    internal lateinit var subscription: Subscription

                    override fun onSubscribe(s: Subscription) {
                        logd("uploadBatch onSubscribe")
                        subscription = s
                        // Only one upload result is requested at a time, and each onNext asks for
                        // the next.
                        s.request(1)
                    }

                    override fun onNext(s: PictureEntity) {
                        logd("uploadBatch onNext $s")
                        // 上传同步图片成功, 请求下一个
                        subscription.request(1)
                    }

                    // On failure the step stays unchanged and the buttons are re-enabled, so the
                    // user can try the transition again.
                    override fun onError(t: Throwable) {
                        loge("uploadBatch onError ${t.message}")
                        notifyRequestingMessageChange(
                                "图片上传失败",
                                true,
                                R.mipmap.sneaker_failure,
                                0xFFFF6C6C.toInt(),
                                -1)
                        notifyStepVariable(true)
                    }

                    // On completion notifyStepChanged runs again with the stored nextStep, so
                    // validation and the local-photo check repeat before saving and animating.
                    override fun onComplete() {
                        logd("uploadBatch onComplete")
                        notifyRequestingMessageChange(
                                "资料已同步至服务器..",
                                true,
                                R.mipmap.sneaker_success)

                        // 恢复步骤
                        notifyStepVariable(true)
                        notifyStepChanged(nextStep)
                    }
                })
    }

    /**
     * 上传图片到服务器
     */
    private fun upload(pictureEntity: PictureEntity): Publisher<PictureEntity> {
        // Each picture gets its own UploadPublisher bound to this activity.
        return UploadPublisher(this, pictureEntity)
    }

    /**
     * If the previous sneaker is still showing, its state, message and colours are updated and it
     * dismisses itself when autoDismiss is true. Otherwise a new loading sneaker is created with
     * the message and colours only.
     */
    private fun notifyRequestingMessageChange(message: String, autoDismiss: Boolean = false,
                                              resultResId: Int? = null,
                                              backgroundColor: Int = -1,
                                              txtColor: Int = 0xFF1F1F1F.toInt()) {
        requestSneaker?.apply {
            if (isShowing) {
                notifyStateChanged(resultResId, message, backgroundColor, txtColor, autoDismiss)
                return
            }
        }
        requestSneaker = Sneaker.with(this)
                .setMessage(message)
                .setBackgroundColor(backgroundColor)
                .setContentTextColor(txtColor)
                .setLoading(true)
                .create()
        requestSneaker!!.show()

    }

    /**
     * 启用/禁用步骤切换按钮
     */
    private fun notifyStepVariable(enable: Boolean) {
        vStep1Next.isEnabled = enable
        vStep2Prev.isEnabled = enable
        vStep2Next.isEnabled = enable
        vStep3Prev.isEnabled = enable
        vStep3Next.isEnabled = enable
        vStep4Prev.isEnabled = enable
        vStep4Next.isEnabled = enable
        vStep5Prev.isEnabled = enable
        vStep5Next.isEnabled = enable
        vStep6Prev.isEnabled = enable
        vStep6Next.isEnabled = enable
        vStep7Prev.isEnabled = enable
        vStep7Next.isEnabled = enable
    }

    /**
     * Fetches the car type list on each call and shows the name whose id equals ci.carType in both
     * the step-5 and summary labels. With no match, both labels keep their previous text.
     */
    private fun resetCarTypeValue() = requester(this).queryCertificateCarType()
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<List<CertificateCarInfo>, CertificateCarInfo>() {
                override fun onSuccess(o: List<CertificateCarInfo>) {
                    o.firstOrNull { it.id == ci.carType }
                            ?.let {
                                vCarType.text = it.name
                                vCarTypePre.text = it.name
                            }
                }
            })

    /**
     * Rebuilds the summary from ci and the s* fields, including the step-2 and step-3 photo
     * previews that reset() leaves empty. Dates are formatted as yyyy-MM-dd by secondsDayTimeInfo.
     */
    private fun resetStep7Value() {
        vRealNamePre.text = ci.identityName
        vIdCardNumberPre.text = ci.identityIdNum
        step7IdCardPreviewAdapter.set(listOf(sIdCard1, sIdCard2, sIdCard3))

        step7CampLicensesAdapter.set(listOf(sCampLicenses))
        step7CampLicenses2Adapter.set(listOf(sCampLicenses2))

        vTransportNumPre.text = ci.transportPermitNum
        step7TransportAdapter.set(listOf(sTransport))

        vLicencePre.text = ci.driveNum
        vLicenceTimePre.text = ci.driveEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        step7LicencePreviewAdapter.set(listOf(sLicence))

        vCarNumberPre.text = ci.drivingCarNum
        vPermitTimePre.text = ci.drivingEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        step7PermitPreviewAdapter.set(listOf(sPermit))

        // Vehicle photos are copied from the step-5 list, skipping entries whose isEmpty is true.
        step7CarPreviewAdapter.set(step5CarPreviewAdapter.pictureInfoList.filter { !it.isEmpty })

        vInsuranceTime1Pre.text = ci.forceSafeEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        step7Insurance1PreviewAdapter.set(listOf(sInsurance1))
        vInsuranceTime2Pre.text = ci.businessSafeEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        step7Insurance2PreviewAdapter.set(listOf(sInsurance2))
    }

    /**
     * 所有资料都填写完毕, 提交审核
     */
    private fun requestFinalSubmit() {
        // Only vStep7Next calls this, so currentStep is 7 here. ci is sent as it stands, with no
        // assertEmpty, silent save or local write, and FinalSubmitObserver handles the response
        // with a sneaker showing progress and the submitted message.
        requester(this@DriverAuditActivity).certificateCar(
                currentStep,
                toJson(CertificateInfoRequest.convertBy(ci))
        )
                .requestSchedulers()
                .attach(this@DriverAuditActivity)
                .subscribe(FinalSubmitObserver(this@DriverAuditActivity)
                        .ui(ReqUi().sneaker(this@DriverAuditActivity, "认证提交中", "已提交，请耐心等待审核"))
                )
    }

    /**
     * 根据ci对象重置各步骤内容
     */
    private fun reset() {
        // Fills every step and the summary from ci. Photos are loaded from the stored addresses
        // with center crop, and the s* fields are not changed here because onCreate already built
        // them.
        vRealName.text = ci.identityName
        vIdCardNumber.text = ci.identityIdNum
        ci.identityPhoto.asImageInto(vIdCard1, GlideOptions.CenterCrop, null)
        ci.identityPhotoFace.asImageInto(vIdCard2, GlideOptions.CenterCrop, null)
        ci.identityPhotoCon.asImageInto(vIdCard3, GlideOptions.CenterCrop, null)

        ci.quasiBankLicense.asImageInto(vCampLicenses, GlideOptions.CenterCrop, null)
        ci.quasiBankLicenseFace.asImageInto(vCampLicenses2, GlideOptions.CenterCrop, null)

        vTransportNum.text = ci.transportPermitNum
        ci.transportPermitFace.asImageInto(vTransport, GlideOptions.CenterCrop, null)

        vLicenceNumber.text = ci.driveNum
        vLicenceTime.text = ci.driveEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        ci.drivePhoto.asImageInto(vLicence, GlideOptions.CenterCrop, null)

        vCarNumber.text = ci.drivingCarNum
        vPermitTime.text = ci.drivingEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        ci.drivingPhoto.asImageInto(vPermit, GlideOptions.CenterCrop, null)
        ci.carNumPhoto.asImageInto(vCarNumberImage, GlideOptions.CenterCrop, null)

        // Example: a carPhoto holding two uri strings becomes two PictureEntity items with uri
        // set. If parsing fails, the grid keeps the empty list that initialStep5 gave it.
        if (ci.carPhoto.isNullOrEmpty()) {
            step5CarPreviewAdapter.set(ArrayList())
        } else {
            try {
                step5CarPreviewAdapter.set(ArrayList<PictureEntity>().also {
                    val list = fromJson<List<String>>(ci.carPhoto!!, object : TypeToken<List<String>>() {}.type)
                    it.addAll(list.map { PictureEntity().apply { uri = Uri.parse(it) } })
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        vInsuranceTime1.text = ci.forceSafeEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        vInsuranceTime2.text = ci.businessSafeEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        ci.forceSafePhoto.asImageInto(vInsurance1, GlideOptions.CenterCrop, null)
        ci.businessSafePhoto.asImageInto(vInsurance2, GlideOptions.CenterCrop, null)

        // 设置预览步骤的内容
        vRealNamePre.text = ci.identityName
        vIdCardNumberPre.text = ci.identityIdNum
        // Null pictures are filtered out so the summary grids show only photos that exist.
        step7IdCardPreviewAdapter.set(listOf(sIdCard1, sIdCard2, sIdCard3).filterNotNull())

        vLicencePre.text = ci.driveNum
        vLicenceTimePre.text = ci.driveEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        step7LicencePreviewAdapter.set(listOf(sLicence).filterNotNull())

        vCarNumberPre.text = ci.drivingCarNum
        vPermitTimePre.text = ci.drivingEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        step7PermitPreviewAdapter.set(listOf(sPermit).filterNotNull())

        step7CarPreviewAdapter.set(step5CarPreviewAdapter.pictureInfoList.filter { !it.isEmpty })

        vInsuranceTime1Pre.text = ci.forceSafeEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        step7Insurance1PreviewAdapter.set(listOf(sInsurance1).filterNotNull())
        vInsuranceTime2Pre.text = ci.businessSafeEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        step7Insurance2PreviewAdapter.set(listOf(sInsurance2).filterNotNull())

        // The car type id is stored in ci, but its display name has to come from the server list.
        resetCarTypeValue()
    }

}
