/*
 * Shows a live group's dashboard: it loads the group record for the id in the intent, renders
 * counts, cover and guide details, and sends each tap to a sub-screen with either the group
 * serialized to JSON or just its id. requestLiveGroupInfo is the single loader. It stores the
 * response's groupObj in liveGroupInfo and then calls refresh. Pull-to-refresh and the
 * LIVE_GROUP_REFRESH and LIVE_TRIP_REFRESH bus events run it again. Because liveGroupInfo is
 * lateinit, every handler that reads it depends on a load having succeeded first.
 */
package com.android.travelorange.business.live

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.LiveScenicSpotLiveInfo
import com.android.travelorange.business.account.PropertyIconEditActivity
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.centerCrop
import com.android.travelorange.circleCrop
import com.android.travelorange.initialPullEvent
import com.android.travelorange.load
import com.android.travelorange.postEvent
import com.android.travelorange.startActivity
import com.android.travelorange.startActivityForResult
import com.android.travelorange.toJson
import com.android.travelorange.toast
import com.android.travelorange.view.AlertDialog3

import kotlinx.android.synthetic.main.live_group_activity.*

class LiveGroupActivity : BaseActivity() {
    // Required intent extra, used for every reload and passed to the trip management screens.
    lateinit var liveGroupId: String
    // Assigned only in the success branch of requestLiveGroupInfo and replaced as a whole on each
    // reload.
    lateinit var liveGroupInfo: LiveGroupInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_activity)
        // Kept hidden until data arrives; the same view is passed to ReqUi.fadeIn in
        // requestLiveGroupInfo.
        layScroll.visibility = View.INVISIBLE

        liveGroupId = intent.getStringExtra("liveGroupId")
        // "tripEdit" opens trip management on top of this screen. "tripEdit1" starts an extra
        // "RightAway" load that jumps into the guide room. Either way, the normal load at the end
        // of onCreate still runs.
        when (intent.getStringExtra("option")) {
            "tripEdit" -> startActivity(LiveGroupTripManageActivity::class.java, mapOf("option" to "tripEdit", "liveGroupId" to liveGroupId))
            "tripEdit1" -> requestLiveGroupInfo("RightAway")
        }

        vEnter.setOnClickListener {
            // Entering the room requires the guide to have a room number. A null guideObj counts
            // as empty.
            if (liveGroupInfo.guideObj?.roomNo.isNullOrEmpty()) {
                toast("房间号为空")
                return@setOnClickListener
            }
            var liveInfoList = liveGroupInfo.liveInfoList
            // With no trips, the user chooses between setting one up now and entering without one.
            if (liveInfoList.isNullOrEmpty()) {
                AlertDialog3.Builder(this)
                        .setTitle("是否设置讲解行程")
                        .setMessage("设置后可收到讲解评价或允许自由行散客付费加入")
                        .setPositiveButton("现在设置") { dialog, _ ->
                            dialog.dismiss()
                            startActivity(LiveGroupTripManageActivity::class.java, mapOf("liveGroupId" to liveGroupId))
                        }
                        .setNegativeButton("否") { dialog, _ ->
                            dialog.dismiss()
                            // A placeholder trip with liveId -1 is written into liveGroupInfo
                            // before serialization, so the room screen receives it as the selected
                            // trip.
                            val liveScenicSpotLiveInfo = LiveScenicSpotLiveInfo()
                            liveScenicSpotLiveInfo.liveId = -1
                            liveGroupInfo.liveInfoObj = liveScenicSpotLiveInfo
                            startActivity(LiveRoomGuideActivity1::class.java, mapOf("liveGroupInfo" to toJson(liveGroupInfo)))
                        }
                        .create()
                        .show()
                return@setOnClickListener
            }
            //优先进入 status 为 2 的行程，其次为 status 为 3 的行程
            var findFirst = liveInfoList.firstOrNull { it.status == 2 }
            if (findFirst != null) {
                liveGroupInfo.liveInfoObj = findFirst
                startActivity(LiveRoomGuideActivity1::class.java, mapOf("liveGroupInfo" to toJson(liveGroupInfo)))
                return@setOnClickListener
            }
            // Reached only when no trip has status 2. For example, statuses [3, 1, 3] select index
            // 0 here.
            findFirst = liveInfoList.firstOrNull { it.status == 3 }
            if (findFirst != null) {
                liveGroupInfo.liveInfoObj = findFirst
                startActivity(LiveRoomGuideActivity1::class.java, mapOf("liveGroupInfo" to toJson(liveGroupInfo)))
                return@setOnClickListener
            }
            // No trip has status 2 or 3. Mode 1 enters with whatever liveInfoObj the record
            // already holds; any other mode first goes to choosing the current trip.
            if (liveGroupInfo.liveMode == 1) {
                startActivity(LiveRoomGuideActivity1::class.java, mapOf("liveGroupInfo" to toJson(liveGroupInfo)))
            } else {
                startActivity(LiveGroupTripSetCurrentActivity::class.java, mapOf("liveGroupInfo" to toJson(liveGroupInfo)))
            }
        }

        layEarning.setOnClickListener {
            startActivity(LiveGroupProfitActivity::class.java, mapOf("liveGroupInfo" to toJson(liveGroupInfo)))
        }

        layTrip.setOnClickListener {
            startActivity(LiveGroupTripManageActivity::class.java, mapOf("liveGroupId" to liveGroupId))
        }

        layInvite.setOnClickListener {
            // Uses the loaded record's groupId, converted to a string, rather than the liveGroupId
            // extra.
            startActivity(LiveGroupInvitationActivity::class.java, mapOf("liveGroupId" to "${liveGroupInfo.groupId}"))
        }

        layMember.setOnClickListener {
            startActivity(LiveGroupMemberActivity::class.java, mapOf("liveGroupInfo" to toJson(liveGroupInfo)))
        }

        layEvaScenicSpot.setOnClickListener {
            startActivity(LiveGroupEvaScenicSpotActivity::class.java, mapOf("liveGroupInfo" to toJson(liveGroupInfo)))
        }

        layEvaGroup.setOnClickListener {
            startActivity(LiveGroupEvaGroupActivity::class.java, mapOf("liveGroupInfo" to toJson(liveGroupInfo)))
        }

        laySettings.setOnClickListener {
            startActivity(LiveGroupSettingActivity::class.java, mapOf("liveGroupInfo" to toJson(liveGroupInfo)))
        }

        layGift.setOnClickListener {
            startActivity(LiveGroupGiftActivity::class.java, mapOf("liveGroupInfo" to toJson(liveGroupInfo)))
        }

        // Pull-to-refresh always reloads in "normal" mode, so the dashboard is re-rendered.
        layRefresh.initialPullEvent(Runnable { requestLiveGroupInfo("normal") }, layScroll)

        vCoverEdit.setOnClickListener {
            // Opens the image editor with these string extras: the current image, the action
            // "liveGroupIcon", the serialized group and a 370:168 crop ratio. The two arrays are
            // paired by position.
            startActivityForResult(PropertyIconEditActivity::class.java, RequestCode.LIFE_PICTURE,
                    arrayOf("pictureUrl", "action", "liveGroupInfo", "widthRatio", "heightRatio"),
                    arrayOf("" + liveGroupInfo.image, "liveGroupIcon", toJson(liveGroupInfo), "370", "168")
            )
        }

        tvOverLive.setOnClickListener {
            requester(this).liveGroupFinish(liveGroupInfo.groupId)
                    .requestSchedulers()
                    .attach(this)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        // After the group is finished, a refresh event is posted. FINISH_EXCEPT is
                        // also posted with MainActivity's simple name.
                        override fun onSuccess(o: EmptyEntity) {
                            postEvent(Bus.LIVE_GROUP_REFRESH)
                            postEvent(Bus.FINISH_EXCEPT, MainActivity::class.java.simpleName)
                        }
                    }.ui(ReqUi().loadingDialog(this, "处理中")))
        }

        // Initial load. This runs even when "tripEdit1" already started one above.
        requestLiveGroupInfo("normal")
    }

    private fun requestLiveGroupInfo(type: String) {
        requester(this).liveGroupInfo(liveGroupId)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<LiveGroupInfo, LiveGroupInfo>() {
                    override fun onSuccess(o: LiveGroupInfo) {
                        // A response without groupObj is treated as a data error and closes this
                        // screen.
                        if (o.groupObj == null) {
                            toast("数据错误")
                            this@LiveGroupActivity.finish()
                            return
                        }

                        liveGroupInfo = o.groupObj!!
                        // "RightAway" skips refresh, so this response never updates the dashboard
                        // views; only the normal loads render it.
                        if (type == "RightAway") {
                            this@LiveGroupActivity.startActivity(LiveRoomGuideActivity1::class.java, mapOf("liveGroupInfo" to toJson(liveGroupInfo)))
                            return
                        }
                        refresh()
                    }
                }.ui(ReqUi().fadeIn(layScroll).pull(layRefresh).toast2()))
    }

    @SuppressLint("SetTextI18n")
    private fun refresh() {
        val info = liveGroupInfo

        layTitle?.apply {
            title(info.groupName ?: "")
        }

        // Only modes 0 and 1 change the trip and invite-line visibility. Any other value leaves
        // them as they were.
        if (info.liveMode == 1) {
            layTrip.visibility = View.GONE
            layInviteLine.visibility = View.GONE
        } else if (info.liveMode == 0) {
            layTrip.visibility = View.VISIBLE
            layInviteLine.visibility = View.VISIBLE
        }

        // The guide block is filled and shown only when guideObj is present.
        info.guideObj?.run {
            vDisplayName.text = displayName()
            vAvatar.load(icon, circleCrop())
            layGuideInfo.visibility = View.VISIBLE
        }

        // A null or empty image falls back to the bundled blurred cover.
        if (info.image.isNullOrEmpty()) {
            vCover.setImageResource(R.mipmap.live_scenic_cover_blur)
        } else {
            vCover.load(info.image, info.centerCrop())
        }

        vMemberCount.text = "${info.audienceCount}位听众"
        vGroupMemberCount.text = "${info.member}个团员 ${info.visitor}个散客"
        vGiftCount.text = "当前 ${info.receiveGifts} 件"
        vEarningCount.text = "当前 ${info.obtainPrice} 元"
        // A null trip list is shown as 0 trips.
        vTripCount.text = "已设置${info.liveInfoList?.size ?: 0}个行程"

        // Group status "0" runs after the defaults above, so its texts replace them. It also hides
        // cover editing, settings, invite and enter. Nothing here makes those controls visible
        // again.
        if (info.groupStatus == "0") {
            vGroupMemberCount.text = "${info.member}个团员"
            vMemberCount.text = "团已结束"
            vCoverEdit.visibility = View.GONE
            laySettings.visibility = View.GONE
            laySettingsLine.visibility = View.GONE
            layInvite.visibility = View.GONE
            layInviteLine.visibility = View.GONE
            vEnter.visibility = View.GONE
        }
    }

    // The base handling runs first. Either refresh event triggers a normal reload, which
    // re-renders the dashboard.
    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        when (event.act) {
            Bus.LIVE_GROUP_REFRESH, Bus.LIVE_TRIP_REFRESH -> requestLiveGroupInfo("normal")
        }
    }
}
