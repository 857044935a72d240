/*
 * Collects the settings for quickly forming a live group and submits them. onCreate reads the
 * product and activity ids from the intent. It wires sheet dialogs that set the payType and
 * percent fields together with their labels, and opens PropertyEditActivity to enter the fee.
 * onActivityResult copies the edited fee back into vPayPrice. Submit reads that text, sends it
 * with the ids and both fields through requester().quickLive, and on success posts a refresh
 * event, opens LiveGroupActivity for the new group and finishes. Each field must change together
 * with its label, since the user sees the label but submit sends the field.
 */
package com.android.travelorange.business.explain

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.android.travelorange.Bus
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.QuickGroup
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.business.live.LiveGroupActivity
import com.android.travelorange.startActivity
import com.android.travelorange.startActivityForResult
import com.android.travelorange.postEvent
import com.android.travelorange.toast
import com.android.travelorange.view.SheetDialog
import kotlinx.android.synthetic.main.activity_quick_live_group_create.*

class QuickLiveGroupCreate : BaseActivity() {

    // Null when the intent lacks the extra; submit then sends the text "null", because toString on
    // a null reference yields that string.
    private var productId: String? = null
    private var activityId: String? = null
    // Set to 1 for the remaining-progress option and 0 for the fixed-price option, and sent as its
    // decimal string.
    private var payType = 1
    // Only the sheet changes this, to one of 50, 60, 70, 80, 90 or 100. The default of 80 matches
    // the label set further down.
    private var percent = 80

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_live_group_create)

        productId = intent.getStringExtra("product_id")
        activityId = intent.getStringExtra("activity_id")

        vPermission.isEnabled = false

        // Sets the field and its label together so the first display matches what submit would
        // send.
        payType = 1
        vPayType.text = "按景区讲解剩余进度"
        layPayType.setOnClickListener {
            SheetDialog.Builder(this)
                    .addMenu("按景区讲解剩余进度", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            payType = 1
                            vPayType.text = "按景区讲解剩余进度"
                        }
                    })
                    .addMenu("一口价", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            payType = 0
                            vPayType.text = "一口价"
                        }
                    }).create().show()
        }

        layPayPrice.setOnClickListener {
            // The two arrays pair up by index, so maxLength goes with "6" and digits with
            // "0123456789". The "price" action is the tag onActivityResult checks before taking
            // the result.
            startActivityForResult(
                    PropertyEditActivity::class.java,
                    RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action", "digits"),
                    arrayOf("散客加入费用基数(元)", "${vPayPrice.text}", "6", "price", "0123456789")
            )
        }


        vPricePercent.text = "80%"
        layPricePercent.setOnClickListener {
            SheetDialog.Builder(this)
                    .addMenu("50%", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            percent = 50
                            vPricePercent.text = "50%"
                        }
                    })
                    .addMenu("60%", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            percent = 60
                            vPricePercent.text = "60%"
                        }
                    })
                    .addMenu("70%", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            percent = 70
                            vPricePercent.text = "70%"
                        }
                    })
                    .addMenu("80%", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            percent = 80
                            vPricePercent.text = "80%"
                        }
                    })
                    .addMenu("90%", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            percent = 90
                            vPricePercent.text = "90%"
                        }
                    })
                    .addMenu("100%(禁止免费加入)", object : DialogInterface.OnClickListener {
                        // The menu item carries an extra note, but the label shows plain "100%".
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            percent = 100
                            vPricePercent.text = "100%"
                        }
                    }).create().show()
        }

        vSubmit.setOnClickListener {
            // Only emptiness is checked here; the value is passed to the request as typed.
            val fee = vPayPrice.text.toString()
            if (fee.isEmpty()) {
                this@QuickLiveGroupCreate.toast("请输入费用")
                return@setOnClickListener
            }
            // The ids, the fixed "1", payType, fee and percent go to quickLive in this order.
            // attach ties the request to this activity, and the loading dialog is shown while it
            // runs.
            requester(this@QuickLiveGroupCreate)
                    .quickLive(
                            productId.toString(),
                            activityId.toString(),
                            "1",
                            "$payType",
                            fee,
                            percent.toString()
                    )
                    .requestSchedulers()
                    .attach(this@QuickLiveGroupCreate)
                    .subscribe(object : SimpleObserver<QuickGroup, QuickGroup>() {
                        // The refresh event is posted before the group screen opens, so listeners
                        // can reload first. finish then removes this form from the back stack.
                        override fun onSuccess(group: QuickGroup) {
                            this.postEvent(Bus.LIVE_GROUP_REFRESH)
                            this@QuickLiveGroupCreate.startActivity(
                                    LiveGroupActivity::class.java, mapOf("liveGroupId" to group.groupObj.groupId.toString()))
                            finish()
                        }
                    }.ui(ReqUi().loadingDialog(this@QuickLiveGroupCreate, "一键成团中，请稍等...."))
                    )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is Activity.RESULT_OK, so cancelled edits leave the fee unchanged.
        if (requestCode == RequestCode.PROPERTY_EDIT && resultCode == -1) {
            // The safe call makes a null data intent compare unequal, so nothing is read from it.
            if ("price" == data?.getStringExtra("action")) {
                val payPrice = data.getStringExtra("result")
                // Writes the text only when it differs from what is already shown.
                if (vPayPrice.text != payPrice) {
                    vPayPrice.text = payPrice
                }
            }
        }
    }
}
