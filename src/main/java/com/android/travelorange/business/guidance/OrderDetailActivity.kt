/*
 * Shows one travel order, looked up by the order number in the launching intent, and lets the user
 * dial the visitor, open a private chat or send a reminder. requestOrderInfo loads the order,
 * stores it in travelOrderInfo, lets refreshData fill the header, status and evaluation views,
 * then picks a per-day adapter by orderType: "1" binds TravelAdapter to the demand's travel list,
 * "2" binds TravelAdapter1 to the appointment product's list. Both day adapters and several
 * helpers read the shared travelOrderInfo field, so it has to be set before they bind. The
 * operator history goes to DemandAdaper in a second list, and pull-to-refresh and the
 * SELECT_ORDER_LIST_NOTICE bus event rerun the same request.
 */
package com.android.travelorange.business.guidance

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.OperatorInfo
import com.android.travelorange.api.resp.ProductEveryDayInfo
import com.android.travelorange.api.resp.TravelInfo
import com.android.travelorange.api.resp.TravelOrderInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.business.live.ScoreView4
import com.android.travelorange.business.message.chat.ConversationActivity
import com.android.travelorange.calendar
import com.android.travelorange.compatGetColor
import com.android.travelorange.convertDpToPx
import com.android.travelorange.convertToTimeInfo
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.toDecimal
import com.android.travelorange.toast
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.ExpandedRecyclerView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import io.rong.imlib.model.Conversation

class OrderDetailActivity : BaseActivity() {
    /**
     * Layout manager for the per-day list. Returning false from canScrollVertically stops this
     * RecyclerView from handling vertical scrolling itself.
     */
    private val virtualLayoutManager: VirtualLayoutManager = object : VirtualLayoutManager(this, VirtualLayoutManager.VERTICAL, false) {
        override fun canScrollVertically(): Boolean {
            return false
        }
    }
    /**
     * Same non-scrolling vertical manager, used by the operator history list (rvDemandList)
     * instead of the day list.
     */
    private val virtualLayoutManager1: VirtualLayoutManager = object : VirtualLayoutManager(this, VirtualLayoutManager.VERTICAL, false) {
        override fun canScrollVertically(): Boolean {
            return false
        }
    }
    /**
     * Holds the day adapter. It is cleared on every successful load before a new TravelAdapter or
     * TravelAdapter1 is added, so reloads replace rows instead of stacking them.
     */
    private val delegateAdapter = DelegateAdapter(virtualLayoutManager)
    /**
     * Holds only DemandAdaper, which is added once in onCreate and refilled on each load.
     */
    private val delegateAdapter1 = DelegateAdapter(virtualLayoutManager1)
    /**
     * The orderObj of the last successful response, not the response wrapper. It stays null until
     * the first load succeeds, and the phone and chat listeners and every adapter dereference it
     * with !!, so they expect a loaded order.
     */
    var travelOrderInfo: TravelOrderInfo? = null
    /**
     * Read from the "orderNo" intent extra and sent with toString(), so a missing extra is sent as
     * the text "null".
     */
    private var orderNo: String? = null
    /**
     * Created again on each load of a type "1" order. Per load, only one of travelAdapter and
     * travelAdapter1 is created and added to delegateAdapter.
     */
    private var travelAdapter: TravelAdapter?=null
    private var travelAdapter1: TravelAdapter1? =null
    private var demandAdaper: DemandAdaper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_detail_layout)
        // Every request in this screen uses this value, so the launching intent has to carry the
        // "orderNo" extra.
        orderNo = intent.getStringExtra("orderNo")
        // The remind button and the evaluation block start hidden. refreshData shows exactly one
        // of them, based on isEvaluation, once an order with a demandObj has loaded.
        findViewById<LinearLayout>(R.id.tvAction).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layEvaluation1).visibility = View.GONE
        // The title menu is hidden and given an empty listener, so it does nothing even if it is
        // shown elsewhere.
        layTitle?.vMenu?.visibility = View.GONE
        layTitle?.vMenu?.setOnClickListener { }
        findViewById<SwipeRefreshLayout>(R.id.layRefresh).setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark,
                R.color.colorPrimaryDark, R.color.colorPrimaryDark)
        // A pull re-requests the order. The spinner is cleared by the request's doOnTerminate, so
        // it stops on failure as well as on success.
        findViewById<SwipeRefreshLayout>(R.id.layRefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                requestOrderInfo()
            }
        })
        (findViewById<View>(R.id.rvDemandList) as ExpandedRecyclerView).layoutManager = virtualLayoutManager1
        (findViewById<View>(R.id.rvDemandList) as ExpandedRecyclerView).adapter = delegateAdapter1
        // Created once per activity. Later loads only call set on it, so its layout helper and
        // list stay the same instance.
        demandAdaper = DemandAdaper()
        delegateAdapter1.addAdapter(demandAdaper!!)
        delegateAdapter1.notifyDataSetChanged()
        findViewById<LinearLayout>(R.id.llSureBase).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Fixed number for the llSureBase row. ACTION_DIAL only opens the dialler with the
                // number filled in; it does not place the call.
                val telephoneNumber = "000-00000000"
                val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telephoneNumber"))
                // NEW_TASK is set on both dial intents before they are started from this activity.
                dialIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(dialIntent)
            }

        })
        findViewById<ImageView>(R.id.tvPhone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The visitor's platformId is used as the phone number. It is the same value
                // setGuideInfo shows in tvGuideInfo.
                val telephoneNumber = travelOrderInfo!!.visitorObj!!.platformId
                val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telephoneNumber"))
                dialIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(dialIntent)
            }

        })
        findViewById<ImageView>(R.id.tvWeixin).apply {
            setOnClickListener {
                // The chat opens only when the order has a visitor. targetId is the userId turned
                // into a string, and the title is realName, or nickName when realName is null or
                // empty (a null nickName throws on !!).
                if (this@OrderDetailActivity.travelOrderInfo!!.visitorObj != null) {
                    // Prefer the visitor's real name as the chat title, otherwise fall back to the nickname
                    if (!this@OrderDetailActivity.travelOrderInfo!!.visitorObj!!.realName.isNullOrEmpty()) {
                        this.startActivity(ConversationActivity::class.java, mapOf(Pair("targetId",""+this@OrderDetailActivity.travelOrderInfo!!.visitorObj!!.userId), Pair("conversationType", Conversation.ConversationType.PRIVATE.name), Pair("conversationTitle", this@OrderDetailActivity.travelOrderInfo!!.visitorObj!!.realName!!)))
                    } else {
                        this.startActivity(ConversationActivity::class.java, mapOf(Pair("targetId",""+this@OrderDetailActivity.travelOrderInfo!!.visitorObj!!.userId), Pair("conversationType", Conversation.ConversationType.PRIVATE.name), Pair("conversationTitle", this@OrderDetailActivity.travelOrderInfo!!.visitorObj!!.nickName!!)))

                    }

                }
            }
        }
        // The action row sends the reminder request for this order. It is visible only while the
        // loaded order has no evaluation.
        findViewById<LinearLayout>(R.id.tvAction).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                requestWaringEva()
            }

        })
        // First load. Until it succeeds, travelOrderInfo is null and no day adapter is attached to
        // rvEveryDayList.
        requestOrderInfo()
    }

    /**
     * Any SELECT_ORDER_LIST_NOTICE on the bus reloads this order, so changes made elsewhere show
     * up here; other events only get the base handling.
     */
    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        when (event.act) {
            Bus.SELECT_ORDER_LIST_NOTICE -> {
                requestOrderInfo()
            }
        }
    }

    /**
     * Labels of the current evaluation. resetTag rebuilds it on each load, and the TagAdapter is
     * built over this same list.
     */
    val tagList = mutableListOf<String>()
    /**
     * Sends a reminder for orderNo. On success it shows a short toast; ReqUi().toast() lets
     * failures be shown as a toast too, and the response body is ignored.
     */
    private fun requestWaringEva() {
        requester(this@OrderDetailActivity).waringEva(orderNo.toString()).requestSchedulers()
                .attach(this).subscribe(object : SimpleObserver<Any, Any>() {
            override fun onSuccess(o: Any) {
                toast("提醒成功")
            }
        }.ui(ReqUi().toast()))
    }

    /**
     * Loads the order, then redraws the whole screen from it. Each success clears the day adapter,
     * refills the text views, rebuilds the day rows for the order type and replaces the operator
     * history. The order of steps matters: the field is set first because resetTag and every
     * adapter read the field, not the response.
     */
    private fun requestOrderInfo() {

        // doOnTerminate runs on both completion and error, so the refresh spinner is turned off
        // whatever the result.
        requester(this@OrderDetailActivity).getOrderInfo(orderNo.toString()).requestSchedulers()
                .doOnTerminate { findViewById<SwipeRefreshLayout>(R.id.layRefresh).isRefreshing = false }
                .attach(this).subscribe(object : SimpleObserver<TravelOrderInfo, TravelOrderInfo>() {
            override fun onSuccess(o: TravelOrderInfo) {
                // Must come before refreshData, because resetTag and the adapters read this field
                // rather than the local response.
                travelOrderInfo = o.orderObj
                // Removes the previous day adapter. Without this, each refresh would append
                // another full set of day rows under the old ones.
                delegateAdapter.clear()
                // Throws if the response has no orderObj.
                refreshData(o.orderObj!!)
                // Type "1" (demand) orders: the day count goes into tvGuideDays through
                // refreshDays, so the llDays row is hidden.
                if (o.orderObj!!.orderType == "1") {
                    findViewById<LinearLayout>(R.id.llDays).visibility = View.GONE
                    // Runs before the adapter is built and also reads
                    // travelOrderInfo.demandObj.carObj, which is set by now.
                    refreshDays(o.orderObj!!.demandObj!!.travelList)
                    (findViewById<View>(R.id.rvEveryDayList) as ExpandedRecyclerView).layoutManager = virtualLayoutManager
                    (findViewById<View>(R.id.rvEveryDayList) as ExpandedRecyclerView).adapter = delegateAdapter
                    travelAdapter = TravelAdapter()
                    delegateAdapter.addAdapter(travelAdapter!!)
                    delegateAdapter.notifyDataSetChanged()
                    // Filled after addAdapter, so notifyDataSetChanged inside set reaches an
                    // adapter that is already attached.
                    travelAdapter!!.set(o.orderObj!!.demandObj!!.travelList)
                } else if (o.orderObj!!.orderType == "2") {
                    // Type "2" (appointment) orders show llDays, whose tvDays was already filled
                    // by refreshData from productObj.days.
                    findViewById<LinearLayout>(R.id.llDays).visibility = View.VISIBLE
                    (findViewById<View>(R.id.rvEveryDayList) as ExpandedRecyclerView).layoutManager = virtualLayoutManager
                    (findViewById<View>(R.id.rvEveryDayList) as ExpandedRecyclerView).adapter = delegateAdapter
                    travelAdapter1 = TravelAdapter1()
                    delegateAdapter.addAdapter(travelAdapter1!!)
                    delegateAdapter.notifyDataSetChanged()
                    // The rows come from the appointment's product travel list, not from
                    // demandObj.
                    travelAdapter1!!.set(o.orderObj!!.appointmentObj!!.productObj.travelList)
                }
                // Replaces the whole history list. DemandAdaper highlights the last entry, so its
                // position depends on this list's order.
                demandAdaper!!.set(o.orderObj!!.operatorList)
                findViewById<SwipeRefreshLayout>(R.id.layRefresh).isRefreshing = false
            }
        }.ui(ReqUi().toast()))
    }

    /**
     * Fills the order header from the given order. It shows the number of people, language, days
     * and remark per order type, then the visitor card, and, only when a demandObj exists, the
     * status text and the evaluation or remind section.
     */
    private fun refreshData(travelOrderInfo: TravelOrderInfo) {
        findViewById<TextView>(R.id.tvOrderNo).text = "订单编号:" + travelOrderInfo.orderNo
        // totalPrice must be non-null. It is shown as a float rounded by toDecimal(2), with no
        // currency suffix.
        findViewById<TextView>(R.id.tvShouldPayPrice).text = travelOrderInfo.totalPrice!!.toFloat().toDecimal(2).toString()
        findViewById<TextView>(R.id.tvDemandStartDate).text = travelOrderInfo.startTime.convertToTimeInfo("yyyy-MM-dd").toString()
        // The start date includes the year and the end date only month and day, so the two read as
        // one range.
        findViewById<TextView>(R.id.tvDemandEndDate).text = travelOrderInfo.endTime.convertToTimeInfo("MM-dd").toString()
        if (!travelOrderInfo.cityName.isNullOrEmpty()) {
            // The trailing "市" is removed and a full-width comma is put in front. For example,
            // "杭州市" becomes "，杭州". A null or empty city clears the view.
            findViewById<TextView>(R.id.tvDemandCity).text = "，" + travelOrderInfo.cityName!!.replace("市", "")
        } else {
            findViewById<TextView>(R.id.tvDemandCity).text = ""
        }
        // Type "1": the people count, language and remark come from demandObj. The guide-object
        // and forced-car rows are shown only for this type.
        if (travelOrderInfo.orderType == "1") {
            findViewById<TextView>(R.id.tvNumber).text = "" + travelOrderInfo.demandObj!!.number + "人"
            findViewById<TextView>(R.id.tvDemandLanguage).text = "" + travelOrderInfo.demandObj!!.languageName
            if (!travelOrderInfo.demandObj!!.remark.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvOtherDemand).text = travelOrderInfo.demandObj!!.remark
            } else {
                findViewById<TextView>(R.id.tvOtherDemand).text = "暂无其他需求"
            }
            findViewById<LinearLayout>(R.id.layGuideObject).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layIsForceCar).visibility = View.VISIBLE
        } else if (travelOrderInfo.orderType == "2") {
            findViewById<LinearLayout>(R.id.layGuideObject).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layIsForceCar).visibility = View.GONE
            val str = StringBuffer()
            for ((index, info) in travelOrderInfo.appointmentObj!!.appointmentPrice.withIndex()) {
                if (info.number != 0) {
                    if (index != travelOrderInfo.appointmentObj!!.appointmentPrice.size - 1) {
                        str.append(info.number)
                        str.append("${info.priceName},")
                    } else {
                        str.append(info.number)
                        str.append("${info.priceName}")
                    }
                }
            }
            // A trailing comma appears when the last price entry had number 0, so it is cut off
            // here. If every entry is 0 the buffer is empty and indexing length-1 throws.
            if (str.toString()[str.length - 1] == ',') {
                findViewById<TextView>(R.id.tvNumber).text = "" + str.toString().subSequence(0, str.toString().length - 1)
            } else {
                findViewById<TextView>(R.id.tvNumber).text = "" + str.toString()
            }
            // productObj.days is shown with the "天" suffix into tvDays, which is visible only for
            // type "2".
            findViewById<TextView>(R.id.tvDays).text = "" + travelOrderInfo.appointmentObj!!.productObj.days + "天"
            if (!travelOrderInfo.appointmentObj!!.remark.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvOtherDemand).text = travelOrderInfo.appointmentObj!!.remark
            } else {
                findViewById<TextView>(R.id.tvOtherDemand).text = "暂无其他需求"
            }
        }
        // Runs for both order types and needs a non-null visitorObj.
        setGuideInfo(travelOrderInfo)

        // Current time in epoch seconds. startTime and endTime are compared against it, so they
        // are treated as seconds here too.
        var nowTime = calendar().timeInMillis / 1000
        // The status and evaluation block runs only when demandObj is non-null. Otherwise
        // tvGuideStatus keeps its layout text and tvAction stays hidden.
        travelOrderInfo.demandObj?.let {
            // The first matching branch wins. Statuses 1 and 2 show the same text and colour. For
            // statuses 3 and 9 the time decides: with start 1000, end 2000 and now 1500 the text
            // is in-service; with now 500 it is paid; with now 2500 neither time branch matches,
            // so isCheck is checked next.
            if (travelOrderInfo.status == 1) {
                findViewById<TextView>(R.id.tvGuideStatus).text = "已接派单，等待游客支付"
                findViewById<TextView>(R.id.tvGuideStatus).setTextColor(compatGetColor(R.color.q_red))
            } else if (travelOrderInfo.status == 2) {
                findViewById<TextView>(R.id.tvGuideStatus).text = "已接派单，等待游客支付"
                findViewById<TextView>(R.id.tvGuideStatus).setTextColor(compatGetColor(R.color.q_red))
            } else if ((travelOrderInfo.status == 3 || travelOrderInfo.status == 9)
                    && nowTime > travelOrderInfo.startTime!! && nowTime < travelOrderInfo.endTime!!) {
                findViewById<TextView>(R.id.tvGuideStatus).text = "导服中"
                findViewById<TextView>(R.id.tvGuideStatus).setTextColor(compatGetColor(R.color.q_red))
            } else if ((travelOrderInfo.status == 3 || travelOrderInfo.status == 9)
                    && nowTime < travelOrderInfo.startTime!!) {
                findViewById<TextView>(R.id.tvGuideStatus).text = "已接派单，游客已支付"
                findViewById<TextView>(R.id.tvGuideStatus).setTextColor(compatGetColor(R.color.q_red))
            } else if (travelOrderInfo.status == 0) {
                findViewById<TextView>(R.id.tvGuideStatus).text = "游客已取消订单"
                findViewById<TextView>(R.id.tvGuideStatus).setTextColor(compatGetColor(R.color.hint))
            } else if ((travelOrderInfo.status == 3 || travelOrderInfo.status == 9) && travelOrderInfo.isCheck == "0") {
                findViewById<TextView>(R.id.tvGuideStatus).text = "未结算"
                findViewById<TextView>(R.id.tvGuideStatus).setTextColor(compatGetColor(R.color.hint))
            } else if (travelOrderInfo.demandStaus == "4" && travelOrderInfo.isCheck == "1") {
                findViewById<TextView>(R.id.tvGuideStatus).text = "已结算"
                findViewById<TextView>(R.id.tvGuideStatus).setTextColor(compatGetColor(R.color.hint))
            } else if (travelOrderInfo.status == 5) {
                findViewById<TextView>(R.id.tvGuideStatus).text = "游客申请退款"
                findViewById<TextView>(R.id.tvGuideStatus).setTextColor(compatGetColor(R.color.orange))
            } else if (travelOrderInfo.status == 8) {
                findViewById<TextView>(R.id.tvGuideStatus).text = "游客已退款"
                findViewById<TextView>(R.id.tvGuideStatus).setTextColor(compatGetColor(R.color.orange))
            } else if (travelOrderInfo.status == 7) {
                findViewById<TextView>(R.id.tvGuideStatus).text = "游客已退款"
                findViewById<TextView>(R.id.tvGuideStatus).setTextColor(compatGetColor(R.color.orange))
            } else if (travelOrderInfo.status == 10) {
                findViewById<TextView>(R.id.tvGuideStatus).text = "已过期"
                findViewById<TextView>(R.id.tvGuideStatus).setTextColor(compatGetColor(R.color.orange))
            }
            // isEvaluation "1" hides the remind button and shows the evaluation. If evaInfo is
            // null the block is shown with its old content.
            if (travelOrderInfo.isEvaluation == "1") {
                findViewById<LinearLayout>(R.id.tvAction).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layEvaluation1).visibility = View.VISIBLE
                travelOrderInfo.evaInfo?.let { evaInfo ->
                    findViewById<TextView>(R.id.tvEvaContent).text = evaInfo.evaContent
                    // Five scores are shown: ability, service, and three car scores from
                    // carEvaInfo. Each must be non-null because of !!.
                    findViewById<ScoreView4>(R.id.layJudgeScore1).set(evaInfo.abilityScore!!.toFloat())
                    findViewById<ScoreView4>(R.id.layJudgeScore2).set(evaInfo.serverScore!!.toFloat())
                    findViewById<ScoreView4>(R.id.layJudgeScore3).set(evaInfo.carEvaInfo!!.vehicleEnvironment!!.toFloat())
                    findViewById<ScoreView4>(R.id.layJudgeScore4).set(evaInfo.carEvaInfo!!.security!!.toFloat())
                    findViewById<ScoreView4>(R.id.layJudgeScore5).set(evaInfo.carEvaInfo!!.route!!.toFloat())
                    // Reads the field's evaInfo, which is the same object as evaInfo here because
                    // the field was set before refreshData.
                    resetTag()
                    findViewById<TextView>(R.id.tvEvaTime).text =
                            secondsDayTimeInfo(evaInfo.evaTime, "yyyy-MM-dd HH:mm")
                }
            } else {
                // Without an evaluation the remind button is shown. The evaluation block is not
                // hidden again here; it keeps the state set in onCreate or by an earlier load.
                findViewById<LinearLayout>(R.id.tvAction).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Fills the person card from the order's visitor. It loads a circular avatar with a default
     * image, shows realName or else nickName, and shows platformId.
     */
    fun setGuideInfo(travelOrderInfo: TravelOrderInfo) {
        travelOrderInfo.visitorObj!!.let {
            val icon = it.icon
            icon.asImageInto(findViewById<ImageView>(R.id.ivGuideIcon), GlideOptions.Circle, R.mipmap.default_avatar_183_test)
            if (!it.realName.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvGuideName).text = it.realName
            } else {
                findViewById<TextView>(R.id.tvGuideName).text = it.nickName
            }
            findViewById<TextView>(R.id.tvGuideInfo).text = it.platformId
            // Gender 0 and 1 pick an icon. Other values leave whatever image the view already had.
            when (it.gender) {
                0 -> {
                    findViewById<ImageView>(R.id.ivGuideGende).setImageResource(R.mipmap.gender_female)
                }
                1 -> {
                    findViewById<ImageView>(R.id.ivGuideGende).setImageResource(R.mipmap.gender_male)
                }
                else -> {
                }
            }
        }

    }

    /**
     * Rebuilds tagList from the current evaluation's labels, skipping null or empty ones, then
     * sets a new TagAdapter so the flow layout redraws. evaInfo and evaLabel must be non-null.
     */
    private fun resetTag() {
        tagList.clear()
        travelOrderInfo!!.evaInfo!!.evaLabel!!.forEach {
            if (!it.label.isNullOrEmpty()) {
                tagList.add(it.label!!)
            }
        }
        findViewById<TagFlowLayout>(R.id.layTag).adapter = object : TagAdapter<String>(tagList) {
            // These pixel sizes are converted once per adapter and reused for every tag view.
            val padding = convertDpToPx(this@OrderDetailActivity, 3f)
            val minWidth = convertDpToPx(this@OrderDetailActivity, 50f)
            val minHeight = convertDpToPx(this@OrderDetailActivity, 15f)
            override fun getView(parent: FlowLayout, position: Int, s: String): View? {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.flow_layout_tag_content, null)
                // -2 is WRAP_CONTENT for both width and height, so each tag sizes to its text,
                // with at least the minimum width and height below.
                view.layoutParams = FrameLayout.LayoutParams(-2, -2)
                val vText = view.findViewById<TextView>(R.id.vText)
                vText.textSize = 12f
                vText.text = s
                vText.setPadding(padding, 0, padding, 0)
                vText.minWidth = minWidth
                vText.minHeight = minHeight
                vText.gravity = Gravity.CENTER
                // 0xff09aabc does not fit in an Int, so it is a Long literal; toInt() keeps its 32
                // bits as an opaque ARGB colour.
                vText.setTextColor(0xff09aabc.toInt())
                vText.setBackgroundResource(R.drawable.b_blue_09aabc_stroke_2_round_shape)
                return view
            }
        }
    }

    /**
     * Counts the type "1" order's days by travelType. Types 1 and 2 are half days and types 3 to 6
     * are full days; types 2, 4 and 5 also count as car days. Other types are not counted. For
     * example, types [1,2,3,4] give ",2日全天+2日半天", with 1 full and 1 half car day.
     */
    private fun refreshDays(travelList: ArrayList<TravelInfo>) {
        var fullAllNum = 0
        var fullCarNum = 0
        var halfAllNum = 0
        var halfCarNum = 0
        travelList.forEach {
            when (it.travelType) {
                1 -> {
                    halfAllNum++
                }
                2 -> {
                    halfAllNum++
                    halfCarNum++
                }
                3 -> {
                    fullAllNum++
                }
                4 -> {
                    fullAllNum++
                    fullCarNum++
                }
                5 -> {
                    fullAllNum++
                    fullCarNum++
                }
                6 -> {
                    fullAllNum++
                }
            }
        }
        if (fullAllNum != 0 && halfAllNum != 0) {
            findViewById<TextView>(R.id.tvGuideDays).text = "," + fullAllNum.toString() + "日全天+" + halfAllNum.toString() + "日半天"
        } else if (fullAllNum == 0 && halfAllNum != 0) {
            findViewById<TextView>(R.id.tvGuideDays).text = "," + halfAllNum.toString() + "日半天"
        } else if (fullAllNum != 0 && halfAllNum == 0) {
            findViewById<TextView>(R.id.tvGuideDays).text = "," + fullAllNum.toString() + "日全天"
        } else {
            findViewById<TextView>(R.id.tvGuideDays).text = ",1日全天"
        }

        // The car line is shown only when a carObj exists and at least one car day was counted;
        // otherwise it shows the not-included text.
        if (travelOrderInfo!!.demandObj!!.carObj != null) {
            if (fullCarNum != 0 && halfCarNum != 0) {
                findViewById<TextView>(R.id.tvCarModel).text = travelOrderInfo!!.demandObj!!.carObj!!.name +
                        "," + fullCarNum.toString() + "日全天" + halfCarNum.toString() + "日半天"
            } else if (fullCarNum != 0 && halfCarNum == 0) {
                findViewById<TextView>(R.id.tvCarModel).text = travelOrderInfo!!.demandObj!!.carObj!!.name +
                        "," + fullCarNum.toString() + "日全天"
            } else if (fullCarNum == 0 && halfCarNum != 0) {
                findViewById<TextView>(R.id.tvCarModel).text = travelOrderInfo!!.demandObj!!.carObj!!.name +
                        "," + halfCarNum.toString() + "日半天"
            } else {
                findViewById<TextView>(R.id.tvCarModel).text = "未包含(需承担包括导游在内的交通费用)"
            }
        } else {
            findViewById<TextView>(R.id.tvCarModel).text = "未包含(需承担包括导游在内的交通费用)"
        }
    }

    /**
     * Day rows for type "2" orders, built from the appointment product. When the appointment
     * operator is "1" or "2", one extra row after the days shows the premium as an added or
     * reduced fee.
     */
    inner class TravelAdapter1 : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val layoutHelper: LayoutHelper = LinearLayoutHelper()
        var datalist: ArrayList<ProductEveryDayInfo> = ArrayList()
        fun set(data: ArrayList<ProductEveryDayInfo>) {
            datalist.clear()
            datalist.addAll(data)
            notifyDataSetChanged()
        }
        /**
         * Appends without clearing; onCreate and requestOrderInfo only use set.
         */
        fun add(data: ArrayList<ProductEveryDayInfo>) {
            datalist.addAll(data)
            notifyItemRangeInserted(datalist.size - 1, data.size)
        }
        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }
        /**
         * The row count is the day count plus one for the fee row when the operator of the order
         * type's object is "1" or "2". For example, 3 days with operator "2" gives 4 rows.
         */
        override fun getItemCount(): Int {
            var size = 0
            if (travelOrderInfo!!.orderType == "1") {
                if (travelOrderInfo != null && travelOrderInfo!!.demandObj!!.operator == "1") {
                    size = datalist.size + 1
                } else if (travelOrderInfo != null && travelOrderInfo!!.demandObj!!.operator == "2") {
                    size = datalist.size + 1
                } else {
                    size = datalist.size
                }
            }else if (travelOrderInfo!!.orderType == "2"){
                if (travelOrderInfo != null && travelOrderInfo!!.appointmentObj!!.operator == "1") {
                    size = datalist.size + 1
                } else if (travelOrderInfo != null && travelOrderInfo!!.appointmentObj!!.operator == "2") {
                    size = datalist.size + 1
                } else {
                    size = datalist.size
                }
            } else {
                size = datalist.size
            }

            return size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.everyday_travel_item_layout, parent, false))
        }

        /**
         * Position datalist.size is the fee row and uses refresh1; all other positions map to
         * days. With an operator other than "0", "1" or "2" nothing is bound, and the recycled
         * holder keeps its old text.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (travelOrderInfo!!.orderType == "1") {
                if (travelOrderInfo != null && travelOrderInfo!!.demandObj!!.operator == "0") {
                    ((holder as ViewHolder).refresh(datalist[position], position))
                } else if (travelOrderInfo != null && travelOrderInfo!!.demandObj!!.operator == "1") {
                    if (position == datalist.size) {
                        (holder as ViewHolder).refresh1(position)
                    } else {
                        (holder as ViewHolder).refresh(datalist[position], position)
                    }
                } else if (travelOrderInfo != null && travelOrderInfo!!.demandObj!!.operator == "2") {
                    if (position == datalist.size) {
                        (holder as ViewHolder).refresh1(position)
                    } else {
                        (holder as ViewHolder).refresh(datalist[position], position)
                    }
                }
            }else if(travelOrderInfo!!.orderType == "2"){
                if (travelOrderInfo != null && travelOrderInfo!!.appointmentObj!!.operator == "0") {
                    ((holder as ViewHolder).refresh(datalist[position], position))
                } else if (travelOrderInfo != null && travelOrderInfo!!.appointmentObj!!.operator == "1") {
                    if (position == datalist.size) {
                        (holder as ViewHolder).refresh1(position)
                    } else {
                        (holder as ViewHolder).refresh(datalist[position], position)
                    }
                } else if (travelOrderInfo != null && travelOrderInfo!!.appointmentObj!!.operator == "2") {
                    if (position == datalist.size) {
                        (holder as ViewHolder).refresh1(position)
                    } else {
                        (holder as ViewHolder).refresh(datalist[position], position)
                    }
                }
            }

        }
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvTravelDate: TextView = itemView.findViewById(R.id.tvTravelDate)
            private val tvTravelDesc: TextView = itemView.findViewById(R.id.tvTravelDesc)
            private val tvDayPrice: TextView = itemView.findViewById(R.id.tvDayPrice)
            private val tvTravelText: TextView = itemView.findViewById(R.id.tvTravelText)

            var pos = -1
            var productEveryDayInfo: ProductEveryDayInfo? = null
            /**
             * The date is derived from the order's startTime plus whole days in seconds. For
             * example, position 2 uses startTime + 172800 and is labelled the third day ("第3天").
             * tvDayPrice and tvTravelText are not set here.
             */
            fun refresh(travel: ProductEveryDayInfo, position: Int) {
                productEveryDayInfo = travel
                pos = position
                var startTime=travelOrderInfo!!.startTime
                var posTime = startTime!! + position *86400
                tvTravelDate.text = posTime.convertToTimeInfo("MM-dd") + " 第" + (position + 1) + "天"
                // travelType is a string here. "1"/"2" are half-day city trips and "3"/"4"
                // full-day ones, both with the trailing "市" removed. "5"/"6" show travel to the
                // city, "7" needs no guide, and any other value shows the city name.
                when (travel.travelType){
                    "1","2"->{
                        tvTravelDesc.text = travel.cityName!!.replace("市","")+"市内半日游"
                    }
                    "3","4"->{
                        tvTravelDesc.text = travel.cityName!!.replace("市","")+"市内一日游"
                    }
                    "5","6"->{
                        tvTravelDesc.text = "前往"+travel.cityName
                    }
                    "7"->{
                        tvTravelDesc.text = "无需导服，自己转转"
                    }
                    else->{
                        tvTravelDesc.text = "" + travel.cityName
                    }
                }
            }

            /**
             * Fee row. The description and the amount come from the object that matches orderType.
             * tvTravelText is cleared because the holder may have shown a day before.
             */
            fun refresh1(position: Int) {
                pos = position
                tvTravelDate.text = "其他费用"
                if (travelOrderInfo!!.orderType == "1") {
                    if (travelOrderInfo!!.demandObj!!.operator == "1") {
                        tvTravelDesc.text = "增加费用"
                    } else if (travelOrderInfo!!.demandObj!!.operator == "2") {
                        tvTravelDesc.text = "减少费用"
                    }
                    // The premium must be non-null and is shown rounded by toDecimal(2), followed
                    // by "元".
                    tvDayPrice.text = "" + travelOrderInfo!!.demandObj!!.premium!!.toFloat().toDecimal(2) + "元"
                }else if(travelOrderInfo!!.orderType == "2"){
                    if (travelOrderInfo!!.appointmentObj!!.operator == "1") {
                        tvTravelDesc.text = "增加费用"
                    } else if (travelOrderInfo!!.appointmentObj!!.operator == "2") {
                        tvTravelDesc.text = "减少费用"
                    }
                    tvDayPrice.text = "" + travelOrderInfo!!.appointmentObj!!.premium!!.toFloat().toDecimal(2) + "元"
                }
                tvTravelText.text = ""
            }
        }
    }

    /**
     * Day rows for type "1" orders from demandObj's travel list. Each row uses its own travelTime
     * and totalMoney, plus an optional fee row after the days when demandObj.operator is "1" or
     * "2".
     */
    inner class TravelAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val layoutHelper: LayoutHelper = LinearLayoutHelper()
        var datalist: ArrayList<TravelInfo> = ArrayList()
        fun set(data: ArrayList<TravelInfo>) {
            datalist.clear()
            datalist.addAll(data)
            notifyDataSetChanged()
        }
        fun add(data: ArrayList<TravelInfo>) {
            datalist.addAll(data)
            notifyItemRangeInserted(datalist.size - 1, data.size)
        }
        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }
        /**
         * Same rule as TravelAdapter1 but only for demandObj: the days plus one row when operator
         * is "1" or "2".
         */
        override fun getItemCount(): Int {
            var size = 0
            if (travelOrderInfo != null && travelOrderInfo!!.demandObj!!.operator == "1") {
                size = datalist.size + 1
            } else if (travelOrderInfo != null && travelOrderInfo!!.demandObj!!.operator == "2") {
                size = datalist.size + 1
            } else {
                size = datalist.size
            }
            return size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.everyday_travel_item_layout, parent, false))
        }

        /**
         * Position datalist.size is the fee row. Operator "0" binds days only, and other operator
         * values bind nothing.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (travelOrderInfo != null && travelOrderInfo!!.demandObj!!.operator == "0") {
                ((holder as ViewHolder).refresh(datalist[position], position))
            } else if (travelOrderInfo != null && travelOrderInfo!!.demandObj!!.operator == "1") {
                if (position == datalist.size) {
                    (holder as ViewHolder).refresh1(position)
                } else {
                    (holder as ViewHolder).refresh(datalist[position], position)
                }
            } else if (travelOrderInfo != null && travelOrderInfo!!.demandObj!!.operator == "2") {
                if (position == datalist.size) {
                    (holder as ViewHolder).refresh1(position)
                } else {
                    (holder as ViewHolder).refresh(datalist[position], position)
                }
            }
        }
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvTravelDate: TextView = itemView.findViewById(R.id.tvTravelDate)
            private val tvTravelDesc: TextView = itemView.findViewById(R.id.tvTravelDesc)
            private val tvDayPrice: TextView = itemView.findViewById(R.id.tvDayPrice)
            private val tvTravelText: TextView = itemView.findViewById(R.id.tvTravelText)

            var pos = -1
            var travelInfo: TravelInfo? = null
            /**
             * Unlike TravelAdapter1, the date comes from the row's own travelTime and the price
             * from its totalMoney, which must be non-null. travelType is an Int here.
             */
            fun refresh(travel: TravelInfo, position: Int) {
                travelInfo = travel
                pos = position
                tvTravelDate.text = travel.travelTime.convertToTimeInfo("MM-dd") + " 第" + (position + 1) + "天"
                tvTravelDesc.text = "" + travel.travelTypeInfo.name
                tvDayPrice.text = "" + travel.totalMoney!!.toFloat().toDecimal(2) + "元"
                // Types 5 and 6 add the chartered-car trip text with the city. Every other type
                // clears the view so recycled holders lose old text.
                when(travel.travelType){
                    5,6 -> tvTravelText.text = "包车前往"+travel.cityName
                    else-> tvTravelText.text = ""
                }

            }

            /**
             * Fee row taken from demandObj only. An operator other than "1" or "2" leaves
             * tvTravelDesc as it was.
             */
            fun refresh1(position: Int) {
                pos = position
                tvTravelDate.text = "其他费用"
                if (travelOrderInfo!!.demandObj!!.operator == "1") {
                    tvTravelDesc.text = "增加费用"
                } else if (travelOrderInfo!!.demandObj!!.operator == "2") {
                    tvTravelDesc.text = "减少费用"
                }
                tvDayPrice.text = "" + travelOrderInfo!!.demandObj!!.premium!!.toFloat().toDecimal(2) + "元"
                tvTravelText.text = ""
            }
        }
    }

    /**
     * Operator history rows, one per OperatorInfo. Each shows its creation time and content, and
     * the last entry is highlighted.
     */
    class DemandAdaper : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val layoutHelper: LayoutHelper = LinearLayoutHelper()
        var datalist: ArrayList<OperatorInfo> = ArrayList()
        fun set(data: ArrayList<OperatorInfo>) {
            datalist.clear()
            datalist.addAll(data)
            notifyDataSetChanged()
        }

        /**
         * Appends without clearing; this screen only uses set.
         */
        fun add(data: ArrayList<OperatorInfo>) {
            datalist.addAll(data)
            notifyItemRangeInserted(datalist.size - 1, data.size)
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun getItemCount(): Int {
            return datalist.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.demand_list_item_layout2, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(datalist[position], position)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvDemandDesc: TextView = itemView.findViewById(R.id.tvDemandDesc)
            private val tvDemandTime: TextView = itemView.findViewById(R.id.tvDemandTime)
            private val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)

            var pos = -1
            var operatorInfo: OperatorInfo? = null
            /**
             * The row at the list's last position gets the orange icon and colours, and all others
             * get the gray ones. Both branches set every colour because holders are recycled. For
             * example, with 3 entries only position 2 is highlighted.
             */
            fun refresh(operator: OperatorInfo, position: Int) {
                operatorInfo = operator
                pos = position
                // createTime is formatted with date and minutes. The "" prefix turns a null result
                // into the text "null" instead of failing.
                tvDemandTime.text = "" + operator.createTime.convertToTimeInfo("yyyy-MM-dd HH:mm")
                tvDemandDesc.text = "" + operator.content
                if (pos == datalist.size - 1) {
                    ivIcon.setImageResource(R.mipmap.right_orange_icon)
                    tvDemandDesc.setTextColor(compatGetColor(R.color.orange))
                    tvDemandTime.setTextColor(compatGetColor(R.color.normal))
                } else {
                    ivIcon.setImageResource(R.mipmap.bottom_gray_icon)
                    tvDemandDesc.setTextColor(compatGetColor(R.color.content))
                    tvDemandTime.setTextColor(compatGetColor(R.color.hint))
                }
            }
        }
    }

}
