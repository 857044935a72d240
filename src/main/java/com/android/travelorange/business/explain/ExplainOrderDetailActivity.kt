/*
 * Shows one explanation booking session, loaded by order id, and lets the user modify, cancel,
 * share or confirm it, or start a live room for it. getActivity fetches the session and stores it
 * through setInfo. It then updates the bottom bar with resetBottomUI and replaces the adapter's
 * list of other sessions. The header row and every click handler read that shared activity field,
 * so it must be set before anything is rebound. For a waiting session (status 1), the header
 * binding starts a countdown that reloads the session when it reaches zero. Tapping a row swaps
 * orderId and reloads, and pull-to-refresh and a bus event reload too.
 */
package com.android.travelorange.business.explain

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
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
import com.android.travelorange.api.resp.Activity
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.QuickGroup
import com.android.travelorange.asyncInterval
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.isActivityAlive
import com.android.travelorange.logd
import com.android.travelorange.postEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.toast
import com.android.travelorange.business.live.LiveGroupActivity
import com.android.travelorange.utils.ShareHelper
import com.android.travelorange.utils.TimeUtils
import com.android.travelorange.view.AlertDialog
import com.android.travelorange.view.AlertDialog2
import com.android.travelorange.view.ShareDialog
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_explain_order_detail.*

class ExplainOrderDetailActivity : BaseActivity() {
    // Intent extras are read once in onCreate. orderId also changes later, when a row in the list
    // is tapped; the other three keep the values passed in.
    private var productId: String? = null
    private var orderId: String? = null
    private var sightName: String? = null
    private var cityName: String? = null

    // The last loaded session, assigned only by setInfo. It is null until the first successful
    // load, so handlers either check it or interpolate it, which turns a null into the text
    // "null".
    private var activity: Activity? = null

    // Added after activityAdapter in onCreate, so its rows come below the header and the session
    // rows.
    private val loadMoreAdapter = LoadMoreAdapter()
    // Holds one header row for the current session, followed by one row per other session from the
    // last load.
    private val activityAdapter = ActivityAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explain_order_detail)

        productId = intent.getStringExtra("product_id")
        orderId = intent.getStringExtra("order_id")
        sightName = intent.getStringExtra("sight_name")
        cityName = intent.getStringExtra("city_name")
        // The first load starts before the adapter is attached. getActivity dereferences orderId
        // with !!, so the "order_id" extra must be present.
        getActivity()
        initialAdapter(vRecycler, listOf(activityAdapter, loadMoreAdapter))
        // Pull-to-refresh reloads whatever orderId currently holds, which may be a session picked
        // from the list.
        layRefresh.initialPullEvent(Runnable {
            getActivity()
        }, vRecycler)

        explain_order_detail_mod.setOnClickListener {
            // Modifying is allowed only for a waiting session (status 1) that nobody has joined
            // yet. An unloaded session reads as status 0 and falls through to the toast.
            if (!orderId.isNullOrEmpty()
                    && (activity?.status ?: 0) == 1
                    && activity?.achievePerson == 0) {
                // String templates turn null into the text "null". For example, a null
                // isCustomizeSight is sent as "null" rather than being left out.
                val isCustomizeSight = activity?.isCustomizeSight
                startActivity(ExplainAddScheduleActivity::class.java, mapOf(
                        "product_id" to "$productId",
                        "sightId" to "${activity?.sightId}",
                        "isCustomizeSight" to "$isCustomizeSight",
                        "cityName" to "$cityName",
                        "sightName" to "$sightName",
                        "order_id" to "$orderId"))
            } else {
                // Shown for every refused case, including a session that is not loaded or whose
                // status is not 1.
                toast("当前有人报名，不可修改订单")
            }
        }
        explain_order_detail_cancel.setOnClickListener {
            // Passes the current orderId, so after a row was tapped this cancels that row's
            // session.
            startActivity(ExplainCancelOrderActivity::class.java, mapOf("order_id" to "$orderId", "sight_name" to "$sightName"))
        }
        explain_order_detail_share.setOnClickListener {
            // Until the first load succeeds, tapping share does nothing.
            if (activity != null) {
                ShareDialog.Builder(this@ExplainOrderDetailActivity)
                    .setCallback(object : ShareDialog.Callback {
                        override fun onClick(dialog: Dialog, platform: String?) {
                            // The dialog is closed and the share is reported to the server before
                            // any platform handling. The report is sent whichever platform key
                            // comes back.
                            dialog.dismiss()
                            requestShare()
                            // Built from the guide's real name, the sight name, the formatted
                            // start time and the joined/total count. For example, achievePerson 3
                            // and number 10 give "3 / 10".
                            val shareTitle = StringBuilder()
                                .append("我正在预约 ")
                                .append(activity!!.guideObj.realName)
                                .append(" 在 ")
                                .append(activity!!.sightObj.sightName)
                                .append(' ')
                                .append(activity!!.startTime.secondsDayTimeInfo())
                                .append(" 场的讲解，当前")
                                .append(activity!!.achievePerson)
                                .append(" / ")
                                .append(activity!!.number)
                                .append("人拼单，和我一起来拼单吧！")
                                .toString()
                            // The link ends with the session id. The same link and title go to all
                            // three platforms.
                            val shareUrl = StringBuilder()
                                    .append("https://share.tour-share.example/share-explain/index.html?#!/session/")
                                    .append(activity!!.id)
                                    .toString()
                            // Platforms other than these three only send the share report. A
                            // missing productObj.videoThumb is sent as an empty image url.
                            when (platform) {
                                "wechat" -> {
                                    // All three branches build the same short description from the
                                    // sight name and pass the same title and image.
                                    ShareHelper.wechat(this@ExplainOrderDetailActivity, shareUrl, StringBuilder()
                                        .append("一起来约").append(activity!!.sightObj.sightName).append("讲解").toString()
                                        ,shareTitle,
                                        activity!!.productObj.videoThumb ?: "")
                                }
                                "wechat_circle" -> {
                                    ShareHelper.wechatCircle(this@ExplainOrderDetailActivity, shareUrl, StringBuilder()
                                        .append("一起来约").append(activity!!.sightObj.sightName).append("讲解").toString()
                                        ,shareTitle,
                                        activity!!.productObj.videoThumb ?: "")
                                }
                                "qq" -> {
                                    // Only this branch passes a result listener. The two "wechat"
                                    // branches get no callback here.
                                    ShareHelper.qq(this@ExplainOrderDetailActivity, shareUrl, StringBuilder()
                                        .append("一起来约").append(activity!!.sightObj.sightName).append("讲解").toString()
                                        ,shareTitle,
                                        activity!!.productObj.videoThumb ?: "", qqShareListener)
                                }
                            }

                        }
                    })
                    .create()
                    .show()
            }
        }
        //待成形点击
        explain_order_detail_confirm.setOnClickListener {
            // Sends the session id, or the text "null" if nothing is loaded yet. On success the
            // session is reloaded and a dialog offers to start the live room.
            requester().confirmActivity("${activity?.id}")
                    .requestSchedulers()
                    .attach(this@ExplainOrderDetailActivity)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        override fun onSuccess(data: EmptyEntity) {
                            // The reload runs first, so the bottom bar and header switch to the
                            // new status while the dialog is still open.
                            getActivity()
                            AlertDialog.Builder(this@ExplainOrderDetailActivity)
                                    .setMessage("到达开讲时间后，如需在手机上使用直播间讲解功能，可点击一键开播开启直播间。")
                                    .setCancelable(true)
                                    .setNegativeButton("暂时不") { dialog, i ->
                                        dialog.dismiss()
                                    }
                                    .setPositiveButton("一键开播") { dialog, i ->
                                        dialog.dismiss()
                                        // Goes through startLive, which first asks whether walk-in
                                        // guests may join before any group is created.
                                        startLive()
                                    }
                                    .create()
                                    .show()
                        }
                    }.ui(ReqUi().loadingDialog(this@ExplainOrderDetailActivity, "正在生成拼单....")))
        }
        // Opens the list for the current session, but only once a session is loaded.
        explain_order_detail_success_place.setOnClickListener {
            if (activity != null) {
                startActivity(ExplainRollListActivity::class.java, mapOf("product_id" to "$productId", "activity_id" to "${activity?.id}"))
            }
        }
        explain_order_detail_success_speech.setOnClickListener {
            if (activity != null) {
                // A session already live (isLive 1) opens its existing room by groupId. Otherwise
                // hasGroup decides whether a new room may be created.
                if (activity?.isLive == 1) {
                    //跳转至直播间
                    startActivity(LiveGroupActivity::class.java, mapOf("liveGroupId" to "${activity?.groupId}"))
                } else {
                    //检查是否已有正在直播的团
                    if (activity?.hasGroup!!) {
                        // There is only a confirm button, and confirming also closes this screen.
                        AlertDialog2.Builder(this@ExplainOrderDetailActivity)
                                .setTitle("提示")
                                .setMessage("当前有正在直播的团，无法建团！")
                                .setPositiveButton("知道了") { dialog, i ->
                                    dialog.dismiss()
                                    // Finishing here returns the user to the previous screen
                                    // instead of leaving them on a session they cannot open a room
                                    // for.
                                    this@ExplainOrderDetailActivity.finish()
                                }.create().show()
                    } else {
                        //正常开播
                        startLive()
                    }
                }
            }
        }
    }

    // Passed only to the "qq" share branch. Each callback just writes a debug log.
    private val qqShareListener = object : IUiListener {
        override fun onComplete(p0: Any?) {
            logd("qqShareListener onComplete")
            if (!isActivityAlive()) {

            }
        }

        override fun onError(p0: UiError?) {
           logd("qqShareListener onError $p0")
        }

        override fun onCancel() {
            logd("qqShareListener onCancel")
        }
    }

    //询问是否允许散客加入
    private fun startLive() {
        //询问
        AlertDialog.Builder(this)
                .setTitle("是否允许散客继续加入")
                .setMessage("允许散客加入后，直到讲解结束前，都可以得到散客付费加入收益。")
                .setCancelable(true)
                .setNegativeButton("不用，谢谢") { dialog, i ->
                    dialog.dismiss()
                    //正常开播
                    createGroup()
                }
                .setPositiveButton("是") { dialog, i ->
                    dialog.dismiss()
                    //创建团
                    startActivity(QuickLiveGroupCreate::class.java, mapOf("product_id" to "$productId", "activity_id" to "${activity?.id}", "price" to "${activity!!.money}"))
                }
                .create()
                .show()
    }

    // Calls quickLive with the product id, the session id, a fixed "0" and three empty strings. On
    // success it posts LIVE_GROUP_REFRESH, then opens the new group's room using the returned
    // groupObj.groupId.
    private fun createGroup() {
        requester().quickLive("$productId", "${activity?.id}", "0", "", "", "")
                .requestSchedulers()
                .attach(this@ExplainOrderDetailActivity)
                .subscribe(object : SimpleObserver<QuickGroup, QuickGroup>() {
                    override fun onSuccess(data: QuickGroup) {
                        postEvent(Bus.LIVE_GROUP_REFRESH)
                        //跳入团
                        startActivity(LiveGroupActivity::class.java, mapOf("liveGroupId" to "${data.groupObj.groupId}"))
                    }
                }.ui(ReqUi().loadingDialog(this@ExplainOrderDetailActivity, "一键成团中，请稍等....")))
    }

    // The base class handles the event first. Only EXPLAIN_SCHEDULE_MOD triggers a reload here.
    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        if (event.act == Bus.EXPLAIN_SCHEDULE_MOD) {
            //刷新
            getActivity()
        }
    }

    // Fetches the session for the current orderId. The request is tied to this screen through
    // attach, and its UI state goes to the refresh layout through ReqUi().pull.
    private fun getActivity() {
        requester().getActivity(orderId!!)
                .requestSchedulers()
                .attach(this@ExplainOrderDetailActivity)
                .subscribe(object : SimpleObserver<Activity, Activity>() {
                    override fun onSuccess(data: Activity) {
                        // This must come before the next two steps, because both resetBottomUI and
                        // the header binding read this.activity.
                        setInfo(data.activityObj)
                        resetBottomUI()
                        //刷新数据
                        activityAdapter.append(data.activityObj.otherList)
                        // Both arguments come out equal, because itemCount is otherList.size + 1.
                        // For example, 4 other sessions give 5 and 5.
                        loadMoreAdapter.hideRefreshing(activityAdapter.itemCount, data.activityObj.otherList.size+1)
                    }
                }.ui(ReqUi().pull(layRefresh)))
    }

    private fun requestShare() {
        // Sends an empty first argument and the session id. The success callback is empty, so the
        // result only matters to ReqUi.
        requester().explainShare("", "${activity?.id}")
                .requestSchedulers()
                .attach(this@ExplainOrderDetailActivity)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(data: EmptyEntity) {
                    }
                }.ui(ReqUi()))
    }

    // The only place the shared activity field is assigned.
    fun setInfo(activity: Activity) {
        this.activity = activity
    }

    private fun resetBottomUI() {
        // Status 1 shows the waiting bar and status 2 the success bar. A null or unknown status
        // changes nothing, so the bars keep their previous visibility.
        when(activity?.status) {
            1 -> {
                explain_order_detail_wait_con.visibility = View.VISIBLE
                explain_order_detail_success_con.visibility = View.GONE
            }
            2 -> {
                explain_order_detail_wait_con.visibility = View.GONE
                explain_order_detail_success_con.visibility = View.VISIBLE
                //判断直播间状态
                if (activity?.isLive == 1) {
                    //正在直播
                    explain_order_detail_success_speech.text = "进入团主页"
                }
            }
            // Cancelled (3) and failed (4) sessions get no bottom actions at all.
            3 -> {
                explain_order_detail_wait_con.visibility = View.GONE
                explain_order_detail_success_con.visibility = View.GONE
            }
            4 -> {
                explain_order_detail_wait_con.visibility = View.GONE
                explain_order_detail_success_con.visibility = View.GONE
            }
        }
    }

    // Assigned only when the header binds a status 1 session. Ticks start right after that
    // assignment, so nextDisplay never reads it before it is set.
    lateinit var mShowLeftTimeView: TextView

    // Copied from the session when the header binds. leftTime starts as their difference and drops
    // by one on each tick.
    var mStartTime: Long? = 0//开始时间
    var mUnixTime: Long? = 0//当前时间
    //剩余时间
    var leftTime: Long? = 0
    // Second argument to asyncInterval. The header binding sets it to 5 or 1, depending on how
    // close the start is.
    var period: Long = 1

    // Handle of the running ticker. Because startDisplayTask disposes the old handle first, at
    // most one ticker is live.
    var countdownTask: Disposable? = null

    // Disposes any running ticker, then starts a new one that calls nextDisplay. Without the
    // dispose, each reload would add another ticker and the countdown would drop several units per
    // interval.
    fun startDisplayTask() {
        if (countdownTask != null && !countdownTask!!.isDisposed) {
            countdownTask?.dispose()
        }
        //开始轮询
        countdownTask = asyncInterval(1, period, Runnable {
            nextDisplay()
        })
    }

    // Does nothing when no ticker exists or it is already disposed, so it can be called both when
    // the countdown ends and in onDestroy.
    private fun releaseDisplayTask() {
        if (countdownTask != null && !countdownTask!!.isDisposed) {
            countdownTask?.dispose()
        }
    }

    // Example: with leftTime 3, the ticks show 2, then 1. On the next tick the value reaches 0,
    // the view shows the processing text, the ticker stops and the session reloads. A start of 1
    // or less goes straight to the reload on the first tick.
    private fun nextDisplay() {
        leftTime = leftTime!! - 1
        if (leftTime!! > 0) {
            mShowLeftTimeView.text = TimeUtils.countdownDisplay2(leftTime!!)
        } else {
            mShowLeftTimeView.text = "订单处理中"
            //执行完毕
            releaseDisplayTask()
            //刷新当前
            getActivity()
        }
    }

    // Stops the ticker so it no longer writes to the header view or starts reloads after the
    // screen is gone.
    override fun onDestroy() {
        super.onDestroy()
        //释放倒计时任务
        releaseDisplayTask()
    }

    // Position 0 is the header, bound from the screen's activity field. Positions 1 and up map to
    // dataList[position - 1]. It is an inner class so the holders can read and change the screen's
    // state.
    inner class ActivityAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Holds only the sessions from otherList; the header has no entry here.
         */
        private val dataList = arrayListOf<Activity>()

        override fun onCreateLayoutHelper(): LayoutHelper {
            // A single vertical column inside the delegate layout.
            return LinearLayoutHelper()
        }

        /**
         * Clears before adding, so each load replaces the rows rather than appending. An empty
         * source leaves only the header.
         */
        fun append(sourceList: List<Activity>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                // View type 1, which getItemViewType returns only for position 0, gets the header
                // layout.
                1 -> ActivityHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.header_explain_order_detail, parent, false))
                else -> ActivityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_explain_activity, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (position) {
                // The header takes no data argument. Rows are shifted by one: position 3 shows
                // dataList[2].
                0 -> (holder as ActivityHeaderViewHolder).refresh()
                else -> (holder as ActivityViewHolder).refresh(dataList[position - 1])
            }
        }

        /**
         * Must stay in step with onCreateViewHolder, which inflates the header only for type 1.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> 1
                else -> 2
            }
        }

        override fun getItemCount(): Int {
            // The +1 is the header, so the count is never below 1.
            return dataList.size + 1
        }

        /**
         * Holds three blocks, for waiting, formed and failed/cancelled sessions. refresh shows at
         * most one of them.
         */
        private inner class ActivityHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val header_order_detail_wait_con: LinearLayout = itemView.findViewById(R.id.header_order_detail_wait_con)
            val explain_order_detail_title: TextView = itemView.findViewById(R.id.explain_order_detail_title)
            val header_order_detail_wait_time_left: TextView = itemView.findViewById(R.id.header_order_detail_wait_time_left)
            val header_order_detail_wait_start_time: TextView = itemView.findViewById(R.id.header_order_detail_wait_start_time)
            val header_order_detail_wait_right_con: LinearLayout = itemView.findViewById(R.id.header_order_detail_wait_right_con)
            val header_order_detail_wait_right_count: TextView = itemView.findViewById(R.id.header_order_detail_wait_right_count)
            val header_order_detail_wait_right_money: TextView = itemView.findViewById(R.id.header_order_detail_wait_right_money)
            val header_order_detail_wait_info_money: TextView = itemView.findViewById(R.id.header_order_detail_wait_info_money)
            val header_order_detail_wait_info_long: TextView = itemView.findViewById(R.id.header_order_detail_wait_info_long)
            val header_order_detail_wait_info_place: TextView = itemView.findViewById(R.id.header_order_detail_wait_info_place)
            val header_order_detail_wait_other_label: TextView = itemView.findViewById(R.id.header_order_detail_wait_other_label)

            val header_order_detail_success_con: LinearLayout = itemView.findViewById(R.id.header_order_detail_success_con)
            val header_order_detail_success_title: TextView = itemView.findViewById(R.id.header_order_detail_success_title)
            val header_order_detail_success_start_time: TextView = itemView.findViewById(R.id.header_order_detail_success_start_time)
            val header_order_detail_success_right_con: LinearLayout = itemView.findViewById(R.id.header_order_detail_success_right_con)
            val header_order_detail_success_right_count: TextView = itemView.findViewById(R.id.header_order_detail_success_right_count)
            val header_order_detail_success_right_money: TextView = itemView.findViewById(R.id.header_order_detail_success_right_money)
            val header_order_detail_success_info_money: TextView = itemView.findViewById(R.id.header_order_detail_success_info_money)
            val header_order_detail_success_info_long: TextView = itemView.findViewById(R.id.header_order_detail_success_info_long)
            val header_order_detail_success_info_place: TextView = itemView.findViewById(R.id.header_order_detail_success_info_place)
            val header_order_detail_success_other_label: TextView = itemView.findViewById(R.id.header_order_detail_success_other_label)

            val header_order_detail_defeat_con: LinearLayout = itemView.findViewById(R.id.header_order_detail_defeat_con)
            val header_order_detail_defeat_title: TextView = itemView.findViewById(R.id.header_order_detail_defeat_title)
            val header_order_detail_defeat_status: TextView = itemView.findViewById(R.id.header_order_detail_defeat_status)
            val header_order_detail_defeat_start_time: TextView = itemView.findViewById(R.id.header_order_detail_defeat_start_time)
            var header_order_detail_defeat_right_count: TextView = itemView.findViewById(R.id.header_order_detail_defeat_right_count)
            var header_order_detail_defeat_right_money: TextView = itemView.findViewById(R.id.header_order_detail_defeat_right_money)
            val header_order_detail_defeat_reason_label: TextView = itemView.findViewById(R.id.header_order_detail_defeat_reason_label)
            val header_order_detail_defeat_reason_text: TextView = itemView.findViewById(R.id.header_order_detail_defeat_reason_text)
            val header_order_detail_defeat_other_label: TextView = itemView.findViewById(R.id.header_order_detail_defeat_other_label)

            /**
             * Shown only when there are no other sessions to list.
             */
            val layEmpty: LinearLayout = itemView.findViewById(R.id.layEmpty)

            /**
             * Both listeners read the screen's activity at click time. After a row swap, they open
             * the members of the newly loaded session.
             */
            init {
                //待成团时查看成员
                header_order_detail_wait_right_con.apply {
                    setOnClickListener {
                        startActivity(ExplainOrderMemberListActivity::class.java, mapOf("product_id" to "$productId", "activity_id" to "${activity?.id}"))
                    }
                }
                //已成团时查看成员
                header_order_detail_success_right_con.apply {
                    setOnClickListener {
                        startActivity(ExplainOrderMemberListActivity::class.java, mapOf("product_id" to "$productId", "activity_id" to "${activity?.id}"))
                    }
                }
            }

            /**
             * Binds from the screen's activity field. If no session is loaded yet, the header
             * views are left untouched.
             */
            fun refresh() {
                val receiver = activity

                if (receiver != null) {
                    val status = receiver.status
                    //隐藏所有
                    header_order_detail_wait_con.visibility = View.GONE
                    header_order_detail_success_con.visibility = View.GONE
                    header_order_detail_defeat_con.visibility = View.GONE

                    when (status) {
                        1 -> {
                            header_order_detail_wait_con.visibility = View.VISIBLE
                            explain_order_detail_title.text = "${sightName}的拼单"
                            //倒计时
                            // 初始化时间
                            mShowLeftTimeView = header_order_detail_wait_time_left
                            // Example: startTime 1000 and unixTime 880 give leftTime 120 with
                            // period 1.
                            mStartTime = receiver.startTime
                            mUnixTime = receiver.unixTime
                            leftTime = mStartTime!! - mUnixTime!!
                            // Once the start is at most one second away, the first tick already
                            // ends the countdown and reloads. While the server still reports
                            // status 1, each reload rebinds the header and restarts this cycle.
                            // The larger period slows that repeated reloading. Any other countdown
                            // sets period back to 1.
                            period = if (leftTime!! <= 1) 5 else 1
                            // Runs on every rebind, so each reload restarts the countdown from
                            // fresh server values.
                            startDisplayTask()
                            header_order_detail_wait_start_time.text = "${receiver.startTime.secondsDayTimeInfo()}开讲"
                            // Joined count over the session's target size, e.g. "3 / 10".
                            header_order_detail_wait_right_count.text = "${receiver.achievePerson} / ${receiver.number}"
                            header_order_detail_wait_right_money.text = "可收入 ${receiver.income} 元"
                            header_order_detail_wait_info_money.text = "${receiver.money}元"
                            header_order_detail_wait_info_long.text = "${receiver.showTime}分钟"
                            header_order_detail_wait_info_place.text = receiver.placeName
                            header_order_detail_wait_other_label.text = "当天 $sightName 的其他场次"

                        }
                        2 -> {
                            header_order_detail_success_con.visibility = View.VISIBLE

                            header_order_detail_success_title.text = "${sightName}的拼单"
                            header_order_detail_success_start_time.text = "${receiver.startTime.secondsDayTimeInfo()}开讲"
                            header_order_detail_success_right_count.text = "${receiver.achievePerson} / ${receiver.number}"
                            header_order_detail_success_right_money.text = "可收入 ${receiver.income} 元"
                            header_order_detail_success_info_money.text = "${receiver.money}元"
                            header_order_detail_success_info_long.text = "${receiver.showTime}分钟"
                            header_order_detail_success_info_place.text = receiver.placeName
                            header_order_detail_success_other_label.text = "当天 $sightName 的其他场次"
                        }
                        // Status 3 shows the server's undoReason. Status 4 shows a fixed reason
                        // text instead.
                        3, 4 -> {
                            header_order_detail_defeat_con.visibility = View.VISIBLE


                            header_order_detail_defeat_title.text = "${sightName}的拼单"
                            if (status == 3) {
                                header_order_detail_defeat_status.text = "已取消"
                                header_order_detail_defeat_reason_label.text = "取消原因："
                                header_order_detail_defeat_reason_text.text = receiver.undoReason
                            } else {
                                header_order_detail_defeat_status.text = "已失败"
                                header_order_detail_defeat_reason_label.text = "失败原因："
                                header_order_detail_defeat_reason_text.text = "超时未达人数自动取消"
                            }

                            header_order_detail_defeat_start_time.text = "${receiver.startTime.secondsDayTimeInfo()}开讲"
                            header_order_detail_defeat_right_count.text = "${receiver.achievePerson} / ${receiver.number}"
                            // For these statuses, income is shown as the refunded amount.
                            header_order_detail_defeat_right_money.text = "${receiver.income} 元已退款"

                            header_order_detail_defeat_other_label.text = "当天 $sightName 的其他场次"
                        }
                    }

                    // itemCount here is the adapter's count. Below 2 means otherList was empty;
                    // for example, zero other sessions gives 1 and shows layEmpty.
                    layEmpty.visibility = if (itemCount < 2) View.VISIBLE else View.GONE
                }

            }
        }

        /**
         * Shows one other session as a row: its time of day, a colored status label, and details
         * that depend on its status.
         */
        private inner class ActivityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val item_explain_activity_time: TextView = itemView.findViewById(R.id.item_explain_activity_time)
            val item_explain_activity_status: TextView = itemView.findViewById(R.id.item_explain_activity_status)
            val item_explain_activity_info_top: TextView = itemView.findViewById(R.id.item_explain_activity_info_top)
            val item_explain_activity_info_bottom: TextView = itemView.findViewById(R.id.item_explain_activity_info_bottom)

            init {
                itemView.setOnClickListener {
                    // Inside this holder, activity is the holder's own property, not the screen's
                    // field. The click switches orderId to this row's session and reloads the
                    // header, bottom bar and list for it.
                    orderId = "${activity.id}"
                    getActivity()
                }
            }

            /**
             * Set by refresh, which runs on bind, before the row can be tapped.
             */
            lateinit var activity: Activity

            fun refresh(entity: Activity) {
                activity = entity
                val receiver = activity
                // Shows only the time of day, since the header already shows the full start time.
                item_explain_activity_time.text = receiver.startTime.secondsDayTimeInfo("HH:mm")
                // The label and color come from the row session's own methods, keyed by its
                // status.
                item_explain_activity_status.text = receiver.getStatusLabel(receiver.status!!)
                val colorInt = receiver.getStatusColor(receiver.status!!)
                item_explain_activity_time.setTextColor(colorInt)
                item_explain_activity_status.setTextColor(colorInt)

                item_explain_activity_info_top.text = "预计讲解${receiver.showTime}分钟，${receiver.place.placeName}集合"
                // Cancelled or failed rows describe the income as refunded; other rows show it as
                // expected income.
                if (receiver.status == 3 || receiver.status == 4) {
                    item_explain_activity_info_bottom.text = "当前${receiver.achievePerson} / ${receiver.number}人，已退款${receiver.income}元"
                } else {
                    item_explain_activity_info_bottom.text = "当前${receiver.achievePerson} / ${receiver.number}人，可收入${receiver.income}元"
                }

            }
        }
    }
}
