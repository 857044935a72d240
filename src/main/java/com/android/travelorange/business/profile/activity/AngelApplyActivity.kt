/*
 * Presents the agreement step for becoming an angel user. Tapping the checkbox image flips isRead,
 * the protocol text opens the agreement page in WebActivity, and confirm sends the angelApply
 * request only while isRead is true. On success, the current user's angelStatus is set to the
 * certifying state. The app then posts PUSH_NEW_MESSAGE, opens AngelApplyingActivity and closes
 * this screen.
 */
package com.android.travelorange.business.profile.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.android.travelorange.App
import com.android.travelorange.Bus
import com.android.travelorange.BaseActivity
import com.android.travelorange.Linker
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.business.WebActivity
import com.android.travelorange.logd
import com.android.travelorange.postEvent
import com.android.travelorange.startActivity
import com.android.travelorange.toast

class AngelApplyActivity : BaseActivity() {
    /**
     * Whether the agreement box is ticked; it starts unticked, so confirm is refused until the
     * user taps the box.
     */
    var isRead = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_angel_apply)


        findViewById<ImageView>(R.id.apply_read).setOnClickListener {
            // The icon and the flag are changed in the same branch, so the picture always matches
            // isRead.
            isRead = if (isRead) {
                findViewById<ImageView>(R.id.apply_read).setImageResource(R.mipmap.checkbox_normal)
                false
            } else {
                findViewById<ImageView>(R.id.apply_read).setImageResource(R.mipmap.checkbox_selected)
                true
            }
        }

        findViewById<TextView>(R.id.apply_protocol).setOnClickListener{
            it.startActivity(
                    WebActivity::class.java, mapOf(
                    "title" to "天使用户协议",
                    "url" to Linker.ruleAngel,
                    "share" to false.toString()
            ))
        }

        findViewById<Button>(R.id.apply_confirm).setOnClickListener {
            if (!isRead) {
                it.toast("请先勾选同意")
                return@setOnClickListener
            }

            // The request is attached to the clicked view and runs behind a loading dialog.
            it.requester().angelApply()
                    .requestSchedulers()
                    .attach(it)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        override fun onSuccess(o: EmptyEntity) {
                            logd("apply success")
                            // The !! assumes a logged-in user; the changed user object is assigned
                            // back to App.get().currentUser.
                            val self = App.get().currentUser!!
                            self.angelStatus = GuideInfo.ANGEL_STATUS_CERTING
                            App.get().currentUser = self
                            postEvent(Bus.PUSH_NEW_MESSAGE)
                            it.startActivity(AngelApplyingActivity::class.java)
                            // Finishing after starting the next screen drops this form from the
                            // back stack.
                            finish()
                        }
                    }.ui(
                            ReqUi().loadingDialog(
                                    this,
                                    "正在申请成为天使用户"))
            )
        }
    }
}
