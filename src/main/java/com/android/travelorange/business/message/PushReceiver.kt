package com.android.travelorange.business.message

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.android.travelorange.PushDispatcher
import com.android.travelorange.business.home.MainActivity
import org.json.JSONObject

/**
 * Receives JPush's messages: a message or a notification that comes is handed to
 * PushDispatcher.dispatch (bus events); a tapped notification to PushDispatcher.redirect, then the
 * main screen opens and leads on to its target (PushDispatcher.redirectTo).
 */
class PushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA)?.let { runCatching { JSONObject(it) }.getOrNull() }
        when (intent.action) {
            JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.ACTION_NOTIFICATION_RECEIVED -> PushDispatcher.dispatch(extra)
            JPushInterface.ACTION_NOTIFICATION_OPENED -> {
                PushDispatcher.redirect(extra)
                context.startActivity(Intent(context, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            }
        }
    }
}
