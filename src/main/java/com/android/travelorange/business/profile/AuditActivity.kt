/*
 * Collects a tour guide's certification form, prefilled from the cached current user, and submits
 * it in three stages. requestSubmitAudit validates the fields in a fixed order, uploadBatch
 * uploads the pictures picked from the device, and realSubmit sends the certificate request and
 * marks the user as under review. The language list and the three Calendar fields are shared
 * state: the refresh code, onActivityResult and the date listeners write them, and validation and
 * realSubmit read them. Both picture adapters are lateinit, so onCreate must assign them before
 * refreshPersonProperties runs.
 */
package com.android.travelorange.business.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.Const
import com.android.travelorange.Linker
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.business.WebActivity
import com.android.travelorange.business.account.GuideEditLanguageActivity
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.calendar
import com.android.travelorange.fromJson
import com.android.travelorange.logd
import com.android.travelorange.loge
import com.android.travelorange.postEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.startActivityForResult
import com.android.travelorange.timeInSeconds
import com.android.travelorange.toJson
import com.android.travelorange.toast
import com.android.travelorange.utils.LeakCanaryUtils
import com.android.travelorange.view.ExpandedRecyclerView
import com.android.travelorange.view.PictureEntity
import com.android.travelorange.view.PictureEntityAdapter2
import com.android.travelorange.view.Sneaker
import com.android.travelorange.view.SpaceItemDecoration
import com.android.travelorange.view.WrappableGridLayoutManager
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle2.android.ActivityEvent
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import java.util.ArrayList
import java.util.Calendar
import java.util.regex.Pattern

class AuditActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audit_activity)

        // The same event is posted again in onDestroy, so it fires both when this screen opens and
        // when it closes.
        postEvent(Bus.AUDIT_TIP_CLOSE)

        findViewById<TextView>(R.id.vRule).setOnClickListener {
            // The share flag is passed as the string form of false because every value in this map
            // is a String.
            startActivity(WebActivity::class.java, mapOf("title" to "认证协议", "url" to Linker.ruleAudit, "share" to false.toString()))
        }

        findViewById<TextView>(R.id.vSubmit).setOnClickListener { requestSubmitAudit() }

        findViewById<LinearLayout>(R.id.layStartTime).setOnClickListener(StartTimeClickListener(this))

        findViewById<LinearLayout>(R.id.layNumber).setOnClickListener {
            // The action value "number" is sent with the request, and onActivityResult only
            // applies a result that returns the same action.
            startActivityForResult(PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT, arrayOf("title", "content", "action"),
                    arrayOf("导游证编号", findViewById<TextView>(R.id.vNumber).text.toString(), "number"))
        }

        findViewById<LinearLayout>(R.id.layLanguage).setOnClickListener {
            // The current languages are joined with Const.DOT_SEPARATOR, and the same separator
            // splits the returned "selected" extra back into a list.
            startActivityForResult(GuideEditLanguageActivity::class.java, RequestCode.LANGUAGE, arrayOf("selected"),
                    arrayOf(inputLanguageList.joinToString(Const.DOT_SEPARATOR)))
        }

        findViewById<LinearLayout>(R.id.layBirthday).setOnClickListener(BirthdayClickListener(this))

        findViewById<LinearLayout>(R.id.layCertificateTime).setOnClickListener(CertificateTimeClickListener(this))

        findViewById<ExpandedRecyclerView>(R.id.layCertificatePictures).run {
            layoutManager = WrappableGridLayoutManager(context, 4)
            addItemDecoration(SpaceItemDecoration(context).setSpace(3f))
            certificatePicturesAdapter = PictureEntityAdapter2(iwHelper(), 2)
            val adapter = AlphaInAnimationAdapter(certificatePicturesAdapter)
            setAdapter(adapter)
            // The adapter starts with an empty list so that pictureInfoList can be read even when
            // there is no user to prefill from.
            certificatePicturesAdapter.set(ArrayList())
        }

        findViewById<ExpandedRecyclerView>(R.id.layCertificatePrize).run {
            layoutManager = WrappableGridLayoutManager(context, 4)
            addItemDecoration(SpaceItemDecoration(context).setSpace(3f))
            certificatePrizeAdapter = PictureEntityAdapter2(iwHelper(), 6)
            val adapter = AlphaInAnimationAdapter(certificatePrizeAdapter)
            setAdapter(adapter)
            certificatePrizeAdapter.set(ArrayList())
        }

        // This must run after both adapters are assigned, because it calls set on them.
        refreshPersonProperties()
    }

    /**
     * Does nothing when there is no current user. A null or zero timestamp leaves the field blank
     * and does not set its Calendar, so validation later reports it as missing.
     */
    private fun refreshPersonProperties() {
        App.get().currentUser?.let {
            findViewById<EditText>(R.id.vRealName).setText(it.realName)
            findViewById<EditText>(R.id.vIdCard).setText(it.identityNum)
            if (it.birthday != null && it.birthday != 0L) {
                birthdayTime = calendar(it.birthday)
                findViewById<TextView>(R.id.vBirthday).setText(secondsDayTimeInfo(it.birthday, "yyyy-MM-dd"))
            } else {
                findViewById<TextView>(R.id.vBirthday).setText("")
            }
            if (it.tourStartTime != null && it.tourStartTime != 0L) {
                startTime = calendar(it.tourStartTime)
                findViewById<TextView>(R.id.vStartTime).setText(secondsDayTimeInfo(it.tourStartTime, "yyyy-MM-dd"))
            } else {
                findViewById<TextView>(R.id.vStartTime).setText("")
            }
            findViewById<TextView>(R.id.vNumber).setText(it.legallyNumber)
            inputLanguageList.clear()
            // The separator is used as a regex. Kotlin's split keeps trailing empty strings, so
            // dropLastWhile removes them: a stored value ending in a separator would otherwise add
            // an empty language tag.
            if (it.legallyLanguages != null) inputLanguageList.addAll(it.legallyLanguages!!.split(Const.DOT_SEPARATOR.toRegex()).dropLastWhile { it.isEmpty() })
            resetLanguageContent()
            if (it.legallyTime != null && it.legallyTime != 0L) {
                certificateTime = calendar(it.legallyTime)
                findViewById<TextView>(R.id.vCertificateTime).setText(secondsDayTimeInfo(it.legallyTime, "yyyy-MM-dd"))
            } else {
                findViewById<TextView>(R.id.vCertificateTime).setText("")
            }

            val pictureInfoSet = ArrayList<PictureEntity>()
            if (!it.legallyPhotos.isNullOrEmpty()) {
                val type = object : TypeToken<List<String>>() {}.type
                // legallyPhotos holds a JSON array of URL strings, parsed through Gson with a
                // TypeToken; each URL becomes a PictureEntity with only uri set.
                val pictureList = it.fromJson<List<String>>(it.legallyPhotos!!, type)
                for (url in pictureList) {
                    val pictureInfo = PictureEntity()
                    pictureInfo.uri = Uri.parse(url)
                    pictureInfoSet.add(pictureInfo)
                }
            }
            certificatePicturesAdapter.set(pictureInfoSet)

            val realPrizeList = ArrayList<PictureEntity>()
            // Prize pictures use the same JSON format. realSubmit sends "" when there are none,
            // and this isNullOrEmpty check skips that value.
            if (!it.other.isNullOrEmpty()) {
                val type = object : TypeToken<List<String>>() {}.type
                val prizeUrlList = it.fromJson<List<String>>(it.other!!, type)
                for (url in prizeUrlList) {
                    val pictureInfo = PictureEntity()
                    pictureInfo.uri = Uri.parse(url)
                    realPrizeList.add(pictureInfo)
                }
            }
            certificatePrizeAdapter.set(realPrizeList)
        }
    }

    //直接全部重置，简单
    fun resetLanguageContent() {
        // The tag area is hidden while no language is selected.
        findViewById<TagFlowLayout>(R.id.layLanguageContent).visibility = if (inputLanguageList.isEmpty()) View.GONE else View.VISIBLE
        // The adapter wraps the live inputLanguageList, so this method must be called after every
        // change to the list for the tags to match it.
        findViewById<TagFlowLayout>(R.id.layLanguageContent).adapter = object : TagAdapter<String>(inputLanguageList) {
            override fun getView(parent: FlowLayout, position: Int, s: String) = LayoutInflater.from(parent.context).inflate(R.layout.property_edit_item, parent, false).apply {
                findViewById<TextView>(R.id.vValue).text = s
                findViewById<View>(R.id.vDelete).setOnClickListener(ItemClickListener(this@AuditActivity, s))
            }
        }
    }

    /**
     * Written by refreshPersonProperties and by the LANGUAGE result, and read by the language
     * picker launch, by validation and by realSubmit.
     */
    val inputLanguageList = ArrayList<String>()

    /**
     * Null means the date has not been chosen yet, and submission is blocked. The value is set
     * from stored seconds or by StartTimeSelectedListener.
     */
    var startTime: Calendar? = null

    var birthdayTime: Calendar? = null

    var certificateTime: Calendar? = null

    /**
     * Created when an upload batch starts and updated to success or failure when it ends.
     */
    private var uploadSneaker: Sneaker? = null

    private lateinit var certificatePicturesAdapter: PictureEntityAdapter2

    private lateinit var certificatePrizeAdapter: PictureEntityAdapter2

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result replaces the whole list; an OK result with no "selected" extra leaves the
        // list empty.
        if (requestCode == RequestCode.LANGUAGE) {
            if (resultCode == Activity.RESULT_OK) {
                val languageList = data?.getStringExtra("selected")
                inputLanguageList.clear()
                if (languageList != null) inputLanguageList.addAll(languageList.split(Const.DOT_SEPARATOR.toRegex()).dropLastWhile { it.isEmpty() })
                resetLanguageContent()
            }
        } else if (requestCode == RequestCode.PROPERTY_EDIT) {
            if (resultCode == Activity.RESULT_OK && "number" == data?.getStringExtra("action")) {
                findViewById<TextView>(R.id.vNumber).text = data.getStringExtra("result")
            }
        }
    }

    private fun requestSubmitAudit() {
        // Checks stop at the first failure and show one toast; uploadBatch runs only when every
        // check passes. Prize pictures are optional, but at least one certificate picture with a
        // realUri is required.
        if (findViewById<EditText>(R.id.vRealName).text.isNullOrEmpty()) {
            toast("真实姓名不能为空")
        } else if (findViewById<EditText>(R.id.vIdCard).text.isNullOrEmpty()) {
            toast("身份证不能为空")
        } else if (!assertIdCard(findViewById<EditText>(R.id.vIdCard).text.toString())) {
            toast("身份证内容似乎不正确")
        } else if (birthdayTime == null) {
            toast("生日不能为空")
        } else if (startTime == null) {
            toast("带团时间不能为空")
        } else if (findViewById<TextView>(R.id.vNumber).text.isNullOrEmpty()) {
            toast("导游证编号不能为空")
        } else if (inputLanguageList.isEmpty()) {
            toast("语种不能为空")
        } else if (certificateTime == null) {
            toast("颁发时间不能为空")
        } else if (!certificatePicturesAdapter.pictureInfoList.any { it.realUri != null }) {
            toast("导游证照片至少一张")
        } else
            uploadBatch()
    }

    private fun uploadBatch() {
        uploadSneaker = Sneaker.with(this).setMessage("正在上传导游证照片").setLoading(true).create()
        // Emits the certificate pictures first, then the prize pictures, and skips any entry
        // without a localUri. The BUFFER strategy holds emitted entries until they are requested.
        Flowable.create(FlowableOnSubscribe<PictureEntity> {
            for (pictureInfo in certificatePicturesAdapter.pictureInfoList) {
                if (pictureInfo.localUri == null)
                    continue
                it.onNext(pictureInfo)
            }
            for (pictureInfo in certificatePrizeAdapter.pictureInfoList) {
                if (pictureInfo.localUri == null)
                    continue
                it.onNext(pictureInfo)
            }
            // If no picture has a localUri, the stream completes at once and realSubmit runs
            // without any upload.
            it.onComplete()
        }, BackpressureStrategy.BUFFER).flatMap { upload(it) }
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : Subscriber<PictureEntity> {
                    lateinit var subscription: Subscription
                    override fun onSubscribe(s: Subscription) {
                        logd("uploadBatch onSubscribe")
                        subscription = s
                        // The subscriber asks for one item at a time, requesting the next one only
                        // after each onNext.
                        subscription.request(1)
                    }

                    override fun onNext(t: PictureEntity) {
                        logd("uploadBatch onNext " + t)
                        subscription.request(1)
                    }

                    override fun onComplete() {
                        logd("uploadBatch onComplete")
                        uploadSneaker!!.notifyStateChanged(R.mipmap.sneaker_success, "导游证照片上传完成", -1, 0xff1f1f1f.toInt())
                        // The certificate request is sent only after the whole batch completes;
                        // onError updates the sneaker and submits nothing.
                        realSubmit()
                    }

                    override fun onError(t: Throwable) {
                        loge("uploadBatch onError " + t.message)
                        uploadSneaker!!.notifyStateChanged(R.mipmap.sneaker_failure, "图片上传失败", 0xffff6c6c.toInt(), -1)
                    }
                })
    }

    private fun upload(pictureEntity: PictureEntity): Publisher<PictureEntity> {
        return UploadPublisher(this@AuditActivity, pictureEntity)
    }

    private fun realSubmit() {
        val realName = findViewById<EditText>(R.id.vRealName).text.toString()
        val identityNum = findViewById<EditText>(R.id.vIdCard).text.toString()
        // These non-null assertions depend on requestSubmitAudit having checked all three dates
        // before the upload began.
        val birthday = timeInSeconds(birthdayTime!!)
        val tourStartTime = timeInSeconds(startTime!!)
        val legallyNumber = findViewById<TextView>(R.id.vNumber).text.toString()
        val legallyLanguages = inputLanguageList.joinToString(Const.DOT_SEPARATOR)
        val legallyTime = timeInSeconds(certificateTime!!)
        val realPictures = ArrayList<String>()
        for (pictureInfo in certificatePicturesAdapter.pictureInfoList) {
            // Only entries with a non-null uri go into the JSON array of photos.
            if (pictureInfo.uri != null) realPictures.add(pictureInfo.uri.toString())
        }
        val legallyPhotos = toJson(realPictures)
        val realPrizeList = ArrayList<String>()
        for (pictureInfo in certificatePrizeAdapter.pictureInfoList) {
            if (pictureInfo.uri != null) realPrizeList.add(pictureInfo.uri.toString())
        }
        // With no prize pictures, an empty string is sent instead of "[]", which matches how
        // refreshPersonProperties reads this field.
        val other = if (realPrizeList.isEmpty()) "" else toJson(realPrizeList)

        requestSchedulers(requester(this@AuditActivity).certificate(realName, identityNum, tourStartTime, legallyNumber,
                legallyLanguages, legallyPhotos, legallyTime, other, birthday).attach(this@AuditActivity))
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(o: EmptyEntity) {
                        // On success, the cached user's status becomes STATUS_AUDIT_ING and the
                        // user is assigned back to App. The events posted afterwards carry the
                        // change to other screens, and the last one passes MainActivity's simple
                        // name.
                        val self = App.get().currentUser!!
                        self.status = GuideInfo.STATUS_AUDIT_ING
                        App.get().currentUser = self
                        postEvent(Bus.PUSH_NEW_MESSAGE)
                        postEvent(Bus.PERSON_PROPERTIES_REFRESH)
                        postEvent(Bus.FINISH_EXCEPT, MainActivity::class.java.simpleName)
                    }
                }.ui(ReqUi().sneaker(this@AuditActivity, "认证提交中", "认证已提交")))
    }

    override fun onDestroy() {
        super.onDestroy()
        LeakCanaryUtils.clearTextLineCache()
        postEvent(Bus.AUDIT_TIP_CLOSE)
    }

    private fun assertIdCard(idCard: String): Boolean {
        // Matches the whole 18-character string: a first digit of 1-9, five more digits, a year
        // starting with 18, 19, 2 or 3, a month from 01 to 12, a day from 01 to 31, three digits,
        // then a digit or X/x. For example, a month of 13 fails, because only 01-09 and 10-12 are
        // accepted.
        val p18 = Pattern.compile("^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$")
        val m18 = p18.matcher(idCard)
        return m18.matches()
    }
}
