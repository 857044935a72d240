/*
 * Lets the user cancel a group order: pick one of two preset reasons or a free-text one, then send
 * the cancel request for the order id from the intent. onCreate reads the extras, wires the click
 * handlers and calls getActivity, whose response goes to setInfo, which fills the labels and
 * starts a countdown to the order's start time. selectedReasonIndex and otherReason are shared by
 * the click handlers, onActivityResult and the confirm handler. When the countdown runs out, a
 * dialog says the order can no longer be cancelled and the screen closes; onDestroy also stops the
 * countdown.
 */
package com.android.travelorange.business.explain

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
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
import com.android.travelorange.api.resp.Activity
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.convertDpToPx
import com.android.travelorange.postEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivityForResult
import com.android.travelorange.toast
import com.android.travelorange.asyncInterval
import com.android.travelorange.utils.TimeUtils
import com.android.travelorange.view.AlertDialog2
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_explain_cancel_order.*

class ExplainCancelOrderActivity : BaseActivity() {

    // Read from the "order_id" extra and used both to load the order and in the cancel request.
    private var orderId: String? = null
    private var sightName: String? = null
    var mStartTime: Long? = 0
    var mUnixTime: Long? = 0

    // Runs 0 to 2 and picks the reason in the confirm handler; it starts at 0, so the first preset
    // reason applies even if no option is tapped.
    private var selectedReasonIndex = 0
    // Replaced only by a non-blank result from the editor, so choosing option 2 without editing
    // leaves it empty and confirm shows the empty-reason toast.
    private var otherReason: String? = ""

    var countdownTask: Disposable? = null
    // Remaining count for the countdown, set in setInfo as start time minus server time and
    // lowered by one on each tick.
    var leftTime: Long? = 0

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explain_cancel_order)

        orderId = intent.getStringExtra("order_id")
        sightName = intent.getStringExtra("sight_name")

        explain_cancel_confirm.setOnClickListener {
            // Indexes 0 and 1 map to fixed text, and index 2 uses whatever was entered in the
            // editor.
            val reason = when (selectedReasonIndex) {
                0 -> "行程临时有变"
                1 -> "报名人数太少"
                2 -> otherReason!!
                else -> ""
            }

            if (reason.isEmpty()) {
                toast("取消原因不能为空")
            } else {
                requester().undoActivity(orderId.toString(), reason)
                    .requestSchedulers()
                    .attach(this)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        override fun onSuccess(o: EmptyEntity) {
                            AlertDialog2.Builder(this@ExplainCancelOrderActivity)
                                .setTitle("提示")
                                .setMessage("取消拼单成功！")
                                .setPositiveButton("知道了", DialogInterface.OnClickListener { dialog, _ ->
                                    dialog.dismiss()
                                    // Posts a FINISH event carrying the simple name of
                                    // ExplainOrderDetailActivity before closing this screen.
                                    postEvent(Bus.FINISH, ExplainOrderDetailActivity::class.java.simpleName)
                                    finish()
                                })
                                .create().show()
                        }
                    }.ui(ReqUi().loadingDialog(this,"正在取消拼单中....")))

            }
        }

        explain_cancel_other_reason.setOnClickListener {
            // Keys and values are parallel arrays: a title, the current text as the starting
            // content, a limit of 40 characters, the action tag "otherReason" that
            // onActivityResult checks, and a 120dp minimum input height converted to pixels.
            startActivityForResult(PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                arrayOf("title", "content", "maxLength", "action", "inputMinHeight"),
                arrayOf("其他原因", (otherReason ?: ""), 40.toString(), "otherReason", convertDpToPx(120F).toString()))
        }

        explain_cancel_reason3_con.setOnClickListener {
            selectedReasonIndex = 2
            reasonClick()
        }

        explain_cancel_reason2_con.setOnClickListener {
            selectedReasonIndex = 1
            reasonClick()
        }

        explain_cancel_reason1_con.setOnClickListener {
            selectedReasonIndex = 0
            reasonClick()
        }

        getActivity()
    }

    @SuppressLint("SetTextI18n")
    private fun reasonClick() {
        // All three icons are reset before the chosen one is marked, and the free-text label is
        // hidden unless option 2 is chosen.
        explain_cancel_other_reason.visibility = View.GONE
        explain_cancel_reason1_icon.setImageResource(R.mipmap.sheet_item_normal)
        explain_cancel_reason2_icon.setImageResource(R.mipmap.sheet_item_normal)
        explain_cancel_reason3_icon.setImageResource(R.mipmap.sheet_item_normal)
        when (selectedReasonIndex) {
            0 -> explain_cancel_reason1_icon.setImageResource(R.mipmap.sheet_item_selected)
            1 -> explain_cancel_reason2_icon.setImageResource(R.mipmap.sheet_item_selected)
            2 -> {
                explain_cancel_reason3_icon.setImageResource(R.mipmap.sheet_item_selected)
                explain_cancel_other_reason.visibility = View.VISIBLE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is the value of Activity.RESULT_OK, so cancelled edits are ignored.
        if (requestCode == RequestCode.PROPERTY_EDIT && resultCode == -1) {
            val action = data?.getStringExtra("action")
            // 其他原因
            if ("otherReason" == action) {
                val result = data!!.getStringExtra("result")
                // A blank result is not stored, so otherReason and the label keep their previous
                // values.
                if (result!!.isBlank()) {
                    toast("原因不能为空")
                } else {
                    otherReason = result
                    explain_cancel_other_reason.text = otherReason
                }
            }
        }
    }

    // setInfo, and with it the countdown, runs only when this request succeeds.
    private fun getActivity() {
        requester().getActivity(orderId!!)
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<Activity, Activity>() {
                override fun onSuccess(o: Activity) {
                    setInfo(o.activityObj)
                }
            }.ui(ReqUi()))
    }

    @SuppressLint("SetTextI18n")
    private fun setInfo(info: com.android.travelorange.api.resp.Activity) {
        explain_cancel_title.text = "${sightName}的拼单"
        mStartTime = info.startTime
        mUnixTime = info.unixTime
        // For example, startTime 1000 and unixTime 940 give leftTime 60; if the start time is not
        // after the server time, the first tick already ends the countdown.
        leftTime = mStartTime!! - mUnixTime!!
        startDisplayTask()

        explain_cancel_start_time.text = "${info.startTime.secondsDayTimeInfo()}开始"
        explain_cancel_number.text = "${info.achievePerson} / ${info.number}"
        explain_cancel_money.text = "可收入 ${info.income} 元"
    }


    private fun startDisplayTask() {
        // Disposing any running ticker first keeps a second setInfo call from starting two tickers
        // that would each lower leftTime.
        releaseDisplayTask()
        countdownTask = asyncInterval(1L, 1L, Runnable { nextDisplay() })
    }

    private fun releaseDisplayTask() {
        if (countdownTask != null && !countdownTask!!.isDisposed)
            countdownTask!!.dispose()
    }

    @SuppressLint("SetTextI18n")
    private fun nextDisplay() {
        // With leftTime 60, ticks 1 to 59 show 59 down to 1, and tick 60 reaches 0 and takes the
        // else branch.
        leftTime = leftTime!! - 1
        if (leftTime!! > 0) {
            explain_cancel_left_time.text = TimeUtils.countdownDisplay2(leftTime!!)
        } else {
            explain_cancel_left_time.text = "订单处理中"
            // The ticker is stopped here so the dialog below is shown only once.
            releaseDisplayTask()

            AlertDialog2.Builder(this@ExplainCancelOrderActivity)
                .setTitle("提示")
                .setMessage("拼单已经开始，无法取消！")
                .setPositiveButton("知道了", DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    finish()
                })
                .create().show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticker so it does not keep updating the views after the screen is destroyed.
        releaseDisplayTask()
    }
}
