/*
 * Runs the tour guide's side of a live scenic-spot broadcast. It reads a LiveGroupInfo JSON from
 * the launch intent, shows the group, the guide, a cover image and a speaking timer, and lets the
 * guide start, pause, resume and finish narration. Each status change goes to the server through
 * liveScenicSpotStateChange first. Only after the server accepts it does the code join or leave
 * the Agora RTC voice channel, update liveStatus, start or stop the timer and broadcast a type-30
 * status message on the Agora signaling channel. Signaling callbacks turn incoming chat into Bus
 * events, which handleBusEventImpl feeds into the chat list, while location sharing periodically
 * uploads the guide's position. Both channels use the guide's room number as channelId, and
 * onDestroy reports a pause, leaves both channels and stops every background task.
 */
package com.android.travelorange.business.live

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.media.AudioManager
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.apiEmptyObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.AgoraToken
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.LiveScenicSpotLiveInfo
import com.android.travelorange.api.resp.TouristInfo
import com.android.travelorange.view.AlertDialog3
import com.android.travelorange.loge
import com.android.travelorange.currUser
import com.android.travelorange.toJson
import com.android.travelorange.fromJson
import com.android.travelorange.initialAdapter
import com.android.travelorange.load
import com.android.travelorange.circleCrop
import com.android.travelorange.centerCrop
import com.android.travelorange.asyncInterval
import com.android.travelorange.spReadString
import com.android.travelorange.requestPermissions
import com.android.travelorange.zeroFill
import com.android.travelorange.postEvent
import com.android.travelorange.toast
import com.android.travelorange.startActivity
import com.binaryfork.spanny.Spanny
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import io.agora.NativeAgoraAPI
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.live_room_guide_activity.*

class LiveRoomGuideActivity : BaseActivity(), AMapLocationListener {

    // The guide's room number. The same id names the RTC voice channel, the signaling channel and
    // the token request, and incoming channel messages are filtered against it.
    private lateinit var channelId: String
    // Parsed from the "liveGroupInfo" intent extra in onCreate. Every server call takes groupId
    // from here, and it is serialized again when handing off to the trip screen.
    private lateinit var liveGroupInfo: LiveGroupInfo
    // The live record whose sightId, isCustomizeSight, status, liveTime and showTime drive the
    // state-change requests and the timer. Later state changes update liveStatus, not this object.
    private lateinit var currLiveInfo: LiveScenicSpotLiveInfo
    // A new instance replaces this one on every location tick, with this activity registered as
    // its callback. letLocationRelease releases the current one.
    var aMapLocationManager: AMapLocationManager? = null
    // Repeating task that rebuilds the location manager. It is disposed before a restart and on
    // release, so at most one such task is kept.
    private var locationTask: Disposable? = null

    // Toggle state for vLocationImage. True means letLocationStart was the last action requested,
    // whether or not permission was granted.
    private var isLocation: Boolean = false
    // Flipped on every tap of vMuteImage. True means local microphone capture was switched off
    // through the RTC engine.
    private var isMute: Boolean = false


    // Planned narration length in seconds, from showTime multiplied by 60. A value of 0 makes the
    // timer show elapsed time only.
    private var planTotalTime: Int = 0
    var speakingTime: Int = 0    //秒
    // Ticker that increments speakingTime. It starts whenever status becomes 2 and is disposed on
    // pause, finish and destroy.
    var speakingRecordTask: Disposable? = null


    private val liveHorizontalMemberAdapter = LiveHorizontalMemberAdapter()
    private val liveChatAdapter = LiveChatAdapter()

    // Shared Agora objects held by App. The worker thread owns rtcEngine and the event-handler
    // list that liveCallback is added to.
    private val agoraLiveWorkApi = App.get().agoraLiveWorkerThread()
    private val agoraSignalApi = App.get().agoraSignalApi()
    private val agoraApiAppId = App.get().agoraApiAppId()

    // Guards so that signalJoin and liveChannelJoin act only once, and the matching leave methods
    // act only after a join.
    private var initialSignalConnected: Boolean = false
    private var initialLiveConnected: Boolean = false


    // Order matters here. liveGroupInfo must be parsed before any view setup reads it, and
    // resetBasicInfo must load speakingTime and planTotalTime before the first timer render.
    // signalJoin runs last, after the views and listeners exist.
    override fun onCreate(savedInstanceState: Bundle?) {
        setStatusBarDarkTheme(false)
        super.onCreate(savedInstanceState)

        // Keeps the display awake for as long as this screen is shown.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.live_room_guide_activity)

        // The extra must exist and must carry liveInfoObj and guideObj.roomNo, otherwise the !!
        // operators throw during startup.
        liveGroupInfo = fromJson(intent.getStringExtra("liveGroupInfo"), LiveGroupInfo::class.java)
        currLiveInfo = liveGroupInfo.liveInfoObj!!
        channelId = liveGroupInfo.guideObj!!.roomNo!!


        mRecycler.initialAdapter(listOf(liveChatAdapter))

        resetBasicInfo()
        // Draws the timer once so it shows restored values before any tick arrives.
        notifyUIRecordTimeInfoChanged()

        layMembers.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        layMembers.adapter = liveHorizontalMemberAdapter
        resetMemberInfo()

        // Location sharing starts switched on, so the flag is set to match.
        letLocationStart()
        isLocation = true

        // Alternates between starting and releasing location sharing, keeping isLocation in step
        // with the last action.
        vLocationImage.setOnClickListener {
            if (!isLocation) {
                letLocationStart()
                isLocation = true
            } else {
                letLocationRelease()
                isLocation = false
            }
        }

        // Acts on liveStatus. A status of 1 (not started) or 3 (paused) asks the server for 2, a
        // status of 2 asks for 3, and 4 only shows a toast. Any other value does nothing.
        vResume.setOnClickListener {
            if (liveStatus == 1 || liveStatus == 3) {
                // A non-positive sightId is sent as an empty string. For example, sightId 0 gives
                // "" and 57 gives "57".
                val sightId = (currLiveInfo.sightId).toString().let { if (currLiveInfo.sightId <= 0) "" else it }
                requester().liveScenicSpotStateChange(liveGroupInfo.groupId, sightId, currLiveInfo.isCustomizeSight, 2)
                        .requestSchedulers()
                        .attach(this@LiveRoomGuideActivity)
                        .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                            // Local state changes only after the server accepts status 2. The code
                            // joins voice, broadcasts the new status, updates the button and then
                            // starts the ticker.
                            override fun onSuccess(o: EmptyEntity) {
                                liveChannelJoin()
                                liveStatus = 2
                                sendSpecialNotifyLiveStatus()
                                vResumeText.text = "正在讲解"
                                vResume.setImageResource(R.mipmap.live_resume_pressed)

                                // Each tick adds one to speakingTime (seconds, per the field
                                // comment) and redraws the timer text.
                                speakingRecordTask = asyncInterval(1L, 1L, Runnable {
                                    speakingTime++
                                    notifyUIRecordTimeInfoChanged()
                                })
                                // Other screens listening for this event refresh the trip.
                                postEvent(Bus.LIVE_TRIP_REFRESH)
                            }
                        }.ui(ReqUi().toast2()))
            } else if (liveStatus == 2) {
                // This branch sends sightId as its plain string, without the empty-string rule.
                val sightId = (currLiveInfo.sightId).toString()
                requester().liveScenicSpotStateChange(liveGroupInfo.groupId, sightId, currLiveInfo.isCustomizeSight, 3)
                        .requestSchedulers()
                        .attach(this@LiveRoomGuideActivity)
                        .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                            // After the server accepts the pause, the code leaves voice,
                            // broadcasts status 3, stops the ticker and opens the resume-or-finish
                            // dialog.
                            override fun onSuccess(o: EmptyEntity) {
                                liveChanelLeave()
                                liveStatus = 3
                                sendSpecialNotifyLiveStatus()
                                vResumeText.text = "继续讲解"
                                vResume.setImageResource(R.mipmap.live_resume_normal)

                                speakingRecordTask?.dispose()
                                postEvent(Bus.LIVE_TRIP_REFRESH)
                                showSwitchDialog()
                            }
                        }.ui(ReqUi().toast2()))
            } else if (liveStatus == 4) {
                toast("直播讲解已结束")
            }
        }

        // True switches off local microphone capture and false switches it back on. The label and
        // icon follow the same flag.
        vMuteImage.setOnClickListener {
            isMute = !isMute
            if (isMute) {
                agoraLiveWorkApi.rtcEngine.enableLocalAudio(false)
                agoraLiveWorkApi.rtcEngine.muteAllRemoteAudioStreams(true)
                vMuteText.text = "静音中"
                vMuteImage.setImageResource(R.mipmap.live_mute_pressed)
            } else {
                agoraLiveWorkApi.rtcEngine.enableLocalAudio(true)
                agoraLiveWorkApi.rtcEngine.muteAllRemoteAudioStreams(true)
                vMuteText.text = "静音"
                vMuteImage.setImageResource(R.mipmap.live_mute_normal)
            }
        }

        signalJoin()
    }


    /** 1 未开始, 2 讲解中, 3 已暂停, 4 已结束 */
    private var liveStatus = 1
    // Fills the header views and restores the state the server reported: speakingTime from
    // liveTime, the plan from showTime and liveStatus from status. The restored status is
    // broadcast at once. If the status is already 2, the code rejoins voice and restarts the
    // ticker without asking the server.
    private fun resetBasicInfo() {
        val groupInfo = liveGroupInfo
        vScenicSpot.text = groupInfo.groupName

        groupInfo.guideObj?.apply {
            // The guide block stays in its layout default until a guide object exists, and is then
            // filled and shown.
            vAvatar.load(icon, circleCrop())
            vDisplayName.text = displayName()
            findViewById<ConstraintLayout>(R.id.layGuideInfo).visibility = View.VISIBLE
        }

        val liveInfo = currLiveInfo

        speakingTime = liveInfo.liveTime.toInt()
        // For example, showTime 90 gives 5400 seconds, which the timer renders as 1 hour, 30
        // minutes and 0 seconds.
        planTotalTime = liveInfo.showTime * 60
        liveStatus = liveInfo.status
        sendSpecialNotifyLiveStatus()

        // Each status gets its own button text. Only status 2 also joins voice and starts
        // counting.
        if (liveStatus == 2) {
            liveChannelJoin()

            vResumeText.text = "正在讲解"
            vResume.setImageResource(R.mipmap.live_resume_pressed)

            speakingRecordTask = asyncInterval(1L, 1L, Runnable {
                speakingTime++
                notifyUIRecordTimeInfoChanged()
            })

        } else if (liveStatus == 1) {
            vResumeText.text = "开始讲解"
            vResume.setImageResource(R.mipmap.live_resume_normal)
        } else if (liveStatus == 3) {
            vResumeText.text = "继续讲解"
            vResume.setImageResource(R.mipmap.live_resume_normal)
        } else if (liveStatus == 4) {
            vResumeText.text = "已结束"
            vResume.setImageResource(R.mipmap.live_resume_normal)
        }

        // Without a sight image, both covers use bundled blur images. Otherwise the top cover gets
        // a center crop and the bottom cover a blurred copy that fades in over 200 ms.
        val cover = liveInfo.sightObj?.sightImage

        if (cover.isNullOrEmpty()) {
            vCoverTop.setImageResource(R.mipmap.live_scenic_cover_blur)
            vCoverBottom.setImageResource(R.mipmap.live_scenic_cover_blur_b)
        } else {
            vCoverTop.load(cover, liveInfo.centerCrop())
            Glide.with(this@LiveRoomGuideActivity).load(cover)
                    .apply(RequestOptions().transform(BlurTransformation(12, 2)).placeholder(R.mipmap.live_scenic_cover_blur))
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .into(vCoverBottom)
        }
    }

    // Shown after a pause. The pause dialog receives speakingTime and planTotalTime and reports
    // the action "resume" or "finish". Resume repeats the status-2 path. Finish asks for
    // confirmation and then requests status 4.
    fun showSwitchDialog() {
        LiveGroupPauseDialog.Builder(this).setParams(speakingTime, planTotalTime, object : LiveGroupPauseDialog.OnClickListener {
            override fun onClick(dialog: Dialog, action: String) {
                if (action == "resume") {
                    // The pause dialog closes before the request, so a failed resume leaves no
                    // dialog open.
                    dialog.dismiss()
                    val sightId = (currLiveInfo.sightId).toString().let { if (currLiveInfo.sightId <= 0) "" else it }
                    requester().liveScenicSpotStateChange(liveGroupInfo.groupId, sightId, currLiveInfo.isCustomizeSight, 2)
                            .requestSchedulers()
                            .attach(this@LiveRoomGuideActivity)
                            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                override fun onSuccess(o: EmptyEntity) {
                                    liveChannelJoin()
                                    liveStatus = 2
                                    sendSpecialNotifyLiveStatus()
                                    vResumeText.text = "正在讲解"
                                    vResume.setImageResource(R.mipmap.live_resume_pressed)

                                    speakingRecordTask = asyncInterval(1L, 1L, Runnable {
                                        speakingTime++
                                        notifyUIRecordTimeInfoChanged()
                                    })
                                    postEvent(Bus.LIVE_TRIP_REFRESH)
                                }
                            }.ui(ReqUi().toast2()))
                } else if (action == "finish") {
                    // Confirmation step. The negative button closes only this alert and leaves the
                    // pause dialog in place.
                    AlertDialog3.Builder(this@LiveRoomGuideActivity).setTitle("确认结束该景区的讲解").setMessage("如果你需要在该景区继续讲解，请在需要继续讲解时选择继续直播。")
                            .setNegativeButton("暂时不", DialogInterface.OnClickListener { d, _ -> d.dismiss() })
                            .setPositiveButton("确认结束", object : DialogInterface.OnClickListener {
                                override fun onClick(d: DialogInterface, which: Int) {
                                    val sightId = (currLiveInfo.sightId).toString().let { if (currLiveInfo.sightId <= 0) "" else it }
                                    requester().liveScenicSpotStateChange(liveGroupInfo.groupId, sightId, currLiveInfo.isCustomizeSight, 4)
                                            .requestSchedulers()
                                            .attach(this@LiveRoomGuideActivity)
                                            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                                override fun onSuccess(o: EmptyEntity) {
                                                    // Both dialogs close only after the server accepts
                                                    // status 4, so a failed request leaves them open for
                                                    // another try.
                                                    dialog.dismiss()
                                                    d.dismiss()

                                                    liveChanelLeave()
                                                    liveStatus = 4
                                                    sendSpecialNotifyLiveStatus()
                                                    vResumeText.text = "已结束"
                                                    vResume.setImageResource(R.mipmap.live_resume_normal)
                                                    // Disabling the button blocks further taps once
                                                    // narration has finished.
                                                    vResume.isEnabled = false

                                                    speakingRecordTask?.dispose()

                                                    // Hands off to the trip screen with canFinish set,
                                                    // then closes this screen, which triggers onDestroy.
                                                    this@LiveRoomGuideActivity.startActivity(LiveGroupTripSetCurrentActivity::class.java,
                                                            mapOf("liveGroupInfo" to toJson(liveGroupInfo), "canFinish" to "true"))
                                                    finish()
                                                }
                                            }.ui(ReqUi().toast2()))
                                }
                            }).create().show()
                }
            }
        }).create().show()
    }

    // Requests the group's member list from offset 0, using Int.MAX_VALUE as the size so that all
    // members come back. It shows the count, replaces the adapter contents and hides the row when
    // the list is empty. It runs at startup and again whenever a signaling user joins.
    private fun resetMemberInfo() {
        val service = requester()
        service.liveGroupUserList(0, Int.MAX_VALUE, liveGroupInfo.groupId, 0)
                .requestSchedulers()
                .attach(this@LiveRoomGuideActivity)
                .subscribe(object : SimpleObserver<TouristInfo, TouristInfo>() {
                    override fun onSuccess(o: TouristInfo) {
                        vMemberCount.text = "${o.userList.size}位听众"
                        liveHorizontalMemberAdapter.set(o.userList)

                        layMember.visibility = if (o.userList.isEmpty()) View.GONE else View.VISIBLE
                    }
                })
    }


    // Each location fix triggers an upload of the last latitude, longitude and city saved under
    // the "location" preferences. The argument's own fields are not read here. apiEmptyObserver
    // receives the response.
    override fun onLocationChanged(aMapLocation: AMapLocation) {
        val lastLatitude = spReadString("location", "lastLatitude")
        val lastLongitude = spReadString("location", "lastLongitude")
        val lastAddrStr = spReadString("location", "lastCity")
        requester().liveGuidePositionUpload(lastLongitude, lastLatitude, lastAddrStr)
                .requestSchedulers()
                .subscribe(apiEmptyObserver())
    }


    // Splits seconds into hours, minutes and seconds, so 3725 gives 1, 2 and 5. With a plan, the
    // text shows elapsed time over planned time. Elapsed time turns red only when it exceeds the
    // plan: with a plan of 5400, an elapsed 5400 stays plain and 5401 turns red. With
    // planTotalTime 0, only elapsed time is shown.
    internal fun notifyUIRecordTimeInfoChanged() {
        val isOverflow = speakingTime > planTotalTime

        val speakingHour = speakingTime / 3600
        val speakingMin = speakingTime % 3600 / 60
        val speakingSec = speakingTime % 3600 % 60

        val planHour = planTotalTime / 3600
        val planMin = planTotalTime % 3600 / 60
        val planSec = planTotalTime % 3600 % 60

        // The timer view is made visible on every redraw, whichever branch runs below.
        vTime.visibility = View.VISIBLE
        if (planTotalTime > 0) {
            vTime.text = Spanny().append("已讲解 ")
                    .apply {
                        if (isOverflow) append("${speakingHour.zeroFill()}:${speakingMin.zeroFill()}:${speakingSec.zeroFill()}", ForegroundColorSpan(0xffff0000.toInt()))
                        else append("${speakingHour.zeroFill()}:${speakingMin.zeroFill()}:${speakingSec.zeroFill()}")
                    }.append(" / ").append("计划 ${planHour.zeroFill()}:${planMin.zeroFill()}:${planSec.zeroFill()}")
        } else {
            vTime.text = Spanny().apply {
                append("${speakingHour.zeroFill()}:${speakingMin.zeroFill()}:${speakingSec.zeroFill()}")
            }
        }
    }


    // Disposing the timer first stops it from building a new manager after this release. The label
    // and icon then return to the not-sharing state.
    private fun letLocationRelease() {
        locationTask?.dispose()
        aMapLocationManager?.apply {
            unregisterCallback(this@LiveRoomGuideActivity)
            stopLocationAndRelease()
        }
        vLocationText.text = "共享定位"
        vLocationImage.setImageResource(R.mipmap.live_location_normal)
    }

    private fun letLocationStart() {
        // If coarse location is denied, nothing happens, not even the view update.
        requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), Consumer<Boolean> { allGranted ->
            if (allGranted) {
                vLocationText.text = "正在共享定位"
                vLocationImage.setImageResource(R.mipmap.live_location_pressed)

                /** 每60秒获取一次坐标 */
                locationTask?.dispose()
                // Each tick releases the previous manager and builds a fresh one, so only the
                // newest manager holds this activity as its callback.
                locationTask = asyncInterval(0L, 60L, Runnable {
                    aMapLocationManager?.apply {
                        unregisterCallback(this@LiveRoomGuideActivity)
                        stopLocationAndRelease()
                    }
                    AMapLocationManager.newInstance().apply {
                        registerCallback(this@LiveRoomGuideActivity)
                        resetLocationClientOption(true, true, 2000)
                        startLocation()

                        aMapLocationManager = this
                    }
                })
            }
        })
    }

    // Skipped once connected. After RECORD_AUDIO is granted, it enables microphone capture, turns
    // on volume indication, registers liveCallback and requests a token. The actual join happens
    // when getToken succeeds.
    internal fun liveChannelJoin() {
        if (!initialLiveConnected) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), Consumer<Boolean> { allGranted ->
                if (allGranted) {
                    agoraLiveWorkApi.rtcEngine.apply {
                        enableLocalAudio(true)
                        muteAllRemoteAudioStreams(true)
                        enableAudioVolumeIndication(500, 3)
                    }
                    // The handler is registered before the token request, so it is in place when
                    // the join starts.
                    agoraLiveWorkApi.eventHandler().addEventHandler(liveCallback)
                    getToken(currUser().userId.toString())
                }
            })
        }
    }

    // uid is the current user id as a string, and parseInt converts it back to the int that the
    // RTC join needs. The server token is issued for this uid and channelId.
    private fun getToken(uid: String) {
        val service = requester()
        service.queryAgoraToken(uid, channelId)
                .requestSchedulers()
                .attach(this@LiveRoomGuideActivity)
                .subscribe(object : SimpleObserver<AgoraToken, AgoraToken>() {
                    override fun onSuccess(o: AgoraToken) {
                        agoraLiveWorkApi.joinChannel(o.token, channelId, Integer.parseInt(uid))
                        loge("LiveRoomGuide liveChannelJoin [$channelId] ${currUser().userId}")
                        // Set only after joinChannel, so liveChanelLeave leaves the channel only
                        // after a token has arrived.
                        initialLiveConnected = true
                    }
                })
    }

    // The handler is removed on every call. The channel itself is left only when a token-backed
    // join has happened, and the flag is cleared afterwards so a later join can run again.
    internal fun liveChanelLeave() {
        agoraLiveWorkApi.eventHandler().removeEventHandler(liveCallback)
        if (initialLiveConnected) {
            agoraLiveWorkApi.leaveChannel(channelId)
            loge("LiveRoomGuide liveChanelLeave ${currUser().userId}")
            initialLiveConnected = false
        }
    }

    // Routes the volume keys to the voice-call stream, installs signalCallback, then acts on the
    // signal client's status. A status of 0 logs in, and onLoginSuccess then joins the channel. A
    // status of 2 joins directly. Any other value only sets the flag.
    private fun signalJoin() {
        if (!initialSignalConnected) {
            loge("room 加入聊天直播间 [$channelId]")
            this@LiveRoomGuideActivity.volumeControlStream = AudioManager.STREAM_VOICE_CALL
            agoraSignalApi.callbackSet(signalCallback)
            when (agoraSignalApi.status) {
                0 ->
                    agoraSignalApi.login2(agoraApiAppId, "" + currUser().userId, "_no_need_token", 0, "", 5, 1)
                2 ->
                    agoraSignalApi.channelJoin(channelId)
            }
            initialSignalConnected = true
        }
    }

    // The callback is cleared before leaving, so later signaling events no longer reach this
    // activity.
    private fun signalLeave() {
        if (initialSignalConnected) {
            loge("room 离开聊天直播间 [$channelId]")
            agoraSignalApi.callbackSet(null)
            agoraSignalApi.channelLeave(channelId)
            initialSignalConnected = false
        }
    }


    // Every destroy sends status 3 to the server and a type-30 paused message to listeners. That
    // message goes out before signalLeave because it needs the signaling channel. Voice and
    // signaling are then left, the group list is asked to refresh, and location and the ticker
    // stop.
    override fun onDestroy() {
        super.onDestroy()

        val sightId = (currLiveInfo.sightId).toString().let { if (currLiveInfo.sightId <= 0) "" else it }
        requester().liveScenicSpotStateChange(liveGroupInfo.groupId, sightId, currLiveInfo.isCustomizeSight, 3)
                .requestSchedulers()
                .subscribe(apiEmptyObserver())
        sendPauseNotifyLiveStatus()

        liveChanelLeave()

        signalLeave()

        postEvent(Bus.LIVE_GROUP_REFRESH)

        letLocationRelease()

        speakingRecordTask?.dispose()
    }


    private val liveCallback = LiveCallback()
    // Signaling event handler, where most events are only logged. Login success stores this user's
    // info attribute and joins the channel. Login failures and logouts become Bus events for
    // handleBusEventImpl, and channel messages go through receivedMsg.
    private val signalCallback = object : NativeAgoraAPI.CallBack() {

        override fun onLoginSuccess(uid: Int, fd: Int) {
            loge("agoraSignalApi  onLoginSuccess uid [$uid]  fd[$fd]")
            // The "info" attribute holds JSON of a LiveAccountInfo with the current user's id and
            // nickname.
            agoraSignalApi.setAttr("info", LiveAccountInfo().let {
                it.userId = it.currUser().userId
                it.name = it.currUser().nickName
                it
            }.let {
                toJson(it)
            })
            agoraSignalApi.channelJoin(channelId)
        }

        override fun onLoginFailed(ecode: Int) {
            loge("agoraSignalApi  onLoginFailed ecode [$ecode]")
            postEvent(Bus.LIVE_LOGIN_FAIL, ecode)
        }

        // After the join, a local-only rules tip is added to the chat and a type-1 join message is
        // sent to the channel.
        override fun onChannelJoined(channelID: String?) {
            loge("agoraSignalApi onChannelJoined channelID $channelID ")

            tip("伴个桔子提倡健康的直播环境。请不要传播任何违法、违规、低俗等不良的信息。")
            sendSelfJoined()
        }

        // The attribute result is only logged in onUserAttrResult. The member row is refreshed
        // from the server instead.
        override fun onChannelUserJoined(account: String, uid: Int) {
            loge("agoraSignalApi  onChannelUserJoined account [$account]   uid [$uid]")
            agoraSignalApi.getUserAttr(account, "info")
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

    // Sends a type-1 message with the nickname as content. The chat renders it as a join line, and
    // receivers answer type 1 by rebroadcasting status.
    private fun sendSelfJoined() {
        LiveMsgInfo().apply {
            type = 1
            content = currUser().nickName
        }.let {
            toJson(it)
        }.let {
            agoraSignalApi.messageChannelSend(channelId, it, "")
        }
    }

    // Builds a type-2 message and posts it on the Bus only, so it appears in this chat and is
    // never sent to the channel.
    private fun tip(content: String) {
        LiveMsgInfo().apply {
            type = 2
            this.content = content
        }.let {
            postEvent(Bus.LIVE_NEW_MESSAGE, it)
        }
    }

    // Malformed JSON is printed and dropped, so one bad message cannot break the chat.
    private fun receivedMsg(messageJson: String) {
        try {
            val receivedMsg = fromJson(messageJson, LiveMsgInfo::class.java)
            postEvent(Bus.LIVE_NEW_MESSAGE, receivedMsg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Same message as sendSpecialNotifyLiveStatus, but liveStatus is fixed at 3. It is used when
    // the screen closes.
    private fun sendPauseNotifyLiveStatus() {
        val newMsg = LiveMsgInfo().apply {
            type = 30
            sender = LiveAccountInfo().apply {
                name = currUser().nickName
            }
            content = ""
            liveTime = speakingTime
            liveStatus = 3
        }

        agoraSignalApi.messageChannelSend(channelId, toJson(newMsg), "")
    }

    // Type-30 status message carrying the sender's nickname, the current speakingTime and
    // liveStatus. It is sent at startup, on every status change and whenever a type-1 join message
    // is handled.
    internal fun sendSpecialNotifyLiveStatus() {
        val newMsg = LiveMsgInfo().apply {
            type = 30
            sender = LiveAccountInfo().apply {
                name = currUser().nickName
            }
            content = ""
            liveTime = speakingTime
            liveStatus = this@LiveRoomGuideActivity.liveStatus
        }

        agoraSignalApi.messageChannelSend(channelId, toJson(newMsg), "")
    }


    // Handles the Bus events produced by the signaling callbacks and tip(). New messages go to the
    // chat, and login failures and logouts become toasts.
    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        val act = event.act
        if (act == Bus.LIVE_NEW_MESSAGE) {
            handleNewMessageOnUiThread(event.obj as LiveMsgInfo)
        } else if (act == Bus.LIVE_LOGIN_FAIL) {
            toast("登录失败，请重新进入房间")
        } else if (act == Bus.LIVE_LOGOUT) {
            // Codes 102 and 103 get their own reason text. Other codes show only the number.
            when (val i = event.obj as Int) {
                102 -> toast("弹幕连接断开 [$i] reason : 断网")
                103 -> toast("弹幕连接断开 [$i] reason : 被挤下线")
                else -> toast("弹幕连接断开 [$i]")
            }
        }
    }

    // Types 0, 2, 10 and 11 are appended to the chat, which scrolls to the last item once more
    // than one item exists. Type 1 rebroadcasts status, then appends without scrolling. Other
    // types, such as 30, are dropped.
    private fun handleNewMessageOnUiThread(liveMsgInfo: LiveMsgInfo) {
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
                sendSpecialNotifyLiveStatus()  // 有人加入时再广播一次当前直播状态
                liveChatAdapter.add(liveMsgInfo)
            }
        }
    }


    class LiveChatAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        private val dataList = mutableListOf<LiveMsgInfo>()

        /**
         * Appends at the end and reports a one-item insert at the new last index. For example, a
         * third item is reported at index 2.
         */
        fun add(source: LiveMsgInfo) {
            dataList.add(source)
            notifyItemRangeInserted(dataList.size - 1, 1)
        }

        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.live_chat_list_content, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            val item: LiveMsgInfo = this.dataList[position]
            viewHolder.refresh(item, position)
        }

        override fun getItemCount(): Int {
            return this.dataList.size
        }


        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            lateinit var lmi: LiveMsgInfo
            private val vText: TextView = itemView.findViewById(R.id.vText)
            var pos: Int = -1

            fun refresh(liveMsgInfo: LiveMsgInfo, position: Int) {
                lmi = liveMsgInfo
                pos = position

                // Type 2 shows the content, 1 a join line, 0 a chat line with a role icon and
                // name, 10 a heart, and 11 a gift with its name and count. The role icon is the
                // group icon for sender.type 1 and the tourist icon otherwise. Type 11 needs both
                // sender and gift, and unknown types give empty text.
                vText.text = when (lmi.type) {

                    2 -> lmi.content

                    1 -> "${lmi.content}进入了直播间"

                    0 -> Spanny().apply {
                        lmi.sender?.let {
                            append("", ImageSpan(App.get(),
                                    when (it.type) {
                                        1 -> R.mipmap.live_group_tip2
                                        else -> R.mipmap.live_tourist_tip2
                                    }))
                            append(" ")
                            append(it.name)
                            append("：")
                        }
                        append(lmi.content)
                    }
                    10 -> Spanny().apply {
                        lmi.sender?.let {
                            append("", ImageSpan(App.get(),
                                    when (it.type) {
                                        1 -> R.mipmap.live_group_tip2
                                        else -> R.mipmap.live_tourist_tip2
                                    }))
                            append(" ")
                            append("${it.name} 送出爱心x1", ForegroundColorSpan(0xffe6a843.toInt()))
                        }
                    }
                    11 -> Spanny().apply {
                        lmi.sender?.let {
                            lmi.gift?.let { gift ->
                                append("", ImageSpan(App.get(),
                                        when (it.type) {
                                            1 -> R.mipmap.live_group_tip2
                                            else -> R.mipmap.live_tourist_tip2
                                        }))
                                append(" ")
                                append("${it.name} 送出${gift.giftName}x${gift.totalCount}", ForegroundColorSpan(0xffe6a843.toInt()))
                            }
                        }
                    }
                    else -> ""
                }
            }
        }
    }


    class LiveHorizontalMemberAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val dataList = mutableListOf<TouristInfo>()

        /**
         * Replaces every member and redraws the whole list, since the server always returns the
         * full list.
         */
        fun set(source: List<TouristInfo>) {
            dataList.clear()
            dataList.addAll(source)
            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.live_chat_list_member, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            val item: TouristInfo = this.dataList[position]
            viewHolder.refresh(item, position)
        }

        override fun getItemCount(): Int {
            return this.dataList.size
        }


        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            lateinit var lai: TouristInfo
            private val vAvatar: ImageView = itemView.findViewById(R.id.vAvatar)
            private val vType: ImageView = itemView.findViewById(R.id.vType)

            var pos: Int = -1

            fun refresh(liveAccountInfo: TouristInfo, position: Int) {
                lai = liveAccountInfo
                pos = position

                vAvatar.load(lai.icon, lai.circleCrop())

                // joinType 1 shows the group badge, and 2 or 3 the tourist badge. Other values
                // hide the badge, which also clears one left behind by a recycled holder.
                when (lai.joinType) {
                    1 -> {
                        vType.visibility = View.VISIBLE
                        vType.setImageResource(R.mipmap.live_group_tip1)
                    }
                    2,
                    3 -> {
                        vType.visibility = View.VISIBLE
                        vType.setImageResource(R.mipmap.live_tourist_tip1)
                    }
                    else -> vType.visibility = View.GONE
                }
            }
        }
    }
}
