package com.android.travelorange

import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.business.live.sdk.WorkerThread
import com.android.travelorange.db.DaoMaster
import com.android.travelorange.db.DaoSession
import com.android.travelorange.db.upgrade.UpgradeableOpenHelper
import com.android.travelorange.utils.ActivityCollector
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.agora.AgoraAPIOnlySignal

/**
 * The application of the main app; it extends the older Java app's MyApplication, so that
 * MyApplication.getInstance() serves that app's screens too. The signed-in guide is kept in the
 * "account" preferences, so it survives a restart; setting or clearing it posts Bus.LOGIN or
 * Bus.LOGOUT.
 */
class App : MyApplication() {

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun get(): App = instance

        /** Runs work on the main thread. */
        val mDispatcher: Handler get() = instance.dispatcher
    }

    private val dispatcher = Handler(Looper.getMainLooper())
    private val gson: Gson = GsonBuilder().create()

    var debug = false

    var currentUser: GuideInfo? = null
        set(value) {
            val before = field
            field = value
            spWrite("account", "current_user", if (value == null) "" else toJson(value))
            if (before == null && value != null) postEvent(Bus.LOGIN)
            if (before != null && value == null) postEvent(Bus.LOGOUT)
        }

    fun gson(): Gson = gson

    private lateinit var publicSession: DaoSession
    private lateinit var userSession: DaoSession

    /** The database of what every user sees. */
    fun dbPublic(): DaoSession = publicSession

    /** The database of the signed-in user's own data; null when nobody is signed in. */
    fun dbUser(): DaoSession? = if (currentUser == null) null else userSession

    override fun onCreate() {
        instance = this
        super.onCreate()
        debug = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        registerActivityLifecycleCallbacks(ActivityCollector)
        publicSession = DaoMaster(UpgradeableOpenHelper(this, "public.db").writableDb).newSession()
        userSession = DaoMaster(UpgradeableOpenHelper(this, "user.db").writableDb).newSession()
        // a chat message that comes is told to the screens that show chats
        io.rong.imlib.RongIMClient.setOnReceiveMessageListener { message, _ -> postEvent(Bus.MESSAGE_RECEIVED_MESSAGE, message); false }
        val saved = spReadString("account", "current_user")
        if (saved.isNotEmpty()) currentUser = fromJson(saved, GuideInfo::class.java)
    }

    /** The app's id at Agora (live audio and signalling). */
    fun agoraApiAppId(): String = "travelorange"

    /** The signalling client of the live rooms. */
    fun agoraSignalApi(): AgoraAPIOnlySignal = AgoraAPIOnlySignal.getInstance(this, agoraApiAppId())

    private var liveWorkerThread: WorkerThread? = null

    /** The live-audio worker of LiveRoomGuideActivity, made on first use. */
    fun agoraLiveWorkerThread(): WorkerThread =
        liveWorkerThread ?: WorkerThread(this, agoraApiAppId()).also { liveWorkerThread = it }
}
