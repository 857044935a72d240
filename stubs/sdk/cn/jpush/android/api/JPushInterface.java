/**
 * Stand-in for the JPush client (not served by any registry), with no push server: debug mode,
 * init and the alias ask nothing of it, and the alias and tags are answered with success (code 0)
 * on the main thread. deliver hands a message to the app's
 * receiver as the JPush service would: a broadcast to the app's package with the action and the
 * message's extras (a JSON text) under EXTRA_EXTRA.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
    }

    public static void deleteAlias(Context context, int sequence) {
    }

    public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
            final TagAliasCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, newAlias, newTags);
            }
        });
    }

    /** The stand-in's own: what the JPush service does when a message or notification comes. */
    public static void deliver(Context context, String action, String extraJson) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra(EXTRA_EXTRA, extraJson));
    }
}
