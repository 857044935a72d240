/*
 * Collects a phone number and a reason, sends them as an application through
 * requester().applyComissioner, and reacts to a successful reply. The phone field is prefilled
 * from the current user at creation. Tapping submit validates both fields before any request is
 * made. On success a dialog is shown, and its confirm button updates the stored user's status,
 * posts a bus event and closes this screen, in that order.
 */
package com.android.travelorange.business.profile.activity.explain

import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.currUser
import com.android.travelorange.logd
import com.android.travelorange.postEvent
import com.android.travelorange.toast
import com.android.travelorange.view.AlertDialog2

class ExplainApplyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_explain_apply)

        // The field is prefilled only when the current user's telephone is neither null nor empty;
        // otherwise the field keeps its layout default.
        findViewById<EditText>(R.id.phone).apply {
            if (!currUser().telephone.isNullOrEmpty()) setText(currUser().telephone)
        }


        findViewById<TextView>(R.id.vSubmit).setOnClickListener {
            val phone = findViewById<EditText>(R.id.phone).text.toString()
            val res = findViewById<EditText>(R.id.reason).text.toString()

            // The phone is checked first, then the reason, so at most one toast appears per tap,
            // and the request is sent only when both are non-empty; text made only of spaces still
            // passes.
            if (phone.isEmpty()) {
                toast("请输入电话号！")
            } else if (res.isEmpty()) {
                toast("请输入申请原因！")
            } else {
                // Only onSuccess is overridden, so any other outcome is left to SimpleObserver's
                // own handling.
                requester().applyComissioner(phone, res)
                        .requestSchedulers()
                        .attach(this)
                        .subscribe(object: SimpleObserver<EmptyEntity, EmptyEntity>() {
                            override fun onSuccess(o: EmptyEntity) {
                                logd("apply success")
                                // Updating the user and closing screens happen only once the
                                // positive button is tapped, not when the reply arrives.
                                AlertDialog2.Builder(this@ExplainApplyActivity)
                                        .setTitle("讲解专员申请中")
                                        .setMessage("你的讲解专员申请正在审核，请保持手机畅通以便工作人员和你联系！如有疑问请拨打客服电话：021-00000000")
                                        .setPositiveButton("知道了", DialogInterface.OnClickListener { dialog, _ ->
                                            dialog.dismiss()
                                            // The status is set on the stored user object, and
                                            // that same object is then assigned back to
                                            // App.get().currentUser.
                                            App.get().currentUser!!.apply {
                                                comissionerStatus = GuideInfo.EXPLAIN_STATUS_CERTING
                                                App.get().currentUser = this
                                            }
                                            // close every screen except the main one
                                            postEvent(Bus.FINISH_EXCEPT, MainActivity::class.java.simpleName)
                                            this@ExplainApplyActivity.finish()
                                        })
                                        .create().show()
                            }
                        }.ui(ReqUi().loadingDialog(this@ExplainApplyActivity, "正在申请成为讲解专员")))
            }
        }
    }
}
