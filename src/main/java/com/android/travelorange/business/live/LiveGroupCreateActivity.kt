/*
 * Collects the settings for a new live narration group and submits them to the server. City and
 * scenic spot come back from SearchCityActivity and LiveGroupScenicSpotSelectByCityActivity
 * through onActivityResult. Fee base and duration come back from PropertyEditActivity, while live
 * type, fee type, percentage and the join switch are set in place by click handlers and sheet
 * dialogs. Each change of type, city or scenic spot re-runs setGroupName, so groupName follows the
 * latest choices. The submit handler checks the fields in a fixed order, packs them into a
 * LiveScenicSpotLiveInfo and calls liveCreateGroup; on success it posts a refresh event, opens the
 * completion screen and finishes.
 */
package com.android.travelorange.business.live

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.CityInfo
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.LiveScenicSpotInfo
import com.android.travelorange.api.resp.LiveScenicSpotLiveInfo
import com.android.travelorange.api.resp.ScenicSpotInfo
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.business.search.SearchCityActivity
import com.android.travelorange.business.search.SearchCityAndScenicSpotResultAdapter
import com.android.travelorange.view.SheetDialog
import com.android.travelorange.currUser
import com.android.travelorange.fromJson
import com.android.travelorange.loge
import com.android.travelorange.postEvent
import com.android.travelorange.startActivity
import com.android.travelorange.startActivityForResult
import com.android.travelorange.toJson
import com.android.travelorange.toast
import kotlinx.android.synthetic.main.live_group_create_activity.*

class LiveGroupCreateActivity : BaseActivity() {

    // Only setGroupName assigns this, and submit dereferences it with !!, so it must have been
    // built by a type click or a city or spot result before submitting.
    private var groupName: String? = null
    // 1 means the single row is selected and 0 the group row; it is sent as a string to
    // liveCreateGroup and picks the naming scheme in setGroupName.
    var liveType: Int = 1
    // Scenic spot parsed from the picker result; submit requires it and takes sightId,
    // isCustomizeSight, name and pics from it.
    private var ss: ScenicSpotInfo? = null
    // 1 for the first menu entry and 0 for the fixed-price entry; copied into feeType only while
    // isSupportOther is true.
    var payType = 1
    // Always one of 50, 60, 70, 80, 90 or 100 from the sheet; the default 80 matches the initial
    // label.
    var percent = 80
    // Mirrors the vPermission switch; it decides whether layOther is shown, whether the fee base
    // is required and whether the fee fields are filled in.
    var isSupportOther = true
    // Set only by an AREA result carrying action "location"; it gates both the scenic spot picker
    // and submit.
    private var cityInfo: CityInfo? = null
    private var liveGroupInfo: LiveGroupInfo? = null
    // Sent to liveCreateGroup with !!; it starts as an empty string rather than null, so
    // setGroupName's group branch takes its city form even before a city is chosen.
    var locationCity: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_create_activity)
        loge("")

        // Selecting a row swaps the two check icons and rebuilds the group name for the new type.
        this.laySingleLive.setOnClickListener {
            liveType = 1

            this.iv_single_selected.setImageResource(R.mipmap.sheet_item_selected)
            this.iv_group_selected.setImageResource(R.mipmap.sheet_item_normal)
            setGroupName(liveType)
        }

        this.layGroupLive.setOnClickListener {
            liveType = 0

            this.iv_single_selected.setImageResource(R.mipmap.sheet_item_normal)
            this.iv_group_selected.setImageResource(R.mipmap.sheet_item_selected)

            setGroupName(liveType)
        }

        this.layLocation.setOnClickListener {
            // Passes action "location"; onActivityResult accepts only city results that echo this
            // action back.
            startActivityForResult(SearchCityActivity::class.java, RequestCode.AREA, arrayOf("action"), arrayOf("location"))
        }

        this.layScenicSpot.setOnClickListener {
            // Scenic spots are listed per city, so the picker needs the chosen cityInfo as JSON
            // and is not opened without it.
            if (cityInfo == null) {
                toast("请先选择城市")
            } else {
                startActivityForResult(
                    LiveGroupScenicSpotSelectByCityActivity::class.java,
                    RequestCode.SEARCH_STAY_ADDRESS,
                    arrayOf("cityInfo"),
                    arrayOf(toJson(cityInfo))
                )
            }
        }

        // 收费设置
        payType = 1
        // Initial label matches payType 1 above; each menu entry sets the field and the label
        // together so they stay in step.
        this.vPayType.setText("按景区讲解剩余进度")
        this.layPayType.setOnClickListener {
            SheetDialog.Builder(this).addMenu("按景区讲解剩余进度", DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                payType = 1
                this.vPayType.setText("按景区讲解剩余进度")
            }).addMenu("一口价", DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                payType = 0
                this.vPayType.setText("一口价")
            }).create().show()
        }
        // 收费比例
        this.vPricePercent.setText("80%")
        // Each entry sets percent and the label to the same number, e.g. picking 70% gives percent
        // = 70, later sent as "70".
        this.layPricePercent.setOnClickListener {
            SheetDialog.Builder(this)
                .addMenu("50%", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    percent = 50
                    this.vPricePercent.setText("50%")
                })
                .addMenu("60%", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    percent = 60
                    this.vPricePercent.setText("60%")
                })
                .addMenu("70%", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    percent = 70
                    this.vPricePercent.setText("70%")
                })
                .addMenu("80%", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    percent = 80
                    this.vPricePercent.setText("80%")
                })
                .addMenu("90%", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    percent = 90
                    this.vPricePercent.setText("90%")
                })
                .addMenu("100%(禁止免费加入)", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    percent = 100
                    this.vPricePercent.setText("100%")
                })
                .create().show()
        }
        // 收费设置
        this.layOther.visibility = if (isSupportOther) View.VISIBLE else View.GONE
        // Reads isOpened after the click has toggled the switch; hiding layOther hides the fee
        // settings with it.
        this.vPermission.setOnClickListener {
            isSupportOther = this.vPermission.isOpened
            this.layOther.visibility = if (isSupportOther) View.VISIBLE else View.GONE
        }

        // 支付金额
        layPayPrice.setOnClickListener {
            // Opens the shared editor with the current text, at most 6 characters of digits and
            // dots; action "price" routes the result back to vPayPrice.
            startActivityForResult(
                PropertyEditActivity::class.java,
                RequestCode.PROPERTY_EDIT,
                arrayOf("title", "content", "maxLength", "action", "inputType", "digits"),
                arrayOf(
                    "散客加入费用基数(元)",
                    this.vPayPrice.text.toString() + "",
                    "6",
                    "price",
                    "8192",
                    "0123456789."
                )
            )
        }

        // 直播时长
        layTime.setOnClickListener {
            // Same editor for the duration: at most 3 digits with no dot, routed back to vTime by
            // action "time".
            startActivityForResult(
                PropertyEditActivity::class.java,
                RequestCode.PROPERTY_EDIT,
                arrayOf("title", "content", "maxLength", "action", "digits"),
                arrayOf(
                    "预计讲解时长(分钟)",
                    this.vTime.text.toString() + "",
                    "3",
                    "time",
                    "0123456789"
                )
            )
        }

        // 提交
        this.vSubmit.setOnClickListener {
            // Checks stop at the first failure: city, scenic spot, duration, fee base (only when
            // others may join), then the duration cap, e.g. "301" is rejected and "300" passes.
            if (cityInfo == null) {
                toast("请设置城市")
            } else if (ss == null) {
                toast("请设置景区")
            } else if (this.vTime.text.isNullOrEmpty()) {
                toast("请设置预计讲解时长")
            } else if (isSupportOther && this.vPayPrice.text.isNullOrEmpty()) {
                toast("请设置费用基数")
            } else if (this.vTime.text.toString().toInt() > 300) {
                toast("直播预计时长不能超过300分钟")
            } else {
                var lssi = LiveScenicSpotLiveInfo()
                // The cap check above has already parsed this text as an Int.
                lssi.showTime = Integer.parseInt(this.vTime.text.toString())
                lssi.isAllowJoin = if (isSupportOther) 1 else 0
                // When joining is off, feeType, fee and percentage keep whatever the new object
                // holds and are still sent as strings.
                if (isSupportOther) {
                    lssi.feeType = payType
                    // A fee that does not parse aborts the click without sending, e.g. "12.5"
                    // becomes 12.5f while "1.2.3" shows a toast and returns.
                    try {
                        lssi.fee = this.vPayPrice.text.toString().toFloat()
                    } catch (ex: Exception) {
                        toast("支付价格必须是数字！")
                        return@setOnClickListener
                    }
                    lssi.percentage = percent
                }
                // The spot id is narrowed with toInt; isCustomizeSight is copied so the request
                // and sightObj agree.
                lssi.sightId = ss!!.id.toInt()
                lssi.isCustomizeSight = ss!!.isCustomizeSight

                // Mirrors the chosen spot, adding the city name from cityInfo.
                lssi.sightObj = LiveScenicSpotInfo().apply {
                    this.isCustomizeSight = lssi.isCustomizeSight
                    this.sightId = lssi.sightId
                    this.sightName = ss!!.name
                    this.sightImage = ss!!.pics
                    this.cityName = cityInfo!!.name
                }

                // Every value is turned into a string; the argument order must match
                // liveCreateGroup's parameter list.
                requester().liveCreateGroup(
                        liveType.toString(),
                        groupName!!,
                        locationCity!!,
                        lssi.isCustomizeSight.toString() + "",
                        lssi.showTime.toString() + "",
                        lssi.sightId.toString() + "",
                        lssi.isAllowJoin.toString() + "",
                        lssi.feeType.toString() + "",
                        lssi.fee.toString() + "",
                        lssi.percentage.toString() + ""
                ).requestSchedulers()
                    .attach(this@LiveGroupCreateActivity)
                    .subscribe(object : SimpleObserver<LiveGroupInfo, LiveGroupInfo>() {
                        override fun onSuccess(o: LiveGroupInfo) {
                            // Posts LIVE_GROUP_REFRESH before leaving so listeners reload, hands
                            // the response's groupObj on as JSON, then finishes so this form
                            // leaves the back stack.
                            postEvent(Bus.LIVE_GROUP_REFRESH)
                            this@LiveGroupCreateActivity.startActivity(
                                LiveGroupCreateCompleteActivity::class.java,
                                mapOf("liveGroupInfo" to toJson(o.groupObj))
                            )
                            finish()
                        }
                    }.ui(ReqUi().loadingDialog(this@LiveGroupCreateActivity, "团中创建")))
            }
        }
    }

    // Dispatches on request code; each branch ignores non-OK results and empty extras, leaving
    // earlier choices in place.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.AREA) {
            if (resultCode == Activity.RESULT_OK) {
                var result = data?.getStringExtra("result")
                if (!result.isNullOrEmpty()) {
                    // The result is a JSON search item; the city name comes from item.content and
                    // the id from item.cityId.
                    val item = fromJson(result!!, SearchCityAndScenicSpotResultAdapter.Item::class.java)
                    val city = item.content!!.name
                    // An empty name or a different action leaves cityInfo, the label and
                    // locationCity unchanged.
                    if (!city.isNullOrEmpty() && data?.getStringExtra("action") == "location") {
                        cityInfo = CityInfo().also {
                            it.id = item.cityId
                            it.name = item.content!!.name
                        }
                        this.vLocation.setText(city)
                        locationCity = city
                        setGroupName(liveType)
                    }
                }
            }
        } else if (requestCode == RequestCode.SEARCH_STAY_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                var result = data?.getStringExtra("scenicSpot")
                if (!result.isNullOrEmpty()) {
                    // A new spot replaces the earlier one, its name is shown and the group name is
                    // rebuilt; the city is not rechecked.
                    ss = fromJson(result!!, ScenicSpotInfo::class.java)
                    this.vScenicSpot.apply {
                        this.setText(ss!!.name)
                    }
                    setGroupName(liveType)
                }
            }
        } else if (requestCode == RequestCode.PROPERTY_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                val action = data?.getStringExtra("action")
                // Price and time share PROPERTY_EDIT, so the action extra tells which field the
                // result belongs to.
                if ("price" == action) {
                    val payPrice = data!!.getStringExtra("result")
                    if (this.vPayPrice.text != payPrice) {
                        this.vPayPrice.setText(payPrice)
                    }
                } else if ("time" == action) {
                    val time = data!!.getStringExtra("result")
                    if (this.vTime.text != time) {
                        this.vTime.setText(time)
                    }
                }
            }
        }
    }

    // Rebuilds groupName from the current user's display name: type 1 with a spot named "A" gives
    // displayName + "的A讲解团", type 0 with locationCity "B" gives displayName + "的B讲解团", and without
    // a spot or city only displayName + "的讲解团"; any other liveType leaves groupName as it was.
    fun setGroupName(liveType: Int) {
        if (liveType == 0) {
            if (locationCity != null) {
                groupName = currUser().displayName() + "的" + locationCity + "讲解团"
            } else {
                groupName = currUser().displayName() + "的讲解团"
            }
        } else if (liveType == 1) {
            if (ss != null) {
                groupName = "" + currUser().displayName() + "的" + ss!!.name + "讲解团"
            } else {
                groupName = currUser().displayName() + "的讲解团"
            }
        }
        // Logs the name at error level under tag "groupName" on every call.
        Log.e("groupName", groupName)
    }

}
