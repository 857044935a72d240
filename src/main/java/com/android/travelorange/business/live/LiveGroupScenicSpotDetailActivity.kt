/*
 * Shows a read-only detail screen for one live scenic-spot entry, decoded from the intent's
 * "liveInfo" JSON, and can optionally delete that entry. What delete does depends on the "action"
 * extra. With "template" the entry goes back to the caller as a result and no server call is made.
 * With "groupTrip" a server delete runs, then LIVE_TRIP_REFRESH is posted and the screen closes.
 * Any other action value leaves the delete button doing nothing.
 */
package com.android.travelorange.business.live

import android.os.Bundle
import android.view.View

import com.android.travelorange.Bus
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.LiveScenicSpotLiveInfo
import com.android.travelorange.asyncTask
import com.android.travelorange.fromJson
import com.android.travelorange.postEvent
import com.android.travelorange.setResultAndFinish
import com.android.travelorange.toJson
import com.android.travelorange.toast
import kotlinx.android.synthetic.main.live_group_scenic_spot_detail_activity.*

/**
 * 直播团景区详情页面
 *
 * Intent意图：
 * "liveInfo" : 主要信息直播玩法详情描述json
 * "liveGroupInfo" : 如果是创建团中直播则有这个字段
 * "action"：模板页面逻辑特殊处理 -> groupTrip 其它默认 template
 * "hasDelete"：true/false 是否有删除功能
 *
 * EventBus发送消息：
 * LIVE_TRIP_REFRESH : 刷新上一页
 */
class LiveGroupScenicSpotDetailActivity : BaseActivity() {

    lateinit var liveInfo: LiveScenicSpotLiveInfo
    lateinit var action: String
    // Assigned only inside the groupTrip delete branch, so reading it before a delete there throws
    // UninitializedPropertyAccessException.
    lateinit var liveGroupInfo: LiveGroupInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_scenic_spot_detail_activity)
        action = intent.getStringExtra("action")
        liveInfo = fromJson(intent.getStringExtra("liveInfo"), LiveScenicSpotLiveInfo::class.java)
        // Requires sightObj to be present in the JSON; if it is null, the !! throws before any
        // view is filled.
        vLocation.text = liveInfo.sightObj!!.cityName
        vScenicSpot.text = liveInfo.sightObj!!.sightName
        vTime.text = "${liveInfo.showTime}"
        vPermission.setOpened(liveInfo.isAllowJoin == 1)
        // The switch only mirrors isAllowJoin and is disabled, so the user cannot change it here.
        vPermission.isEnabled = false
        // Only feeType 0 gets the first label; every other value, including unknown ones, gets the
        // progress-based label.
        vPayType.text = if (liveInfo.feeType == 0) "一口价" else "按景区讲解剩余进度"
        vPayPrice.text = "${liveInfo.fee}"
        vPricePercent.text = "${liveInfo.percentage}%"

        // The extra section is shown only when isAllowJoin is exactly 1.
        layOther.visibility = if (liveInfo.isAllowJoin == 1) View.VISIBLE else View.GONE

        // Compared as text, so the button appears only for the string "true"; a missing extra, a
        // boolean extra or any other text hides it.
        val hasDeleteFun = "true" == intent.getStringExtra("hasDelete")
        vDelete.visibility = if (!hasDeleteFun) View.GONE else View.VISIBLE
        vDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (action == "template") {
                    // Re-serializes liveInfo to JSON and hands it to setResultAndFinish under the
                    // key "delete".
                    this@LiveGroupScenicSpotDetailActivity.setResultAndFinish(arrayOf("delete"),
                            arrayOf(this@LiveGroupScenicSpotDetailActivity.toJson(liveInfo)))
                } else if (action == "groupTrip") {
                    liveGroupInfo = this@LiveGroupScenicSpotDetailActivity.fromJson(intent.getStringExtra("liveGroupInfo"),
                            LiveGroupInfo::class.java)
                    // The server delete is keyed by liveInfo.liveId alone.
                    this@LiveGroupScenicSpotDetailActivity.requester().liveGroupScenicSpotDel(liveInfo.liveId).requestSchedulers()
                            .attach(this@LiveGroupScenicSpotDetailActivity)
                            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                override fun onSuccess(o: EmptyEntity) {
                                    toast("已删除")
                                    // Posted before the screen closes so the previous page reloads
                                    // its trip list.
                                    postEvent(Bus.LIVE_TRIP_REFRESH)
                                    this@LiveGroupScenicSpotDetailActivity.asyncTask(Runnable {
                                        finish()
                                    })
                                }
                            }.ui(ReqUi()
                                    .loadingDialog(this@LiveGroupScenicSpotDetailActivity, "删除中")
                                    .disable(vDelete)))
                }
            }
        })
    }
}
