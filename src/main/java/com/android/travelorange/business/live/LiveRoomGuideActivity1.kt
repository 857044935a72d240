/*
 * Runs the guide's side of a live audio tour room. The group info JSON from the intent is parsed,
 * then a SoundService is started and bound. When it connects, the screen is filled, location
 * sharing starts and the signalling channel is joined. Voice goes through the service's RTC
 * engine, and is joined only after audio permission and a server token. Channel messages and local
 * tips are posted as bus events and come back through handleBusEventImpl into the chat list. Many
 * methods dereference soundService with !!, so they must run after onServiceConnected; leaving
 * broadcasts a pause status and releases channels, service and location.
 */
package com.android.travelorange.business.live

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.android.travelorange.AMapLocationManager
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.apiEmptyObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.AgoraToken
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.LiveScenicSpotLiveInfo
import com.android.travelorange.api.resp.TouristInfo
import com.android.travelorange.asyncInterval
import com.android.travelorange.centerCrop
import com.android.travelorange.circleCrop
import com.android.travelorange.currUser
import com.android.travelorange.fromJson
import com.android.travelorange.initialAdapter
import com.android.travelorange.load
import com.android.travelorange.loge
import com.android.travelorange.postEvent
import com.android.travelorange.requestPermissions
import com.android.travelorange.spReadString
import com.android.travelorange.toJson
import com.android.travelorange.toast
import com.android.travelorange.zeroFill
import com.android.travelorange.business.service.SoundService
import com.binaryfork.spanny.Spanny
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import io.agora.NativeAgoraAPI
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.android.synthetic.main.live_room_guide_activity.*

class LiveRoomGuideActivity1 : BaseActivity(), AMapLocationListener {

    // Set in onServiceConnected; soundService is taken from it, so any engine call made before the
    // service connects throws on the !! dereference.
    private var binder: SoundService.MyLiveRoomGuideBindler? = null
    private var soundService: SoundService? = null

    // True means local audio capture is disabled; flipped by the mute button.
    private var isMute = false
    private lateinit var channelId: String
    var aMapLocationManager: AMapLocationManager? = null
    // Elapsed speaking time in seconds. It is seeded from liveTime in resetBasicInfo, raised by
    // one on each speakingRecordTask tick, and sent as liveTime in every status message.
    var speakingTime = 0
    // Started only when the loaded status is 2; disposed in onDestroy.
    var speakingRecordTask: Disposable? = null
    var locationTask: Disposable? = null
    // Raw intent JSON, kept so the same group info can be forwarded to SoundService.
    private var jsonString: String? = null

    lateinit var liveGroupInfo: LiveGroupInfo
    lateinit var currLiveInfo: LiveScenicSpotLiveInfo

    // Planned duration in seconds: showTime is multiplied by 60, e.g. showTime 45 gives 2700.
    private var planTotalTime = 0


    // Guards liveChannelJoin and liveChanelLeave. It becomes true only once the token request
    // succeeds and joinChannel has been called.
    private var initialLiveConnected = false
    // Guards signalJoin and signalLeave, so the callback is installed and the channel is joined or
    // left once per activity.
    private var initialSignalConnected = false
    // Kept so onDestroy stops the same service that was started here.
    private var intentTo: Intent?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        setStatusBarDarkTheme(false)
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.live_room_guide_activity)

        jsonString = intent.getStringExtra("liveGroupInfo")
        liveGroupInfo = fromJson(intent.getStringExtra("liveGroupInfo"), LiveGroupInfo::class.java)
        // liveInfoObj wins over the first entry of liveInfoList. If both are missing, or guideObj
        // or roomNo below is null, creation throws.
        currLiveInfo = liveGroupInfo.liveInfoObj ?: liveGroupInfo.liveInfoList!![0]
        // The room number is used as the channel name for both the RTC voice channel and the
        // signalling channel.
        channelId = liveGroupInfo.guideObj!!.roomNo!!

        mRecycler.initialAdapter(listOf(liveChatAdapter))
        // Drawn before any live info loads: planTotalTime is still 0, so only the elapsed part is
        // shown.
        notifyUIRecordTimeInfoChanged()

        layMembers.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        layMembers.adapter = liveHorizontalMemberAdapter
        resetMemberInfo()

        // isLocation tracks the current sharing state. letLocationStart only asks for permission;
        // LocationStartConsumer handles the result.
        vLocationImage.setOnClickListener {
            if (!isLocation) {
                letLocationStart()
                isLocation = true
            } else {
                letLocationRelease()
                isLocation = false
            }
        }

        vResume.setOnClickListener(LiveRoomGuideClickListener(this))

        // Needs the service to be bound. muteAllRemoteAudioStreams(true) is called in both
        // branches, so remote audio stays muted either way; only local capture changes.
        vMuteImage.setOnClickListener {
            isMute = !isMute
            if (isMute) {
                soundService!!.rtcEngine.enableLocalAudio(false)
                soundService!!.rtcEngine.muteAllRemoteAudioStreams(true)
                vMuteText.text = "静音中"
                vMuteImage.setImageResource(R.mipmap.live_mute_pressed)
            } else {
                soundService!!.rtcEngine.enableLocalAudio(true)
                soundService!!.rtcEngine.muteAllRemoteAudioStreams(true)
                vMuteText.text = "静音"
                vMuteImage.setImageResource(R.mipmap.live_mute_normal)
            }
        }
        // On API 26 and above the service is started in the foreground and stopped in onDestroy.
        // Below that it is only bound, so it lives as long as the binding.
        intentTo = Intent(this, SoundService::class.java)
        intentTo!!.putExtra("liveGroupInfo", jsonString.toString())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intentTo)
        }
        // BIND_AUTO_CREATE creates the service if needed; the rest of the setup waits for
        // con.onServiceConnected.
        bindService(intentTo, con, BIND_AUTO_CREATE)


    }

    // Called from onServiceConnected, because the status broadcast and the RTC join here both need
    // soundService. It fills the header, seeds both timers and sets the resume button from
    // currLiveInfo.status.
    private fun resetBasicInfo() {
        liveGroupInfo.let { groupTab ->
            vScenicSpot.text = groupTab.groupName

            groupTab.guideObj?.let {
                vAvatar.load(it.icon, it.circleCrop())
                vDisplayName.text = it.displayName()
                layGuideInfo.visibility = View.VISIBLE
            }

            currLiveInfo.let { scenicSpotLiveInfo ->
                speakingTime = scenicSpotLiveInfo.liveTime.toInt()
                planTotalTime = scenicSpotLiveInfo.showTime * 60
                liveStatus = scenicSpotLiveInfo.status

                // Broadcasts the loaded status and elapsed time before branching, so listeners
                // already in the channel sync up.
                sendSpecialNotifyLiveStatus()

                // Only status 2 joins voice and starts the ticker. Statuses 1, 3 and 4 just set
                // the button and redraw the timer; other values leave the button as laid out.
                if (liveStatus == 2) {
                    liveChannelJoin()
                    
                    vResumeText.text = "正在讲解"
                    vResume.setImageResource(R.mipmap.live_resume_pressed)
                    // Each tick adds one to speakingTime and redraws, and the timer text reads
                    // speakingTime as seconds.
                    speakingRecordTask = asyncInterval(1, 1, Runnable {
                        speakingTime++
                        notifyUIRecordTimeInfoChanged()
                    })
                } else if (liveStatus == 1) {

                    vResumeText.text = "开始讲解"
                    vResume.setImageResource(R.mipmap.live_resume_normal)
                    notifyUIRecordTimeInfoChanged()
                } else if (liveStatus == 3) {
                    vResumeText.text = "继续讲解"
                    vResume.setImageResource(R.mipmap.live_resume_normal)
                    notifyUIRecordTimeInfoChanged()
                } else if (liveStatus == 4) {
                    vResumeText.text = "已结束"
                    vResume.setImageResource(R.mipmap.live_resume_normal)
                    notifyUIRecordTimeInfoChanged()
                }

                // Falls back to the bundled blurred images when sightObj or its image is missing.
                // Otherwise the top view is a plain crop and the bottom one is a Glide blur
                // (radius 12, sampling 2) with a 200 ms crossfade.
                var scenicCover: String? = null
                scenicSpotLiveInfo.sightObj?.let {
                    scenicCover = it.sightImage
                }
                if (scenicCover.isNullOrEmpty()) {
                    vCoverTop.setImageResource(R.mipmap.live_scenic_cover_blur)
                    vCoverBottom.setImageResource(R.mipmap.live_scenic_cover_blur_b)
                } else {
                    vCoverTop.load(scenicCover, scenicSpotLiveInfo.centerCrop())
                    Glide.with(this).load(scenicCover)
                            .apply(RequestOptions().transform(BlurTransformation(12, 2))
                                    .placeholder(R.mipmap.live_scenic_cover_blur))
                            .transition(DrawableTransitionOptions().crossFade(200))
                            .into(vCoverBottom)
                }
            }
        }
    }

    fun showSwitchDialog() {
        // Hands the dialog elapsed and planned seconds, with SwitchDialogListener bound to this
        // activity.
        LiveGroupPauseDialog.Builder(this).setParams(speakingTime, planTotalTime, SwitchDialogListener(this)).create().show()
    }

    private fun resetMemberInfo() {
        // Asks for the whole list in one page (size Int.MAX_VALUE). It runs on create and again
        // each time someone joins the signalling channel; an empty list hides the strip.
        requester().liveGroupUserList(0, Int.MAX_VALUE, liveGroupInfo.groupId, 0).requestSchedulers().attach(this).subscribe(object : SimpleObserver<TouristInfo, TouristInfo>() {
            override fun onSuccess(o: TouristInfo) {
                vMemberCount.text = "${o.userList.size}位听众"
                liveHorizontalMemberAdapter.set(o.userList)
                layMember.visibility = if (o.userList.isEmpty()) View.GONE else View.VISIBLE
            }
        })
    }


    private var isLocation = false
    // On connect the order matters: soundService is set first, because resetBasicInfo, location
    // start and signalJoin all use it. Disconnect does nothing, so the old reference is kept.
    private val con = object :ServiceConnection{
        override fun onServiceDisconnected(name: ComponentName?) {}
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            binder = service as SoundService.MyLiveRoomGuideBindler
            soundService = binder!!.getSoundService()
            resetBasicInfo()
            letLocationStart()
            isLocation = true
            signalJoin()
        }
    }

    // Uploads the coordinates saved in the "location" preferences, not the fields of aMapLocation,
    // with longitude passed before latitude. The request is not attached to the activity.
    override fun onLocationChanged(aMapLocation: AMapLocation) {
        val lat = spReadString("location", "lastLatitude")
        val lng = spReadString("location", "lastLongitude")
        val city = spReadString("location", "lastCity")
        requester().liveGuidePositionUpload(lng ,lat,city).requestSchedulers().subscribe(apiEmptyObserver())
    }

    // Splits seconds into h:m:s. For example, speakingTime 3725 gives 1, 2 and 5. With
    // planTotalTime 3600 that counts as overflow, so the elapsed part is drawn red, followed by
    // the plan 1:0:0.
    fun notifyUIRecordTimeInfoChanged() {
        // Strictly greater: speaking exactly the planned time is not overflow.
        val isOverflow = speakingTime > planTotalTime
        val speakingHour = speakingTime / 3600
        val speakingMin = (speakingTime % 3600) / 60
        val speakingSec = (speakingTime % 3600) % 60
        val planHour = planTotalTime / 3600
        val planMin = (planTotalTime % 3600) / 60
        val planSec = (planTotalTime % 3600) % 60
        vTime.visibility = View.VISIBLE
        // With no plan (0 or less), only the elapsed time is shown.
        if (planTotalTime > 0) {
            vTime.text = Spanny().append("已讲解 ")
                    .also {
                        if (isOverflow) {
                            it.append(speakingHour.zeroFill() + ":" + speakingMin.zeroFill() + ":" + speakingSec.zeroFill(), ForegroundColorSpan(0xFFFF0000.toInt()))
                        } else {
                            it.append(speakingHour.zeroFill() + ":" + speakingMin.zeroFill() + ":" + speakingSec.zeroFill())
                        }
                    }
                    .append(" / ").append("计划 ${planHour.zeroFill()}:${planMin.zeroFill()}:${planSec.zeroFill()}")
        } else {
            vTime.text = Spanny().append(speakingHour.zeroFill() + ":" + speakingMin.zeroFill() + ":" + speakingSec.zeroFill())
        }
    }

    // Also called from onDestroy whatever the current state; both the task and the manager are
    // null-checked, so ones never created are skipped.
    private fun letLocationRelease() {
        locationTask?.dispose()
        aMapLocationManager?.let {
            it.unregisterCallback(this)
            it.stopLocationAndRelease()
        }
        vLocationText.text = "共享定位"
        vLocationImage.setImageResource(R.mipmap.live_location_normal)
    }

    // Only coarse location is requested; LocationStartConsumer receives the grant result with this
    // activity.
    private fun letLocationStart() {
        requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), LocationStartConsumer(this))
    }

    // Does nothing once connected. If permission is denied, nothing happens and the flag stays
    // false, so a later call asks again.
    fun liveChannelJoin() {
        if (!initialLiveConnected) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), object : Consumer<Boolean> {
                override fun accept(granted: Boolean) {
                    if (granted) {
                        soundService!!.rtcEngine.enableLocalAudio(true)
                        soundService!!.rtcEngine.muteAllRemoteAudioStreams(true)
                        // Volume reports every 500 ms with smoothing factor 3.
                        soundService!!.rtcEngine.enableAudioVolumeIndication(500, 3)

                        // The numeric user id is passed as a string and turned back into an Int in
                        // getToken.
                        getToken(currUser().userId.toString())
                    }
                }
            })
        }
    }

    // The token is requested for this uid and channel. Only on success is the channel joined and
    // initialLiveConnected set, so a second call while the request is pending sends another
    // request.
    private fun getToken(uid :String){
        requester().queryAgoraToken(uid,channelId).requestSchedulers().attach(this).subscribe(object : SimpleObserver<AgoraToken, AgoraToken>() {
            override fun onSuccess(o: AgoraToken) {
                // uid.toInt() throws if the id string is not numeric.
                soundService!!.joinChannel(o.token!!, channelId, uid.toInt())
                loge("LiveRoomGuide liveChannelJoin [${channelId}] ${currUser().userId}")
                initialLiveConnected = true
            }
        })
    }

    fun liveChanelLeave() {
        if (initialLiveConnected) {
            // Only leaves if a join was completed, so calling this from onDestroy without a prior
            // join is a no-op.
            soundService!!.leaveChannel(channelId)
            loge("LiveRoomGuide liveChanelLeave ${currUser().userId}")
            initialLiveConnected = false
        }
    }

    // With status 0, login2 is called, and onLoginSuccess later joins the channel; with status 2
    // it joins directly. Other statuses join nothing, but the flag is still set.
    private fun signalJoin() {
        if (!initialSignalConnected) {
            loge("room 加入聊天直播间 [${channelId}]")
            // The hardware volume keys then adjust the voice-call stream while in the room.
            volumeControlStream = AudioManager.STREAM_VOICE_CALL

            soundService!!.agoraSignalApi.callbackSet(signalCallback)

            // 0：未登录，2：已登录
            if (soundService!!.agoraSignalApi.status == 0) {
                soundService!!.agoraSignalApi.login2(soundService!!.agoraApiAppId, "${currUser().userId}", "_no_need_token", 0, "", 5, 1)
            } else if (soundService!!.agoraSignalApi.status == 2) {
                soundService!!.agoraSignalApi.channelJoin(channelId)
            }
            initialSignalConnected = true
        }
    }

    // The callback is cleared before channelLeave, so later signalling events no longer reach this
    // activity's handlers.
    private fun signalLeave() {
        if (initialSignalConnected) {
            loge("room 离开聊天直播间 [${channelId}]")

            soundService!!.agoraSignalApi.callbackSet(null)

            soundService!!.agoraSignalApi.channelLeave(channelId)
            initialSignalConnected = false
        }
    }


    // The pause broadcast must come before signalLeave, because it is sent over the still-joined
    // signalling channel. The server is then told state 3 before voice, signalling, service and
    // location are released.
    override fun onDestroy() {
        super.onDestroy()

        sendPauseNotifyLiveStatus()
        var sightId = currLiveInfo.sightId.toString()
        // A sightId of 0 or less is sent as an empty string.
        if (currLiveInfo.sightId <= 0) {
            sightId = ""
        }
        requester().liveScenicSpotStateChange(liveGroupInfo.groupId, sightId,currLiveInfo.isCustomizeSight,3 ).requestSchedulers().subscribe(apiEmptyObserver())

        liveChanelLeave()
        signalLeave()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopService(intentTo)
        }
        unbindService(con)
        postEvent(Bus.LIVE_GROUP_REFRESH)
        letLocationRelease()
        speakingRecordTask?.dispose()
    }

    // Append-only chat list; messages are never removed or replaced.
    class LiveChatAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val dataList = ArrayList<LiveMsgInfo>()

        fun add(source: LiveMsgInfo) {
            dataList.add(source)
            // Reports one item inserted at the new last index; e.g. the third message gives size 3
            // and position 2.
            notifyItemRangeInserted(dataList.size - 1, 1)
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.live_chat_list_content, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = dataList[position]
            (holder as ViewHolder).refresh(data, position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            lateinit var lmi: LiveMsgInfo
            var pos = -1
            private val vText = itemView.findViewById<TextView>(R.id.vText)

            fun refresh(liveMsgInfo: LiveMsgInfo, position: Int) {
                lmi = liveMsgInfo
                pos = position

                // Type 0 is chat with role icon and sender name, 1 a join notice, 2 a plain tip,
                // 10 a like, 11 a gift; 3 and unknown types render empty text.
                vText.text = when (lmi.type) {
                    0 -> Spanny()
                            .also {
                                if (lmi.sender != null) {
                                    // A sender of type 1 gets the group icon, any other type the
                                    // tourist icon.
                                    it.append("", ImageSpan(itemView.context, if (lmi.sender!!.type == 1) R.mipmap.live_group_tip2 else R.mipmap.live_tourist_tip2))
                                    it.append(" ")
                                    it.append("${lmi.sender!!.name}：")
                                }
                            }
                            .append(lmi.content)
                    1 -> "${lmi.content}进入了直播间"
                    2 -> lmi.content
                    3 -> ""
                    10 -> Spanny()
                            .also {
                                if (lmi.sender != null) {
                                    it.append("", ImageSpan(itemView.context, if (lmi.sender!!.type == 1) R.mipmap.live_group_tip2 else R.mipmap.live_tourist_tip2))
                                    it.append(" ")
                                    it.append("${lmi.sender!!.name} 送出爱心x1", ForegroundColorSpan(0xFFE6A843.toInt()))
                                }
                            }
                    11 -> Spanny()
                            .also {
                                // Both sender and gift must be present; otherwise the row stays
                                // empty.
                                if (lmi.sender != null && lmi.gift != null) {
                                    it.append("", ImageSpan(itemView.context, if (lmi.sender!!.type == 1) R.mipmap.live_group_tip2 else R.mipmap.live_tourist_tip2))
                                    it.append(" ")
                                    it.append("${lmi.sender!!.name} 送出${lmi.gift!!.giftName}x${lmi.gift!!.totalCount}", ForegroundColorSpan(0xFFE6A843.toInt()))
                                }
                            }
                    else -> ""
                }
            }

        }
    }

    // Avatar strip for listeners; set replaces the whole list and redraws all rows.
    class LiveHorizontalMemberAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val dataList = ArrayList<TouristInfo>()

        fun set(source: List<TouristInfo>) {
            dataList.clear()
            dataList.addAll(source)
            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.live_chat_list_member, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = dataList[position]
            (holder as ViewHolder).refresh(data, position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            lateinit var lai: TouristInfo
            var pos = -1
            private val vAvatar = itemView.findViewById<ImageView>(R.id.vAvatar)
            private val vType = itemView.findViewById<ImageView>(R.id.vType)

            fun refresh(liveAccountInfo: TouristInfo, position: Int) {
                lai = liveAccountInfo
                pos = position
                lai.let {
                    vAvatar.load(it.icon, it.circleCrop())
                    // Type 2 and 3 share the tourist badge; other values hide it, which also
                    // clears the badge left on a recycled row.
                    when (it.joinType) {
                        1 -> {
                            vType.visibility = View.VISIBLE
                            vType.setImageResource(R.mipmap.live_group_tip1)
                        }
                        2 -> {
                            vType.visibility = View.VISIBLE
                            vType.setImageResource(R.mipmap.live_tourist_tip1)
                        }
                        3 -> {
                            vType.visibility = View.VISIBLE
                            vType.setImageResource(R.mipmap.live_tourist_tip1)
                        }
                        else -> {
                            vType.visibility = View.GONE
                        }
                    }
                }
            }

        }
    }

    private val liveHorizontalMemberAdapter = LiveHorizontalMemberAdapter()

    private val liveChatAdapter = LiveChatAdapter()

    private val liveCallback = object {}

    // 信令频道回调
    private val signalCallback = object : NativeAgoraAPI.CallBack() {
        // Publishes this user's id and nickname as the "info" attribute, then joins the channel,
        // finishing the status-0 path in signalJoin.
        override fun onLoginSuccess(uid: Int, fd: Int) {
            loge("agoraSignalApi  onLoginSuccess uid [$uid]  fd[$fd]")

            soundService!!.agoraSignalApi.setAttr("info", toJson(LiveAccountInfo().also { it.userId = currUser().userId; it.name = currUser().nickName }))
            soundService!!.agoraSignalApi.channelJoin(channelId)
        }

        override fun onLoginFailed(ecode: Int) {
            loge("agoraSignalApi  onLoginFailed ecode [$ecode]")
            postEvent(Bus.LIVE_LOGIN_FAIL, ecode)
        }

        // The rules tip is only shown locally; the join notice is then broadcast to the channel.
        override fun onChannelJoined(channelID: String?) {
            loge("agoraSignalApi onChannelJoined channelID $channelID ")
            tip("示例旅行提倡健康的直播环境。请不要传播任何违法、违规、低俗等不良的信息。")
            sendSelfJoined()
        }

        override fun onChannelUserJoined(account: String, uid: Int) {
            loge("agoraSignalApi  onChannelUserJoined account [$account]   uid [$uid]")
            // The attribute reply is only logged in onUserAttrResult; the member strip is
            // refreshed from the server instead.
            soundService!!.agoraSignalApi.getUserAttr(account, "info")
            resetMemberInfo()
        }

        override fun onUserAttrResult(account: String, name: String, value: String) {
            loge("agoraSignalApi  onUserAttrResult account [$account]  name[$name] value[$value]")
        }

        override fun onChannelUserLeaved(account: String, uid: Int) {
            loge("agoraSignalApi  onChannelUserLeaved account [$account]  uid[$uid]")
        }

        override fun onLogout(i: Int) {
            loge("agoraSignalApi  onLogout i[$i]")
            postEvent(Bus.LIVE_LOGOUT, i)
        }

        override fun onMessageInstantReceive(account: String, uid: Int, msg: String) {
            loge("agoraSignalApi  onMessageInstantReceive  account = $account uid = $uid msg = $msg")
        }

        override fun onMessageChannelReceive(channelID: String, account: String, uid: Int, msg: String) {
            loge("agoraSignalApi  onMessageChannelReceive  account = $account uid = $uid msg = $msg")
            // Messages for any other channel are ignored.
            if (channelID == channelId) {
                receivedMsg(msg)
            }
        }

        override fun onMessageSendSuccess(messageID: String) {
            loge("agoraSignalApi  onMessageSendSuccess  messageID = $messageID ")
        }


        override fun onMessageSendError(messageID: String, ecode: Int) {
            loge("agoraSignalApi  onMessageSendError  messageID = $messageID  ecode = $ecode ")
        }

        override fun onLog(txt: String) {

        }

        override fun onError(name: String?, ecode: Int, desc: String?) {
            loge("agoraSignalApi  onError name [$name]  ecode[$ecode]  desc[$desc]")
        }
    }


    private fun sendSelfJoined() {
        val newMsg = LiveMsgInfo()
        // Type 1 with the nickname as content; handleNewMessageOnUiThread answers type 1 with a
        // status broadcast.
        newMsg.type = 1
        newMsg.content = currUser().nickName
        soundService!!.agoraSignalApi.messageChannelSend(channelId, toJson(newMsg), "")
    }

    // Goes through the event bus, not the channel, so only this device shows it.
    private fun tip(content: String) {
        val newMsg = LiveMsgInfo()
        newMsg.type = 2
        newMsg.content = content
        postEvent(Bus.LIVE_NEW_MESSAGE, newMsg)
    }

    // Malformed JSON is caught and printed, and that message is dropped.
    private fun receivedMsg(messageJson: String) {
        try {
            val receivedMsg = fromJson(messageJson, LiveMsgInfo::class.java)
            postEvent(Bus.LIVE_NEW_MESSAGE, receivedMsg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Local copy of the room status: loaded from the server in resetBasicInfo, reset to 1 when
    // pausing, sent in status broadcasts.
    var liveStatus = 1

    // Always broadcasts status 3 with the current elapsed time, then resets the local status to 1.
    // Null-checked calls let it run from onKeyDown or onDestroy before the service is bound.
    private fun sendPauseNotifyLiveStatus() {
        val newMsg = LiveMsgInfo()
        newMsg.type = 30
        newMsg.sender = LiveAccountInfo().also { it.name = currUser().nickName }
        newMsg.content = ""
        newMsg.liveTime = speakingTime
        newMsg.liveStatus = 3
        liveStatus = 1
        soundService?.agoraSignalApi?.messageChannelSend(channelId, toJson(newMsg), "")
    }

    // Sends the current liveStatus and elapsed time; requires a bound service.
    fun sendSpecialNotifyLiveStatus() {
        val newMsg = LiveMsgInfo()
        newMsg.type = 30
        newMsg.sender = LiveAccountInfo().also { it.name = currUser().nickName }
        newMsg.content = ""
        newMsg.liveTime = speakingTime
        newMsg.liveStatus = liveStatus
        soundService!!.agoraSignalApi.messageChannelSend(channelId, toJson(newMsg), "")
    }

    // LIVE_NEW_MESSAGE must carry a LiveMsgInfo and LIVE_LOGOUT an Int, or the casts throw.
    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)

        when (event.act) {
            Bus.LIVE_NEW_MESSAGE -> {
                val liveMsgInfo = event.obj as LiveMsgInfo
                handleNewMessageOnUiThread(liveMsgInfo)
            }
            Bus.LIVE_LOGIN_FAIL -> {
                toast("登录失败，请重新进入房间")
            }
            Bus.LIVE_LOGOUT -> {
                val i = event.obj as Int
                // Codes 102 and 103 get their own reason text; any other code shows just the
                // number.
                when (i) {
                    102 -> {
                        toast("弹幕连接断开 [$i] reason : 断网")
                    }
                    103 -> {
                        toast("弹幕连接断开 [$i] reason : 被挤下线")
                    }
                    else -> {
                        toast("弹幕连接断开 [$i]")
                    }
                }
            }
        }
    }

    private fun handleNewMessageOnUiThread(liveMsgInfo: LiveMsgInfo) {
        // Types 0, 2, 10 and 11 are appended and scrolled into view once there is more than one
        // row. Type 1 first re-broadcasts the status so newcomers learn it, and is appended
        // without scrolling. Status messages (30) and other types are not shown.
        when (liveMsgInfo.type) {
            0,
            2,
            10,
            11 -> {
                liveChatAdapter.add(liveMsgInfo)
                if (liveChatAdapter.itemCount > 1) {
                    loge("----------------列表个数：${liveChatAdapter.itemCount - 1}")
                    mRecycler.scrollToPosition(liveChatAdapter.itemCount - 1)
                }
            }
            1 -> {
                sendSpecialNotifyLiveStatus()
                liveChatAdapter.add(liveMsgInfo)
            }
        }
    }

    // The back key broadcasts the pause status, then defers to default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK ->{
                sendPauseNotifyLiveStatus()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
