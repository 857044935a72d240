/*
 * Lets a driver review and edit an already submitted vehicle certification. It loads a
 * CertificateInfo from the launching intent, shows every field in a summary, and opens one of six
 * slide-up panels to edit a group of documents. Each picture slot lives in a PictureEntity field,
 * and text values come back through onActivityResult into ci. Submitting a panel first uploads
 * that group's locally picked pictures as a batch, then re-enters the submit path, copies picture
 * addresses into ci and posts the whole record. A successful post closes the panel, marks the user
 * as awaiting audit, caches ci encrypted and redraws everything through reset.
 */
package com.android.travelorange.business.profile.driver

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.anim
import com.android.travelorange.asImageInto
import com.android.travelorange.asyncTask
import com.android.travelorange.currUser
import com.android.travelorange.fromJson
import com.android.travelorange.logd
import com.android.travelorange.loge
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivityForResult
import com.android.travelorange.toJson
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.CertificateCarInfo
import com.android.travelorange.api.resp.CertificateInfo
import com.android.travelorange.api.resp.CertificateInfoRequest
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.business.account.GuideController
import com.android.travelorange.business.profile.PictureBatchSource
import com.android.travelorange.business.profile.UploadPublisher
import com.android.travelorange.business.profile.UserInfoObserver
import com.android.travelorange.spWriteEncrypt
import com.android.travelorange.Const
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
import kotlinx.android.synthetic.main.driver_audit_edit_activity.*
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * Holds the whole record in ci and writes it back in one request whichever panel is submitted, so
 * edits made in other panels but not yet submitted travel along with it.
 */
class DriverAuditEditActivity : BaseActivity() {

    /**
     * Editable car photo grid in the panel wired by initialStep5. It is the source for both the
     * carPhoto JSON written by requestUpdateAudit and the car grid in the summary. It must exist
     * before reset runs.
     */
    private lateinit var step3CarPreviewAdapter: PictureEntityAdapter2

    // 当前用户实名认证信息
    lateinit var ci: CertificateInfo

    /**
     * One slot per document picture, null when ci had no address for it. uri starts as the address
     * stored in ci. A non-null localUri marks the picture as needing upload before its panel can
     * be submitted.
     */
    var sIdCard1: PictureEntity? = null
    var sIdCard2: PictureEntity? = null
    var sIdCard3: PictureEntity? = null
    var sLicence: PictureEntity? = null
    var sPermit: PictureEntity? = null
    var sCarNumber: PictureEntity? = null
    var sInsurance1: PictureEntity? = null
    var sInsurance2: PictureEntity? = null
    var sCampLicenses: PictureEntity? = null
    var sCampLicenses2: PictureEntity? = null
    var sTransport: PictureEntity? = null

    // 第七部分预览图适配器
    private lateinit var step7IdCardPreviewAdapter: PictureEntityAdapter
    private lateinit var step7CampLicensesAdapter: PictureEntityAdapter
    private lateinit var step7CampLicenses2Adapter: PictureEntityAdapter
    private lateinit var step7TransportAdapter: PictureEntityAdapter
    private lateinit var step7LicencePreviewAdapter: PictureEntityAdapter
    private lateinit var step7PermitPreviewAdapter: PictureEntityAdapter
    private lateinit var step7Insurance1PreviewAdapter: PictureEntityAdapter
    private lateinit var step7Insurance2PreviewAdapter: PictureEntityAdapter
    private lateinit var step7CarPreviewAdapter: PictureEntityAdapter


    /**
     * Single banner reused for all upload progress messages, so later messages update it in place
     * instead of stacking new banners.
     */
    private var requestSneaker: Sneaker? = null

    /**
     * The order matters: every initialStep call creates adapters that reset fills, so reset must
     * come last or a lateinit adapter would be read before assignment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.driver_audit_edit_activity)

        // Only non-null addresses get a PictureEntity, so a document never uploaded keeps its slot
        // null and is skipped by the filterNotNull previews below.
        val info = fromJson(intent.getStringExtra("certificateInfo"), CertificateInfo::class.java)
        ci = info.apply {
            identityPhoto?.let { sIdCard1 = PictureEntity().apply { uri = Uri.parse(it) } }
            identityPhotoFace?.let { sIdCard2 = PictureEntity().apply { uri = Uri.parse(it) } }
            identityPhotoCon?.let { sIdCard3 = PictureEntity().apply { uri = Uri.parse(it) } }
            drivePhoto?.let { sLicence = PictureEntity().apply { uri = Uri.parse(it) } }
            drivingPhoto?.let { sPermit = PictureEntity().apply { uri = Uri.parse(it) } }
            carNumPhoto?.let { sCarNumber = PictureEntity().apply { uri = Uri.parse(it) } }
            forceSafePhoto?.let { sInsurance1 = PictureEntity().apply { uri = Uri.parse(it) } }
            businessSafePhoto?.let { sInsurance2 = PictureEntity().apply { uri = Uri.parse(it) } }
            quasiBankLicense?.let { sCampLicenses = PictureEntity().apply { uri = Uri.parse(it) } }
            quasiBankLicenseFace?.let { sCampLicenses2 = PictureEntity().apply { uri = Uri.parse(it) } }
            transportPermitFace?.let { sTransport = PictureEntity().apply { uri = Uri.parse(it) } }
        }

        vIdCardTip.text = AlignedTextUtils.justifyString("身份证", 4)
        vCarNumberTip.text = AlignedTextUtils.justifyString("车牌号", 4)

        // All six edit panels start hidden, and the summary is shown first. A panel appears only
        // when its edit button in the summary is tapped.
        layStep1.visibility = View.GONE
        layStep2.visibility = View.GONE
        layStep3.visibility = View.GONE
        layStep4.visibility = View.GONE
        layStep5.visibility = View.GONE
        layStep6.visibility = View.GONE

        // Each submit button passes its panel number, which selects the picture group checked for
        // upload and the panel that slides away on success.
        vStep1Submit.setOnClickListener { requestUpdateAudit(1) }
        vStep2Submit.setOnClickListener { requestUpdateAudit(2) }
        vStep3Submit.setOnClickListener { requestUpdateAudit(3) }
        vStep4Submit.setOnClickListener { requestUpdateAudit(4) }
        vStep5Submit.setOnClickListener { requestUpdateAudit(5) }
        vStep6Submit.setOnClickListener { requestUpdateAudit(6) }

        initialStep1()
        initialStep2()
        initialStep3()
        initialStep4()
        initialStep5()
        initialStep6()
        initialStep7()

        reset()
    }

    /**
     * Copies ci into both the edit panels and the summary. It runs at start and again after each
     * successful submit, which is the only time the summary texts catch up with edits.
     */
    private fun reset() {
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
        // carPhoto holds a JSON array of address strings, e.g. ["a","b"] becomes two PictureEntity
        // items with uri a and b. If parsing fails, the trace is printed and the grid keeps
        // whatever it held before.
        if (ci.carPhoto.isNullOrEmpty()) {
            step3CarPreviewAdapter.set(mutableListOf())
        } else {
            try {
                val data = arrayListOf<PictureEntity>()
                fromJson<List<String>>(ci.carPhoto!!, object : TypeToken<List<String>>() {
                }.type).forEach {
                    data.add(PictureEntity().apply {
                        uri = Uri.parse(it)
                    })
                }
                step3CarPreviewAdapter.set(data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        vInsuranceTime1.text = ci.forceSafeEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        vInsuranceTime2.text = ci.businessSafeEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        ci.forceSafePhoto.asImageInto(vInsurance1, GlideOptions.CenterCrop, null)
        ci.businessSafePhoto.asImageInto(vInsurance2, GlideOptions.CenterCrop, null)

        // 预览
        vRealNamePre.text = ci.identityName
        vIdCardNumberPre.text = ci.identityIdNum
        step7IdCardPreviewAdapter.set(listOf(sIdCard1, sIdCard2, sIdCard3).filterNotNull())
        step7CampLicensesAdapter.set(listOf(sCampLicenses))
        step7CampLicenses2Adapter.set(listOf(sCampLicenses2))
        vTransportNumPre.text = ci.transportPermitNum
        step7TransportAdapter.set(listOf(sTransport))
        vLicencePre.text = ci.driveNum
        vLicenceTimePre.text = ci.driveEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        step7LicencePreviewAdapter.set(listOf(sLicence).filterNotNull())
        vCarNumberPre.text = ci.drivingCarNum
        vPermitTimePre.text = ci.drivingEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        step7PermitPreviewAdapter.set(listOf(sPermit).filterNotNull())
        // The summary car grid is derived from the editable grid, dropping entries whose isEmpty
        // is true, so it must run after the grid was filled above.
        val data = step3CarPreviewAdapter.pictureInfoList.filter { !it.isEmpty }
        step7CarPreviewAdapter.set(data)
        vInsuranceTime1Pre.text = ci.forceSafeEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        step7Insurance1PreviewAdapter.set(listOf(sInsurance1).filterNotNull())
        vInsuranceTime2Pre.text = ci.businessSafeEndTime.secondsDayTimeInfo("yyyy-MM-dd")
        step7Insurance2PreviewAdapter.set(listOf(sInsurance2).filterNotNull())

        // Car type names are not stored in ci, only an id, so the label is resolved by a separate
        // query.
        resetCarTypeValue()
    }

    /**
     * 上传之前检查各步骤图片情况，如果需要上传，返回true
     */
    private fun interceptRemoteRequesting(assertStep: Int): Boolean {
        // Groups per panel: 1 identity cards, 2 the two camp licences, 3 transport permit, 4
        // driving licence, 5 permit, car number and car photos, 6 the two insurances. Null slots
        // count as needing no upload.
        var hasRemoteTask = false
        when (assertStep) {
            1 -> {
                val data = listOf(sIdCard1, sIdCard2, sIdCard3)
                // True when at least one slot has a local picture. The whole list, including slots
                // without one, is handed to uploadBatch.
                hasRemoteTask = data.any { it?.localUri != null }
                if (hasRemoteTask) {
                    uploadBatch(data, assertStep)
                }
            }
            2 -> {
                val data = listOf(sCampLicenses, sCampLicenses2)
                hasRemoteTask = data.any { it?.localUri != null }
                if (hasRemoteTask) {
                    uploadBatch(data, assertStep)
                }
            }
            3 -> {
                val data = listOf(sTransport)
                hasRemoteTask = data.any { it?.localUri != null }
                if (hasRemoteTask) {
                    uploadBatch(data, assertStep)
                }
            }
            4 -> {
                val data = listOf(sLicence)
                hasRemoteTask = data.any { it?.localUri != null }
                if (hasRemoteTask) {
                    uploadBatch(data, assertStep)
                }
            }
            5 -> {
                val data = mutableListOf(sPermit, sCarNumber)
                // Only car photos that are local and have no address yet are added. Example:
                // permit local, car number already remote, and grid with one remote and one new
                // photo gives a list of three, and the upload starts because two have localUri.
                data.addAll(step3CarPreviewAdapter.pictureInfoList.filter { it.localUri != null && it.uri == null })
                hasRemoteTask = data.any { it?.localUri != null }
                if (hasRemoteTask) {
                    uploadBatch(data, assertStep)
                }
            }
            6 -> {
                val data = listOf(sInsurance1, sInsurance2)
                hasRemoteTask = data.any { it?.localUri != null }
                if (hasRemoteTask) {
                    uploadBatch(data, assertStep)
                }
            }
        }
        // A true result tells requestUpdateAudit to stop. The upload's onComplete calls
        // requestUpdateAudit again, and the server post happens only once this check finds no
        // localUri left in the group.
        return hasRemoteTask
    }

    /**
     * Entry point for every submit button and for the end of a successful upload. It copies each
     * slot's uri into ci only when non-null, so a slot without an address leaves ci's old value in
     * place.
     */
    private fun requestUpdateAudit(step: Int) {
        if (interceptRemoteRequesting(step)) {
            return
        }
        sIdCard1?.uri?.let { ci.identityPhoto = it.toString() }
        sIdCard2?.uri?.let { ci.identityPhotoFace = it.toString() }
        sIdCard3?.uri?.let { ci.identityPhotoCon = it.toString() }
        sLicence?.uri?.let { ci.drivePhoto = it.toString() }
        sPermit?.uri?.let { ci.drivingPhoto = it.toString() }
        sCarNumber?.uri?.let { ci.carNumPhoto = it.toString() }
        // carPhoto is always rebuilt, unlike the single slots. Example: three grid photos, of
        // which two have uri, produce a JSON array of those two strings, and the third is left
        // out.
        with(step3CarPreviewAdapter) {
            val data = pictureInfoList.filter { it.uri != null }.map<PictureEntity, String> {
                it.uri!!.toString()
            }.toMutableList()
            ci.carPhoto = this@DriverAuditEditActivity.toJson(data)
        }
        sInsurance1?.uri?.let { ci.forceSafePhoto = it.toString() }
        sInsurance2?.uri?.let { ci.businessSafePhoto = it.toString() }
        sCampLicenses?.uri?.let { ci.quasiBankLicense = it.toString() }
        sCampLicenses2?.uri?.let { ci.quasiBankLicenseFace = it.toString() }
        sTransport?.uri?.let { ci.transportPermitFace = it.toString() }
        // The whole record is sent whichever step was submitted, converted through
        // CertificateInfoRequest.convertBy. The banner text comes from the ReqUi attached below.
        requester().certificateCar(5, toJson(CertificateInfoRequest.convertBy(ci)))
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(result: EmptyEntity) {
                        when (step) {
                            1 -> layStep1.anim(R.anim.slide_out_bottom, View.GONE)
                            2 -> layStep2.anim(R.anim.slide_out_bottom, View.GONE)
                            3 -> layStep3.anim(R.anim.slide_out_bottom, View.GONE)
                            4 -> layStep4.anim(R.anim.slide_out_bottom, View.GONE)
                            5 -> layStep5.anim(R.anim.slide_out_bottom, View.GONE)
                            6 -> layStep6.anim(R.anim.slide_out_bottom, View.GONE)
                        }
                        // If no user is signed in, self is null, the status update is skipped and
                        // null is written back.
                        val self = App.get().currentUser
                        // 已提交，待审核
                        self?.carStatus = GuideInfo.CAR_STATUS_AUDIT_ING
                        App.get().currentUser = self
                        // the edit page opens from this copy next time
                        spWriteEncrypt("account", "certificateCarInfo_encrypt#${Const.obtainOperateUid()}", toJson(ci))
                        tryToRefreshUserProperties()
                        // Redraws the summary from the updated ci and the slots, so values
                        // confirmed by this submit appear there.
                        reset()
                    }
                }.ui(ReqUi().sneaker(this, "正在修改提交", "已提交，请耐心等待审核")))
    }

    /**
     * The guide info query is started from an async task and only when a current user exists. Its
     * result is handled by UserInfoObserver with a toast UI.
     */
    private fun tryToRefreshUserProperties() {
        asyncTask(Runnable {
            if (App.get().currentUser != null) {
                GuideController(this).queryGuideInfo(
                        currUser().userId, UserInfoObserver()
                        .ui(ReqUi().toast2()))
            }
        })
    }

    /**
     * Disables all submit buttons for the run, so no other panel can start a second submit while
     * pictures are uploading. Every outcome re-enables them.
     */
    private fun uploadBatch(localList: List<PictureEntity?>, step: Int) {
        notifyRequestingMessageChange("正在上传图片资料")
        notifyStepVariable(false)
        // Each emitted PictureEntity is turned into its own UploadPublisher by flatMap. The chain
        // is cut when the activity is destroyed, so no callback touches views after that.
        Flowable.create(PictureBatchSource(localList), BackpressureStrategy.BUFFER)
                .flatMap { upload(it) }
                .compose(bindUntilEvent<PictureEntity>(ActivityEvent.DESTROY))
                .subscribe(object : Subscriber<PictureEntity> {
                    internal lateinit var subscription: Subscription

                    // 每次只请求一张，上一张完成后再请求下一张
                    override fun onSubscribe(s: Subscription) {
                        logd("uploadBatch onSubscribe")
                        subscription = s
                        s.request(1)
                    }

                    // Asks for one more result after each finished picture, keeping demand at one
                    // outstanding item.
                    override fun onNext(s: PictureEntity) {
                        logd("uploadBatch onNext $s")
                        subscription.request(1)
                    }

                    // On failure the step is not submitted. The banner turns red and
                    // auto-dismisses, and the user must tap submit again, which re-checks and
                    // re-uploads the pictures still marked local.
                    override fun onError(t: Throwable) {
                        loge("uploadBatch onError ${t.message}")
                        notifyRequestingMessageChange("图片上传失败", true, R.mipmap.sneaker_failure, 0xFFFF6C6C.toInt(), 0xFFFFFFFF.toInt())
                        notifyStepVariable(true)
                    }

                    // Re-enters requestUpdateAudit with the same step, so the server post runs
                    // only after all uploads finished.
                    override fun onComplete() {
                        logd("uploadBatch onComplete")
                        notifyRequestingMessageChange("资料已同步至服务器..", true, R.mipmap.sneaker_success)
                        notifyStepVariable(true)
                        requestUpdateAudit(step)
                    }
                })
    }

    private fun upload(pictureEntity: PictureEntity): Publisher<PictureEntity> {
        return UploadPublisher(this, pictureEntity)
    }

    /**
     * If the banner is still showing, it is updated in place with the new text, colours, optional
     * result icon and dismiss flag. Otherwise a new loading banner is built; that path ignores
     * autoDismiss and resultResId. Defaults are a white background with dark text.
     */
    private fun notifyRequestingMessageChange(message: String, autoDismiss: Boolean = false, resultResId: Int? = null, backgroundColor: Int = 0xFFFFFFFF.toInt(), txtColor: Int = 0xFF1F1F1F.toInt()) {
        requestSneaker?.let {
            if (it.isShowing) {
                it.notifyStateChanged(resultResId, message, backgroundColor, txtColor, autoDismiss)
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
     * Applies the same flag to all six submit buttons, whichever step is uploading.
     */
    private fun notifyStepVariable(enable: Boolean) {
        vStep1Submit.isEnabled = enable
        vStep2Submit.isEnabled = enable
        vStep3Submit.isEnabled = enable
        vStep4Submit.isEnabled = enable
        vStep5Submit.isEnabled = enable
        vStep6Submit.isEnabled = enable
    }

    /**
     * Text fields are edited in PropertyEditActivity. The action extra is echoed back and used by
     * onActivityResult to decide which field and ci property take the result.
     */
    private fun initialStep1() {
        layRealName.setOnClickListener {
            startActivityForResult(PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action"),
                    arrayOf("设置真实姓名",
                            vRealName.text.toString(),
                            12.toString(),
                            "realName"))
        }
        layIdCardNumber.setOnClickListener {
            // The digits extra limits input to numerals plus x or X, with at most 18 characters.
            startActivityForResult(PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action", "digits"),
                    arrayOf("设置身份证",
                            vIdCardNumber.text.toString(),
                            18.toString(),
                            "idCardNumber",
                            "0123456789xX"))
        }
        // Picture taps are handled by separate listener objects that receive this activity.
        vIdCard1.setOnClickListener(IdCard1ClickListener(this))
        vIdCard2.setOnClickListener(IdCard2ClickListener(this))
        vIdCard3.setOnClickListener(IdCard3ClickListener(this))
    }

    private fun initialStep2() {
        vCampLicenses.setOnClickListener(CampLicensesClickListener(this))
        vCampLicenses2.setOnClickListener(CampLicenses2ClickListener(this))
    }

    private fun initialStep3() {
        layTransport.setOnClickListener {
            startActivityForResult(PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action"),
                    arrayOf("设置运输证号",
                            vTransportNum.text.toString(),
                            20.toString(),
                            "transport"))
        }
        vTransport.setOnClickListener(TransportClickListener(this))
    }

    private fun initialStep4() {
        layLicenceNumber.setOnClickListener {
            startActivityForResult(PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action", "digits"),
                    arrayOf("设置驾驶证号",
                            vLicenceNumber.text.toString(),
                            18.toString(),
                            "licenceNumber",
                            "0123456789xX"))
        }
        layLicenceTime.setOnClickListener(LicenceTimeClickListener(this))
        vLicence.setOnClickListener(LicenceClickListener(this))
    }

    private fun initialStep5() {
        layCarNumber.setOnClickListener {
            startActivityForResult(PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action"),
                    arrayOf("设置车牌号",
                            vCarNumber.text.toString(),
                            9.toString(),
                            "carNumber"))
        }
        layCarNumberTime.setOnClickListener(CarNumberTimeClickListener(this))
        vPermit.setOnClickListener(PermitClickListener(this))
        vCarNumberImage.setOnClickListener(CarNumberImageClickListener(this))

        // Three-column grid, the same layout as the summary grids.
        vCarPreview.layoutManager = GridLayoutManager(vCarPreview.context, 3)
        vCarPreview.itemAnimator = ScaleInAnimator()
        vCarPreview.addItemDecoration(SpaceItemDecoration(vCarPreview.context).setSpace(6f))
        step3CarPreviewAdapter = PictureEntityAdapter2(iwHelper(), 3)
        vCarPreview.adapter = step3CarPreviewAdapter
        step3CarPreviewAdapter.set(arrayListOf())

        // The chosen car type comes back as a string id under RequestCode.CAR_TYPE.
        layVehicleMode.setOnClickListener {
            startActivityForResult(DriverCarTypeActivity::class.java, RequestCode.CAR_TYPE)
        }
    }

    private fun initialStep6() {
        layInsuranceTime1.setOnClickListener(InsuranceTime1ClickListener(this))
        layInsuranceTime2.setOnClickListener(InsuranceTime2ClickListener(this))
        vInsurance1.setOnClickListener(Insurance1ClickListener(this))
        vInsurance2.setOnClickListener(Insurance2ClickListener(this))
    }

    /**
     * Builds the summary: edit buttons that slide their panel in, and eight read-only preview
     * grids that start empty until reset fills them.
     */
    private fun initialStep7() {
        // Ripple backgrounds are only set on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            vIdCardEdit.setBackgroundResource(R.drawable.b_black_ripple)
            vCampLicensesEdit.setBackgroundResource(R.drawable.b_black_ripple)
            vTransportEdit.setBackgroundResource(R.drawable.b_black_ripple)
            vLicenceEdit.setBackgroundResource(R.drawable.b_black_ripple)
            vPermitEdit.setBackgroundResource(R.drawable.b_black_ripple)
            vInsuranceEdit.setBackgroundResource(R.drawable.b_black_ripple)
        }
        vIdCardEdit.setOnClickListener { layStep1.anim(R.anim.slide_in_bottom, View.VISIBLE) }
        vCampLicensesEdit.setOnClickListener { layStep2.anim(R.anim.slide_in_bottom, View.VISIBLE) }
        vTransportEdit.setOnClickListener { layStep3.anim(R.anim.slide_in_bottom, View.VISIBLE) }
        vLicenceEdit.setOnClickListener { layStep4.anim(R.anim.slide_in_bottom, View.VISIBLE) }
        vPermitEdit.setOnClickListener { layStep5.anim(R.anim.slide_in_bottom, View.VISIBLE) }
        vInsuranceEdit.setOnClickListener { layStep6.anim(R.anim.slide_in_bottom, View.VISIBLE) }

        vIdCardImagePre.layoutManager = GridLayoutManager(vIdCardImagePre.context, 3)
        vIdCardImagePre.itemAnimator = ScaleInAnimator()
        vIdCardImagePre.addItemDecoration(SpaceItemDecoration(vIdCardImagePre.context).setSpace(6f))
        step7IdCardPreviewAdapter = PictureEntityAdapter(iwHelper())
        vIdCardImagePre.adapter = step7IdCardPreviewAdapter
        step7IdCardPreviewAdapter.set(arrayListOf())

        vCampLicensesPre.layoutManager = GridLayoutManager(vCampLicensesPre.context, 3)
        vCampLicensesPre.itemAnimator = ScaleInAnimator()
        vCampLicensesPre.addItemDecoration(SpaceItemDecoration(vCampLicensesPre.context).setSpace(6f))
        step7CampLicensesAdapter = PictureEntityAdapter(iwHelper())
        vCampLicensesPre.adapter = step7CampLicensesAdapter
        step7CampLicensesAdapter.set(arrayListOf())


        vCampLicenses2Pre.layoutManager = GridLayoutManager(vCampLicenses2Pre.context, 3)
        vCampLicenses2Pre.itemAnimator = ScaleInAnimator()
        vCampLicenses2Pre.addItemDecoration(SpaceItemDecoration(vCampLicenses2Pre.context).setSpace(6f))
        step7CampLicenses2Adapter = PictureEntityAdapter(iwHelper())
        vCampLicenses2Pre.adapter = step7CampLicenses2Adapter
        step7CampLicenses2Adapter.set(arrayListOf())

        vTransportPre.layoutManager = GridLayoutManager(vTransportPre.context, 3)
        vTransportPre.itemAnimator = ScaleInAnimator()
        vTransportPre.addItemDecoration(SpaceItemDecoration(vTransportPre.context).setSpace(6f))
        step7TransportAdapter = PictureEntityAdapter(iwHelper())
        vTransportPre.adapter = step7TransportAdapter
        step7TransportAdapter.set(arrayListOf())

        vLicenceImagePre.layoutManager = GridLayoutManager(vLicenceImagePre.context, 3)
        vLicenceImagePre.itemAnimator = ScaleInAnimator()
        vLicenceImagePre.addItemDecoration(SpaceItemDecoration(vLicenceImagePre.context).setSpace(6f))
        step7LicencePreviewAdapter = PictureEntityAdapter(iwHelper())
        vLicenceImagePre.adapter = step7LicencePreviewAdapter
        step7LicencePreviewAdapter.set(arrayListOf())

        vPermitImagePre.layoutManager = GridLayoutManager(vPermitImagePre.context, 3)
        vPermitImagePre.itemAnimator = ScaleInAnimator()
        vPermitImagePre.addItemDecoration(SpaceItemDecoration(vPermitImagePre.context).setSpace(6f))
        step7PermitPreviewAdapter = PictureEntityAdapter(iwHelper())
        vPermitImagePre.adapter = step7PermitPreviewAdapter
        step7PermitPreviewAdapter.set(arrayListOf())

        vCarPreviewImagePre.layoutManager = GridLayoutManager(vCarPreviewImagePre.context, 3)
        vCarPreviewImagePre.itemAnimator = ScaleInAnimator()
        vCarPreviewImagePre.addItemDecoration(SpaceItemDecoration(vCarPreviewImagePre.context).setSpace(6f))
        step7CarPreviewAdapter = PictureEntityAdapter(iwHelper())
        vCarPreviewImagePre.adapter = step7CarPreviewAdapter
        step7CarPreviewAdapter.set(arrayListOf())

        vInsurance1Pre.layoutManager = GridLayoutManager(vInsurance1Pre.context, 3)
        vInsurance1Pre.itemAnimator = ScaleInAnimator()
        vInsurance1Pre.addItemDecoration(SpaceItemDecoration(vInsurance1Pre.context).setSpace(6f))
        step7Insurance1PreviewAdapter = PictureEntityAdapter(iwHelper())
        vInsurance1Pre.adapter = step7Insurance1PreviewAdapter
        step7Insurance1PreviewAdapter.set(arrayListOf())

        vInsurance2Pre.layoutManager = GridLayoutManager(vInsurance2Pre.context, 3)
        vInsurance2Pre.itemAnimator = ScaleInAnimator()
        vInsurance2Pre.addItemDecoration(SpaceItemDecoration(vInsurance2Pre.context).setSpace(6f))
        step7Insurance2PreviewAdapter = PictureEntityAdapter(iwHelper())
        vInsurance2Pre.adapter = step7Insurance2PreviewAdapter
        step7Insurance2PreviewAdapter.set(arrayListOf())
    }

    /**
     * Results only change ci in memory. Nothing is sent until a panel's submit button is used, and
     * the summary texts refresh only through reset.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RequestCode.PROPERTY_EDIT -> {
                if (resultCode == Activity.RESULT_OK) {
                    val result = data?.getStringExtra("result")
                    val action = data?.getStringExtra("action")
                    if ("realName" == action) {
                        // The field and ci are touched only when the returned text differs from
                        // what is shown, so an unchanged result leaves ci as it was.
                        if (vRealName.text != result) {
                            vRealName.text = result
                            ci.identityName = result
                        }
                    } else if ("idCardNumber" == action) {
                        if (vIdCardNumber.text != result) {
                            vIdCardNumber.text = result
                            ci.identityIdNum = result
                        }
                    } else if ("licenceNumber" == action) {
                        if (vLicenceNumber.text != result) {
                            vLicenceNumber.text = result
                            ci.driveNum = result
                        }
                    } else if ("carNumber" == action) {
                        if (vCarNumber.text != result) {
                            vCarNumber.text = result
                            ci.drivingCarNum = result
                        }
                    } else if ("transport" == action) {
                        if (vTransportNum.text != result) {
                            vTransportNum.text = result
                            ci.transportPermitNum = result
                        }
                    }
                }
            }
            RequestCode.CAR_TYPE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val value = data?.getStringExtra("carType")
                    // A null extra clears carType. A non-numeric string would throw from toLong.
                    ci.carType = value?.toLong()
                    resetCarTypeValue()
                }
            }
        }
    }

    /**
     * Closes only the first visible panel in order 1 to 6. Example: with panels 2 and 4 open, one
     * back press closes 2. When no panel is open, iwHelper gets the event, and the activity closes
     * only if it does not consume it.
     */
    override fun onBackPressed() {
        if (layStep1.visibility == View.VISIBLE) {
            layStep1.anim(R.anim.slide_out_bottom, View.GONE)
        } else if (layStep2.visibility == View.VISIBLE) {
            layStep2.anim(R.anim.slide_out_bottom, View.GONE)
        } else if (layStep3.visibility == View.VISIBLE) {
            layStep3.anim(R.anim.slide_out_bottom, View.GONE)
        } else if (layStep4.visibility == View.VISIBLE) {
            layStep4.anim(R.anim.slide_out_bottom, View.GONE)
        } else if (layStep5.visibility == View.VISIBLE) {
            layStep5.anim(R.anim.slide_out_bottom, View.GONE)
        } else if (layStep6.visibility == View.VISIBLE) {
            layStep6.anim(R.anim.slide_out_bottom, View.GONE)
        } else if (!iwHelper().handleBackPressed()) {
            super.onBackPressed()
        }
    }

    /**
     * Fetches the full car type list on every call and shows the name whose id matches ci.carType.
     * With no match, both labels keep their previous text.
     */
    private fun resetCarTypeValue() {
        requester()
            .queryCertificateCarType()
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<List<CertificateCarInfo>, CertificateCarInfo>() {
                override fun onSuccess(result: List<CertificateCarInfo>) {
                    result.find { it.id == ci.carType }?.let {
                        vCarType.text = it.name
                        vCarTypePre.text = it.name
                    }
                }
            })
    }
}
