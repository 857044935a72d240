/*
 * Runs a voice-call engine inside a bound service and keeps the service in the foreground with a
 * notification while a client is bound. onCreate builds the engine. onBind reads the live group
 * from the binding intent's JSON, fills the channel fields, posts the foreground notification and
 * returns the binder. A client reaches the service through that binder and calls joinChannel and
 * leaveChannel. onUnbind removes the notification, and onDestroy leaves the channel and tears the
 * engine down. Every one of these steps shares the single mRtcEngine reference.
 */
package com.android.travelorange.business.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.text.TextUtils
import android.util.Log

import com.android.travelorange.App
import com.android.travelorange.R
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.business.live.LiveRoomGuideActivity1
import com.android.travelorange.fromJson

import io.agora.AgoraAPIOnlySignal
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine

import java.io.File

class SoundService : Service() {

    /**
     * sdk相关
     */

    var agoraApiAppId: String? = null
    /**
     * Stays null until onCreate or the rtcEngine getter creates it. onDestroy sets it back to
     * null.
     */
    private var mRtcEngine: RtcEngine? = null
    /**
     * Creates the engine lazily, so callers always get a non-null engine. It reads the app id and
     * throws if that id is null or empty, because TextUtils.isEmpty treats null as empty. It then
     * creates the engine with mRtcEventHandler and applies the same settings as onCreate.
     */
    val rtcEngine: RtcEngine
        get() {
            if (null == mRtcEngine) {
                Log.e("test", "getRtcEngine")
                agoraApiAppId = App.get().agoraApiAppId()
                if (TextUtils.isEmpty(agoraApiAppId)) {
                    throw  RuntimeException("NEED TO use your App ID, get your " + "own ID at https://dashboard.agora.io/")
                }
                try {
                    mRtcEngine = RtcEngine.create(this, agoraApiAppId, mRtcEventHandler)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failed creation is rethrown with the full stack trace in its message, so
                    // nothing can go on without an engine.
                    throw RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e))
                }

                mRtcEngine!!.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION)
                // Asks the SDK for volume reports every 200 ms with a smoothing factor of 3. These
                // reports reach onAudioVolumeIndication, which ignores them.
                mRtcEngine!!.enableAudioVolumeIndication(200, 3)
                // The log file goes under the external storage root, in the package-name folder:
                // <root>/<package>/log/agora-rtc.log.
                mRtcEngine!!.setLogFile(Environment.getExternalStorageDirectory().toString() + File.separator
                        + App.get().applicationInfo.packageName + "/log/agora-rtc.log")
            }
            return mRtcEngine as RtcEngine
        }

    /**
     * signal sdk
     */
    val agoraSignalApi: AgoraAPIOnlySignal = App.get().agoraSignalApi()

    /**
     * service绑定相关
     */
    var liveGroupInfo: LiveGroupInfo? = null
    /**
     * This field and the next three are filled only in onBind. The raw JSON in data is passed on
     * again as the notification intent's extra.
     */
    var guideId: Long? = null
    var channelId: String? = null
    var channelTitle: String? = null
    var data: String? = null

    /**
     * 通知相关
     */
    var manager: NotificationManager? = null
    var builder: NotificationCompat.Builder? = null
    var intentTo: Intent? = null
    var notification: Notification? = null
    var notificationChannel: NotificationChannel? = null
    /**
     * startForeground uses this id, and stopForeground removes the same notification.
     */
    private val NOTIFICATION_ID = 1001
    /**
     * This one id both registers the NotificationChannel and is passed to the builder's
     * setChannelId, so the two always match.
     */
    private val NOTIFICATION_PUSH_ID = "LiveGuideId"
    private val NOTIFICATION_PUSH_NAME = "LiveGuidName"

    /**
     * Builds the engine eagerly with the same steps as the rtcEngine getter, so later getter calls
     * find it already set.
     */
    override fun onCreate() {
        super.onCreate()
        if (null == mRtcEngine) {
            Log.e("test", "onCreate")
            agoraApiAppId = App.get().agoraApiAppId()
            if (TextUtils.isEmpty(agoraApiAppId)) {
                throw  RuntimeException("NEED TO use your App ID, get your " + "own ID at https://dashboard.agora.io/")
            }
            try {
                mRtcEngine = RtcEngine.create(this, agoraApiAppId, mRtcEventHandler)
            } catch (e: Exception) {
                e.printStackTrace()
                throw RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e))
            }

            mRtcEngine!!.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION)
            mRtcEngine!!.enableAudioVolumeIndication(200, 3)
            mRtcEngine!!.setLogFile(Environment.getExternalStorageDirectory().toString() + File.separator
                    + App.get().applicationInfo.packageName + "/log/agora-rtc.log")
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Needs an intent whose "liveGroupInfo" extra holds the group JSON. A null intent, a missing
     * extra or a missing guideObj throws through the !! operators. userId is read with ?., so
     * guideId may stay null.
     */
    override fun onBind(intent: Intent?): IBinder {
        data = intent!!.getStringExtra("liveGroupInfo")
        liveGroupInfo = fromJson<LiveGroupInfo>(data!!, LiveGroupInfo::class.java)
        channelId = liveGroupInfo!!.guideObj!!.roomNo
        guideId = liveGroupInfo!!.guideObj?.userId
        channelTitle = liveGroupInfo!!.groupName

        manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        intentTo = Intent(this,LiveRoomGuideActivity1::class.java)
        intentTo!!.putExtra("liveGroupInfo",data)
        // From Android O on, the notification channel must be registered before the notification
        // is posted. Older versions build without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = NotificationChannel(NOTIFICATION_PUSH_ID, NOTIFICATION_PUSH_NAME, NotificationManager.IMPORTANCE_HIGH)
            //注册channel
            if (manager != null) {
                manager!!.createNotificationChannel(notificationChannel)
            }
            builder = NotificationCompat.Builder(applicationContext, NOTIFICATION_PUSH_ID)
        }else{
            //8.0以下没有通知渠道
            builder = NotificationCompat.Builder(applicationContext)
        }
        // Tapping the notification opens LiveRoomGuideActivity1 with the same JSON. Prefixing ""
        // turns the title into a string, which reads "null" when the group name is null.
        builder!!
                //设置消息点击跳转的intent
                .setContentIntent(PendingIntent.getActivity(this, 0,intentTo , 0))
                //设置消息标题
                .setContentTitle("" + channelTitle)
                //设置消息大图
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                //设置消息小图
                .setSmallIcon(R.mipmap.ic_launcher)
                //设置消息内容
                .setContentText("您正在$channelTitle"+"的直播室")
                .setWhen(System.currentTimeMillis())
                // 与创建通道的id相同
                .setChannelId(NOTIFICATION_PUSH_ID)
        // The default sound is set on the built Notification, after build(), rather than through
        // the builder.
        notification = builder!!.build()
        //设置默认
        notification!!.defaults = Notification.DEFAULT_SOUND
        // Binding is what puts the service in the foreground. It uses NOTIFICATION_ID.
        startForeground(NOTIFICATION_ID, notification)

        // Every bind returns the same binder instance.
        return binder
    }

    /**
     * Reads mRtcEngine directly with !!, so onCreate must already have run. The "OpenVCall" string
     * is passed as the SDK's optional info. Success is reported to onJoinChannelSuccess.
     */
    fun joinChannel(token: String, channel: String, uid: Int) {
        mRtcEngine!!.joinChannel(token, channel, "OpenVCall",uid)
        Log.e("WorkerThread", "joinChannel $channel $uid")
    }

    /**
     * Leaves only if an engine exists. The channel argument is used only in the log line.
     */
    fun leaveChannel(channel: String) {
        if (null != mRtcEngine)
            rtcEngine.leaveChannel()
        Log.e("WorkerThread", "leaveChannel $channel")
    }

    var binder = MyLiveRoomGuideBindler()

    /**
     * Passing true removes the notification as the service leaves the foreground. This happens
     * whenever the client unbinds.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        /**
         * 移除前台通知
         */
        stopForeground(true)
        return super.onUnbind(intent)
    }

    /**
     * Leaves the channel, destroys the engine, then clears the reference, so a later rtcEngine
     * call would create a new engine.
     */
    override fun onDestroy() {
        if (null != mRtcEngine) {
            mRtcEngine!!.leaveChannel()
            RtcEngine.destroy()
            mRtcEngine = null
        }
        super.onDestroy()
        /**
         * 清除通知
         */
        stopForeground(true)
    }

    /**
     * 自定义的bindler
     */
    inner class MyLiveRoomGuideBindler : Binder() {
        /**
         * 获取当前绑定的服务
         */
        fun getSoundService(): SoundService {
            // Hands back the outer service, so a client bound in the same process can call
            // joinChannel and leaveChannel on it directly.
            return this@SoundService
        }
    }

    /**
     * This handler is passed to RtcEngine.create. Join, rejoin, warning, error, route, offline,
     * connection and last-mile events are only logged. Audio quality, volume, leave, stats and
     * user-joined events are ignored.
     */
    var mRtcEventHandler: IRtcEngineEventHandler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            Log.e("MyEngineEventHandler", "onJoinChannelSuccess " + channel + " " + uid + " " + elapsed)
        }

        override fun onRejoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            Log.e("MyEngineEventHandler", "onRejoinChannelSuccess " + channel + " " + uid + " " + elapsed)
        }

        override fun onWarning(warn: Int) {
            Log.e("MyEngineEventHandler", "onWarning " + warn)
        }

        override fun onError(error: Int) {
            Log.e("MyEngineEventHandler", "onError " + error)
        }

        override fun onAudioQuality(uid: Int, quality: Int, delay: Short, lost: Short) {
        }

        override fun onAudioVolumeIndication(volumeInfo: Array<IRtcEngineEventHandler.AudioVolumeInfo?>?, totalVolume: Int) {
        }

        override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats) {
        }

        override fun onAudioRouteChanged(routing: Int) {
            Log.e("MyEngineEventHandler", "onAudioRouteChanged " + routing)
        }

        override fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats) {
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            Log.e("MyEngineEventHandler", "onUserOffline $uid $reason")
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
        }

        override fun onConnectionLost() {
            Log.e("MyEngineEventHandler", "onConnectionLost")
        }

        override fun onConnectionInterrupted() {
            Log.e("MyEngineEventHandler", "onConnectionInterrupted")
        }

        override fun onLastmileQuality(quality: Int) {
            Log.e("MyEngineEventHandler", "onLastmileQuality $quality")
        }
    }
}
