/*
 * Shows a live group's name, read from JSON in the "liveGroupInfo" intent extra, and lets the user
 * rename or finish the group. Tapping the name row opens PropertyEditActivity; onActivityResult
 * accepts only a PROPERTY_EDIT, RESULT_OK reply whose action is "groupName", stores a changed name
 * in pendingGroupName and schedules requestLiveGroupEdit through asyncTask with 400. Both server
 * calls are attached to this activity and show a loading dialog while running.
 */
package com.android.travelorange.business.live

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.Bus
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.asyncTask
import com.android.travelorange.fromJson
import com.android.travelorange.postEvent
import com.android.travelorange.startActivityForResult
import com.android.travelorange.toast

/**
 * 直播群设置页面
 */
class LiveGroupSettingActivity : BaseActivity() {

    /**
     * Set once in onCreate and read by both requests for groupId, and by the rename for image.
     */
    lateinit var liveGroupInfo: LiveGroupInfo

    /**
     * Carries the edited name from onActivityResult to the delayed rename; null is treated as
     * empty there.
     */
    private var pendingGroupName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_setting_activity)
        liveGroupInfo = fromJson(this, intent.getStringExtra("liveGroupInfo"), LiveGroupInfo::class.java)
        findViewById<TextView>(R.id.vGroupName).text = "${liveGroupInfo.groupName}"
        findViewById<LinearLayout>(R.id.layGroupName).setOnClickListener {
            // The editor gets the currently shown name as content, a limit of 20, and "groupName"
            // as the action it echoes back so the result can be matched.
            this@LiveGroupSettingActivity.startActivityForResult(PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action"),
                    arrayOf("设置团名称", "${findViewById<TextView>(R.id.vGroupName).text}", "20", "groupName"))
        }
        findViewById<LinearLayout>(R.id.layFinish).setOnClickListener {
            this@LiveGroupSettingActivity.requester().liveGroupFinish(liveGroupInfo.groupId).requestSchedulers().attach(this@LiveGroupSettingActivity)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {

                        override fun onSuccess(o: EmptyEntity) {
                            // On success, posts LIVE_GROUP_REFRESH and then FINISH_EXCEPT with
                            // MainActivity's simple class name.
                            postEvent(Bus.LIVE_GROUP_REFRESH)
                            postEvent(Bus.FINISH_EXCEPT, MainActivity::class.java.simpleName)
                        }

                    }.ui(ReqUi().loadingDialog(this@LiveGroupSettingActivity, "处理中")))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null data fails the action check, so a cancelled or empty reply changes nothing.
        if (requestCode == RequestCode.PROPERTY_EDIT && resultCode == Activity.RESULT_OK && "groupName" == data?.getStringExtra("action")) {
            val str = data.getStringExtra("result")
            // An unchanged name is dropped here, so no request is sent.
            if (findViewById<TextView>(R.id.vGroupName).text != str) {
                pendingGroupName = str
                asyncTask(Runnable { requestLiveGroupEdit() }, 400)
            }
        }
    }

    private fun requestLiveGroupEdit() {
        // The name is the pending value set by onActivityResult; the view is updated only on success.
        val title = pendingGroupName ?: ""
        // An empty name is rejected here without a request, and the view keeps the stored name.
        if (title.isEmpty()) {
            toast("直播团名称不能为空")
            return
        }
        // The image is sent along with the new name, as an empty string when it is null.
        this@LiveGroupSettingActivity.requester().liveGroupEdit(liveGroupInfo.groupId, title, liveGroupInfo.image ?: "").requestSchedulers().attach(this@LiveGroupSettingActivity)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(o: EmptyEntity) {
                        findViewById<TextView>(R.id.vGroupName).text = title
                        toast("修改完成")
                        postEvent(Bus.LIVE_GROUP_REFRESH)
                    }

                }.ui(ReqUi().loadingDialog(this@LiveGroupSettingActivity, "修改中")))
    }
}
