/*
 * Runs a screen that creates a new guided-explanation session, or edits an existing one when an
 * order_id extra is present. In edit mode it first fetches the stored activity, fills every field
 * from it, and then loads the meeting places. Otherwise it loads the places straight away. The
 * date comes back from ExplainScheduleChooseActivity, and duration, group size and fee come back
 * from PropertyEditActivity, all through onActivityResult; the time comes from a TimePickerDialog.
 * The chosen place index lives in currentIdx. Saving validates the shared date, time and field
 * values, then calls addActivity or modActivity, posts a bus event, and finishes after the user
 * dismisses a confirmation dialog.
 */
package com.android.travelorange.business.explain

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.android.travelorange.Bus
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.calendar
import com.android.travelorange.hideSoftKeyboard
import com.android.travelorange.info
import com.android.travelorange.logd
import com.android.travelorange.loge
import com.android.travelorange.postEvent
import com.android.travelorange.setDrawableRight
import com.android.travelorange.startActivityForResult
import com.android.travelorange.toDecimal
import com.android.travelorange.toast
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.Activity
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.Place
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.view.AlertDialog2
import com.android.travelorange.view.picker.TimePickerDialog
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import kotlinx.android.synthetic.main.activity_explain_add_schedule.*

import java.util.Calendar

class ExplainAddScheduleActivity : BaseActivity() {

    private var productId: String? = null
    private var sightId: String? = null
    private var isCustomizeSight: String? = null
    private var cityName: String? = null
    private var sightName: String? = null
    private var orderId: String? = null

    /**
     * Month follows the zero-based Calendar convention, as produced by the chooser and by
     * setActivityData, and is shown with one added.
     */
    private var year: String? = null
    private var month: String? = null
    private var day: String? = null
    /**
     * Hour and minute hold the 24-hour clock fields as strings. They stay null until the picker or
     * setActivityData sets both together, and addActivity parses them back to ints.
     */
    var hour: String? = null
    var minute: String? = null

    /**
     * Holds the place names in the same order as placeList, so a tag position in the flow layout
     * doubles as an index into placeList.
     */
    val menuList = ArrayList<String>()
    var placeList = ArrayList<Place>()
    // Index of the selected meeting place in placeList, -1 when none is selected
    var currentIdx = -1
    /**
     * Place id taken from an existing activity so it can be preselected. The default 0 means there
     * is nothing to match.
     */
    private var placeId: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explain_add_schedule)

        productId = intent.getStringExtra("product_id")
        sightId = intent.getStringExtra("sightId")
        isCustomizeSight = intent.getStringExtra("isCustomizeSight")
        cityName = intent.getStringExtra("cityName")
        sightName = intent.getStringExtra("sightName")
        orderId = intent.getStringExtra("order_id")

        explain_add_sight.text = "[" + cityName + "]" + sightName

        // Returning false means the touch is not consumed, so the scroll view still scrolls after
        // the keyboard is hidden.
        layScroll.setOnTouchListener { _, _ ->
            hideSoftKeyboard()
            false
        }

        add_schedule_save.setOnClickListener {
            addActivity()
        }

        // In edit mode setActivityData loads the places itself after setting placeId, so
        // getPlaceList_2 is only called directly here for a new session.
        if (!orderId.isNullOrEmpty()) {
            requester().getActivity(orderId!!)
                    .requestSchedulers()
                    .attach(this)
                    .subscribe(object : SimpleObserver<Activity, Activity>() {
                        override fun onSuccess(res: Activity) {
                            setActivityData(res.activityObj)
                        }
                    }.ui(ReqUi().loadingDialog(this, "正在获取数据....")))
        } else {
            getPlaceList_2()
        }

        explain_add_date_con.setOnClickListener {
            startActivityForResult(this, ExplainScheduleChooseActivity::class.java,
                    RequestCode.EXPLAIN_SCHEDULE_CHOOSE, arrayOf("product_id"), arrayOf(productId.toString()))
        }

        explain_add_time_con.setOnClickListener {
            // The first pick opens with no default. Later picks seed the dialog with the
            // previously stored hour and minute so the wheel starts there.
            if (hour == null && minute == null) {
                TimePickerDialog.Builder(this)
                        .setOnTimeSelectedListener { c: Calendar ->
                            explain_add_time_text.text = c.info("HH:mm")
                            hour = c.get(Calendar.HOUR_OF_DAY).toString()
                            minute = c.get(Calendar.MINUTE).toString()
                        }.create().show()
            } else {
                val calendar = calendar()
                calendar[Calendar.HOUR_OF_DAY] = hour!!.toInt()
                calendar[Calendar.MINUTE] = minute!!.toInt()
                TimePickerDialog.Builder(this)
                        .setDefaultValue(calendar)
                        .setOnTimeSelectedListener { c: Calendar ->
                            explain_add_time_text.text = c.info("HH:mm")
                            hour = c.get(Calendar.HOUR_OF_DAY).toString()
                            minute = c.get(Calendar.MINUTE).toString()
                        }.create().show()
            }
        }

        explain_add_time_along.setOnClickListener {
            val content = explain_add_time_along.text.toString()
            // The key and value arrays are paired by position. The "action" value tags the request
            // so onActivityResult can tell duration, number and money results apart, since all
            // three share RequestCode.PROPERTY_EDIT.
            startActivityForResult(this, PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action", "digits"),
                    arrayOf("设置讲解时长", content, "10", "along", "0123456789"))
        }

        explain_add_number.setOnClickListener {
            val content = explain_add_number.text.toString()
            startActivityForResult(this, PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action", "digits"),
                    arrayOf("设置成单人数", content, "10", "number", "0123456789"))
        }

        explain_add_money.setOnClickListener {
            val content = explain_add_money.text.toString()
            startActivityForResult(this, PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action", "digits"),
                    arrayOf("设置每人收费", content, "10", "money", "0123456789."))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RequestCode.EXPLAIN_SCHEDULE_CHOOSE -> {
                if (resultCode == RESULT_OK) {
                    // The chooser returns year, month and day as strings, and all three overwrite
                    // the fields together.
                    val year = data?.getStringExtra("year")
                    val month = data?.getStringExtra("month")
                    val day = data?.getStringExtra("day")
                    this.year = year
                    this.month = month
                    this.day = day

                    // The zero-based month is shown plus one. For example, a month of "4" displays
                    // as 5月.
                    explain_add_date_text.text = "$year" + "年" + "${month!!.toInt() + 1}" + "月" + "$day" + "日"
                }
            }
            RequestCode.PROPERTY_EDIT -> {
                if (resultCode == RESULT_OK) {
                    // Action must be present in the result, or the !! throws. Prefix matching
                    // routes it to the duration, number or money branch.
                    val action = data?.getStringExtra("action")!!
                    if (action.startsWith("along")) {
                        val result = data.getStringExtra("result")
                        if (result.isNullOrEmpty()) {
                            // An empty result only shows a toast, and the previous text in the
                            // field is left unchanged.
                            toast("请填写讲解时长"); return
                        }
                        explain_add_time_along.text = result
                        // The guide price is the minutes divided by 3, formatted with
                        // toDecimal(2). For example, a result of "45" gives 15 and the note reads
                        // 每45分钟讲解指导价格 followed by the formatted 15 and 元.
                        add_schedule_unit_price_note.text = "每" + result + "分钟讲解指导价格" + (result!!.toFloat() / 3).toDecimal(2) + "元"
                    } else if (action.startsWith("number")) {
                        val result = data.getStringExtra("result")
                        if (result.isNullOrEmpty()) {
                            toast("请填写成单人数"); return
                        }
                        explain_add_number.text = result
                    } else if (action.startsWith("money")) {
                        val result = data.getStringExtra("result")
                        if (result.isNullOrEmpty()) {
                            toast("请填写收费金额"); return
                        }
                        explain_add_money.text = result
                    }
                }
            }
        }
    }

    private fun getPlaceList_2() {
        // Requests the place list for this product and hands it to setMeetingList on success.
        requester().getPlaceList(0, 0, "" + productId)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<Place, Place>() {
                    override fun onSuccess(res: Place) {
                        setMeetingList(res.placeList)
                    }
                })
    }

    /**
     * Clears and refills both lists so repeated loads never duplicate entries. While iterating it
     * looks for the place whose id equals a non-zero placeId and records that position in
     * currentIdx. If nothing matches, currentIdx keeps its earlier value.
     */
    fun setMeetingList(placeList: List<Place>) {
        menuList.clear()
        this.placeList.clear()
        this.placeList.addAll(placeList)
        var index = 0
        placeList.forEach { it: Place ->
            if (placeId == null || placeId != 0) {
                if (it.id == placeId) {
                    currentIdx = index
                }
            }
            menuList.add(it.placeName!!)
            index++
        }
        loge("菜单个数" + menuList.size.toString())

        // Rebuilds the tag adapter so the new names and the preselected index are drawn.
        resetAdapter(laySheet)
    }

    /**
     * Single selection works by rebuilding the whole adapter after each click. Every item is
     * redrawn, and only the one at currentIdx gets the selected drawable, which clears the mark
     * from the item chosen before.
     */
    internal fun resetAdapter(laySheet: TagFlowLayout) {
        laySheet.adapter = object : TagAdapter<String>(menuList) {
            override fun getView(parent: FlowLayout, position: Int, o: String): View {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.sheet_dialog2_flow_item, parent, false)
                val vValue = itemView.findViewById<TextView>(R.id.vValue)

                vValue.text = o

                if (position == currentIdx) {
                    vValue.setDrawableRight(R.mipmap.sheet_item_selected)
                } else {
                    vValue.setDrawableRight(R.mipmap.sheet_item_normal)
                }

                vValue.setOnClickListener {
                    currentIdx = position
                    resetAdapter(laySheet)
                }

                return itemView
            }
        }
    }

    /**
     * Fills the screen from a fetched activity. StartTime is turned into a Calendar by the
     * calendar helper, and its fields are stored in the same string form the chooser and picker
     * use, with month kept zero-based.
     */
    private fun setActivityData(activity: Activity?) {
        explain_add_time_along.text = activity?.showTime?.toString()
        explain_add_number.text = activity?.number?.toString()
        explain_add_money.text = activity?.money

        val calendar = calendar(activity?.startTime)
        year = calendar[Calendar.YEAR].toString()
        month = calendar[Calendar.MONTH].toString()
        day = calendar[Calendar.DAY_OF_MONTH].toString()
        hour = calendar[Calendar.HOUR_OF_DAY].toString()
        minute = calendar[Calendar.MINUTE].toString()
        explain_add_date_text.text = "$year" + "年" + "${month!!.toInt() + 1}" + "月" + "$day" + "日"
        explain_add_time_text.text = calendar.info("HH:mm")

        // PlaceId must be assigned before the place list loads, because setMeetingList uses it to
        // preselect the matching place.
        placeId = activity?.placeId
        getPlaceList_2()
    }

    private fun addActivity() {
        // The chooser and setActivityData always set year, month and day together, and the picker
        // sets hour and minute together, so each group is checked as one unit.
        if (year.isNullOrEmpty() && month.isNullOrEmpty() && day.isNullOrEmpty()) {
            toast("请选择场次日期！")
            return
        }

        if (hour.isNullOrEmpty() && minute.isNullOrEmpty()) {
            toast("请选择讲解时间！")
            return
        }

        // Month is passed straight into Calendar because it is already zero-based.
        val c = Calendar.getInstance()
        c.set(Calendar.YEAR, year!!.toInt())
        c.set(Calendar.MONTH, month!!.toInt())
        c.set(Calendar.DAY_OF_MONTH, day!!.toInt())
        c.set(Calendar.HOUR_OF_DAY, hour!!.toInt())
        c.set(Calendar.MINUTE, minute!!.toInt())
        // Start time is sent in seconds
        val startTime = c.timeInMillis.div(1000L)

        // The three numeric fields are read back from their text views, which onActivityResult or
        // setActivityData filled.
        val showTime = explain_add_time_along.text.toString()
        if (showTime.isEmpty()) {
            toast("请输入预计讲解时长！")
            return
        }

        val number = explain_add_number.text.toString()
        if (number.isEmpty()) {
            toast("请输入成单人数！")
            return
        }

        val money = explain_add_money.text.toString()
        if (money.isEmpty()) {
            toast("请输入每人收费"); return
        }

        // A place must be tapped or preselected, because currentIdx stays -1 until setMeetingList
        // or a tag click sets it.
        if (currentIdx == -1) {
            toast("请选择集合地"); return
        }

        // CurrentIdx indexes placeList directly, since menuList was built in the same order.
        val placeId = placeList[currentIdx].id.toString()
        // With no order id this creates a session, which needs productId, sightId and
        // isCustomizeSight from the intent; a null value throws at the !! assertion. Editing sends
        // only the order id and the editable values.
        if (orderId.isNullOrEmpty()) {
            requester().addActivity(productId!!, startTime.toString(), showTime, number, money, placeId, sightId!!, isCustomizeSight!!)
                    .requestSchedulers()
                    .attach(this)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        override fun onSuccess(res: EmptyEntity) {
                            logd("apply success")
                            // The bus event lets other screens that listen for it reload their
                            // schedule lists after the create succeeds.
                            postEvent(Bus.EXPLAIN_SCHEDULE_REFRESH)
                            AlertDialog2.Builder(this@ExplainAddScheduleActivity)
                                    .setTitle("提示")
                                    .setMessage("添加预约场次成功！")
                                    .setPositiveButton("知道了") { dialog, _ ->
                                        dialog.dismiss()
                                        // The screen closes only when the user acknowledges the
                                        // dialog, not as soon as the request succeeds.
                                        finish()
                                    }
                                    .create().show()

                        }
                    }.ui(ReqUi().loadingDialog(this, "正在添加预约场次")))
        } else {
            requester().modActivity(orderId!!, startTime.toString(), showTime, number, money, placeId)
                    .requestSchedulers()
                    .attach(this)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        override fun onSuccess(res: EmptyEntity) {
                            logd("apply success")
                            // Edits post a different event from creations, so listeners can tell a
                            // modification from a new session.
                            postEvent(Bus.EXPLAIN_SCHEDULE_MOD)
                            AlertDialog2.Builder(this@ExplainAddScheduleActivity)
                                    .setTitle("提示")
                                    .setMessage("修改预约场次成功！")
                                    .setPositiveButton("知道了") { dialog, _ ->
                                        dialog.dismiss()
                                        finish()
                                    }
                                    .create().show()
                        }
                    }.ui(ReqUi().loadingDialog(this, "正在修改预约场次")))
        }
    }
}
