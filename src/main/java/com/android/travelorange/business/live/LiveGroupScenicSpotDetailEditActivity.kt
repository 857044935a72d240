/*
 * Collects one scenic-spot setting for a live tour group: a city, a scenic spot, an expected
 * explanation duration, and optional fee terms for others who join. The city, spot, price and
 * duration come back from picker or editor screens through onActivityResult, which stores them in
 * cityInfo, ss and the text views. On submit the values are checked and copied into a
 * LiveScenicSpotLiveInfo. With action "template" that object goes back to the caller as JSON. With
 * action "groupTrip" it is sent to the server for the group named in the liveGroupInfo extra.
 */
package com.android.travelorange.business.live

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.android.travelorange.Bus
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.CityInfo
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.LiveScenicSpotInfo
import com.android.travelorange.api.resp.LiveScenicSpotLiveInfo
import com.android.travelorange.api.resp.ScenicSpotInfo
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.business.search.SearchCityActivity
import com.android.travelorange.business.search.SearchCityAndScenicSpotResultAdapter
import com.android.travelorange.fromJson
import com.android.travelorange.postEvent
import com.android.travelorange.setResultAndFinish
import com.android.travelorange.startActivityForResult
import com.android.travelorange.asyncTask
import com.android.travelorange.toJson
import com.android.travelorange.toast
import com.android.travelorange.view.SheetDialog
import kotlinx.android.synthetic.main.live_group_scenic_spot_detail_edit_activity.*

//直播游准备状态编辑景区
class LiveGroupScenicSpotDetailEditActivity : BaseActivity() {
    // Comes from the optional "location" extra or from the AREA result. It must be set before a
    // scenic spot can be picked and before submit.
    var cityInfo: CityInfo? = null
    // Set only from the SEARCH_STAY_ADDRESS result. Its id is converted with toInt on submit.
    var ss: ScenicSpotInfo? = null
    // 1 means a fee based on the remaining explanation progress, and 0 means a fixed price. It is
    // sent as feeType only when isSupportOther is true.
    var payType: Int = 1
    // Mirrors the vPermission switch. It controls whether layOther is shown and whether the fee
    // fields are filled on submit.
    var isSupportOther: Boolean = false
    // The default of 80 matches the initial "80%" label set in onCreate.
    var percent: Int = 80
    // Assigned only in the groupTrip submit branch, from the intent extra.
    private lateinit var liveGroupInfo: LiveGroupInfo
    // Chooses what submit does: "template" returns the result, "groupTrip" calls the server, and
    // any other value does nothing after validation.
    private lateinit var action: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_scenic_spot_detail_edit_activity)
        action = intent.getStringExtra("action")
        // The optional location extra is CityInfo JSON that pre-fills the city.
        intent.getStringExtra("location").let {
            if (!it.isNullOrEmpty()) {
                cityInfo = fromJson(it, CityInfo::class.java)
                vLocation.text = cityInfo!!.name
            }
        }
        layLocation.setOnClickListener {
            // Sends action "location". The AREA result is applied only when its returned action
            // extra equals "location".
            startActivityForResult(SearchCityActivity::class.java, RequestCode.AREA, arrayOf("action"), arrayOf("location"))
        }

        layScenicSpot.setOnClickListener {
            // The spot picker is limited to the chosen city, so the city is passed to it as JSON.
            if (cityInfo == null) {
                toast("请先选择城市")
            } else {
                startActivityForResult(LiveGroupScenicSpotSelectByCityActivity::class.java, RequestCode.SEARCH_STAY_ADDRESS, arrayOf("cityInfo"), arrayOf(toJson(cityInfo)))
            }
        }
        // Starts on progress-based pricing so the field and label agree before any menu choice is
        // made.
        payType = 1
        vPayType.text = "按景区讲解剩余进度"
        layPayType.setOnClickListener {
            // Each menu item dismisses the sheet and then updates both payType and its label.
            SheetDialog.Builder(this)
                    .addMenu("按景区讲解剩余进度") { d, i ->
                        d.dismiss()
                        payType = 1
                        vPayType.text = "按景区讲解剩余进度"
                    }
                    .addMenu("一口价") { d, i ->
                        d.dismiss()
                        payType = 0
                        vPayType.text = "一口价"
                    }
                    .create()
                    .show()
        }
        vPricePercent.text = "80%"
        layPricePercent.setOnClickListener {
            // The percentage options run from 50 to 100. The 100% label says free joining is not
            // allowed, but the stored value is just 100.
            SheetDialog.Builder(this)
                    .addMenu("50%") { d, i ->
                        d.dismiss()
                        percent = 50
                        vPricePercent.text = "50%"
                    }.addMenu("60%") { d, i ->
                        d.dismiss()
                        percent = 60
                        vPricePercent.text = "60%"
                    }.addMenu("70%") { d, i ->
                        d.dismiss()
                        percent = 70
                        vPricePercent.text = "70%"
                    }.addMenu("80%") { d, i ->
                        d.dismiss()
                        percent = 80
                        vPricePercent.text = "80%"
                    }.addMenu("90%") { d, i ->
                        d.dismiss()
                        percent = 90
                        vPricePercent.text = "90%"
                    }.addMenu("100%(禁止免费加入)") { d, i ->
                        d.dismiss()
                        percent = 100
                        vPricePercent.text = "100%"
                    }
                    .create()
                    .show()
        }
        // isSupportOther starts false, so the fee section starts hidden.
        layOther.visibility = if (isSupportOther) View.VISIBLE else View.GONE
        vPermission.setOnClickListener {
            // The switch state is read inside the click handler, after the switch has toggled
            // itself.
            isSupportOther = vPermission.isOpened
            layOther.visibility = if (isSupportOther) View.VISIBLE else View.GONE
        }
        layPayPrice.setOnClickListener {
            // The editor receives the current text, a maximum length of 6 and a digits list of
            // 0–9. The "price" action tag sends its result to vPayPrice.
            startActivityForResult(PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT, arrayOf("title", "content", "maxLength", "action", "digits"),
                    arrayOf("散客加入费用基数(元)", "${vPayPrice.text}", "6", "price", "0123456789"))
        }
        layTime.setOnClickListener {
            // A maximum length of 3 allows up to 999 minutes, which is why submit checks again
            // against 300. The "time" tag sends the result to vTime.
            startActivityForResult(PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT, arrayOf("title", "content", "maxLength", "action", "digits"),
                    arrayOf("预计讲解时长(分钟)", "${vTime.text}", "3", "time", "0123456789"))
        }
        vSubmit.setOnClickListener {
            // Checks run in order: city, spot, duration, then the price only when others may join.
            // The first check that fails shows a toast and stops.
            if (cityInfo == null) {
                toast("请设置城市")
            } else if (ss == null) {
                toast("请设置景区")
            } else if (vTime.text.isNullOrEmpty()) {
                toast("请设置预计讲解时长")
            } else {
                if (isSupportOther && vPayPrice.text.isNullOrEmpty()) {
                    toast("请设置费用基数")
                    return@setOnClickListener
                }
                // toInt on the duration text, for example "450", gives 450, which is over 300, so
                // submit is refused.
                if (vTime.text.toString().toInt() > 300) {
                    toast("直播预计时长不能超过300分钟")
                    return@setOnClickListener
                }
                var lssi = LiveScenicSpotLiveInfo()
                lssi.showTime = vTime.text.toString().toInt()
                // Joining is encoded as 1 or 0. When joining is off, feeType, fee and percentage
                // keep the defaults of LiveScenicSpotLiveInfo.
                lssi.isAllowJoin = if (isSupportOther) 1 else 0

                if (isSupportOther) {
                    lssi.feeType = payType
                    try {
                        // Parses the price as a Float. For example, "120" becomes 120.0.
                        lssi.fee = vPayPrice.text.toString().toFloat()
                    } catch (e: Exception) {
                        lssi.toast("支付价格必须是数字！")
                        return@setOnClickListener
                    }
                    lssi.percentage = percent
                }
                // sightObj copies the spot's id, name, pictures and custom flag, plus the city
                // name, so a caller using the template result has display data without looking the
                // spot up again.
                lssi.sightId = ss!!.id.toInt()
                lssi.isCustomizeSight = ss!!.isCustomizeSight
                lssi.sightObj = LiveScenicSpotInfo()
                lssi.sightObj!!.isCustomizeSight = lssi.isCustomizeSight
                lssi.sightObj!!.sightId = lssi.sightId
                lssi.sightObj!!.sightName = ss!!.name
                lssi.sightObj!!.sightImage = ss!!.pics
                lssi.sightObj!!.cityName = cityInfo!!.name
                if (action == "template") {
                    // Template mode makes no network call. It returns the JSON under the key
                    // liveScenicSpotSetInfo and closes the screen.
                    setResultAndFinish(arrayOf("liveScenicSpotSetInfo"), arrayOf(toJson(lssi)))
                } else if (action == "groupTrip") {
                    liveGroupInfo = fromJson(intent.getStringExtra("liveGroupInfo"), LiveGroupInfo::class.java)
                    // The fee is sent as the Float's string form, so 120.0 is sent as "120.0". The
                    // city name comes from sightObj, which was filled from cityInfo just above.
                    requester(this).liveGroupScenicSpotAdd(
                            liveGroupInfo.groupId,
                            lssi.sightObj!!.cityName!!,
                            lssi.isCustomizeSight,
                            lssi.showTime,
                            lssi.sightId,
                            lssi.isAllowJoin,
                            lssi.feeType,
                            "${lssi.fee}",
                            lssi.percentage
                    ).requestSchedulers().attach(this).subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        // On success it shows a toast, posts LIVE_TRIP_REFRESH so other screens
                        // can reload, and finishes through asyncTask.
                        override fun onSuccess(o: EmptyEntity) {
                            toast("已添加")
                            postEvent(Bus.LIVE_TRIP_REFRESH)
                            asyncTask(Runnable { finish() })
                        }
                    }.ui(ReqUi().loadingDialog(this, "添加中").disable(vSubmit)))
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.AREA) {
            if (resultCode == Activity.RESULT_OK) {
                val result = data?.getStringExtra("result")
                if (!result.isNullOrEmpty()) {
                    // Parses the search result item. Only a non-empty content name replaces
                    // cityInfo, which then uses the item's cityId and that name.
                    var item = fromJson(result!!, SearchCityAndScenicSpotResultAdapter.Item::class.java)
                    var city = item!!.content!!.name
                    if (!city.isNullOrEmpty()) {
                        when (data?.getStringExtra("action")) {
                            "location" -> {
                                val info = CityInfo()
                                info.id = item.cityId
                                info.name = item.content!!.name
                                cityInfo = info
                                vLocation.text = city
                            }
                        }
                    }
                }
            }
        } else if (requestCode == RequestCode.SEARCH_STAY_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                // The spot picker returns ScenicSpotInfo JSON under "scenicSpot". An empty result
                // leaves the current spot unchanged.
                val result = data?.getStringExtra("scenicSpot")
                if (!result.isNullOrEmpty()) {
                    ss = fromJson(result!!, ScenicSpotInfo::class.java)
                    vScenicSpot.text = ss!!.name
                }
            }
        } else if (requestCode == RequestCode.PROPERTY_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                // Both edits return under one request code, so the returned action tag decides
                // which field gets the "result" string.
                when (data?.getStringExtra("action")) {
                    "price" -> {
                        var price = data.getStringExtra("result")
                        // The text is reassigned only when it differs from the returned string.
                        if (vPayPrice.text != price) {
                            vPayPrice.text = price
                        }
                    }
                    "time" -> {
                        var time = data.getStringExtra("result")
                        if (vTime.text != time) {
                            vTime.text = time
                        }
                    }
                }
            }
        }
    }
}
