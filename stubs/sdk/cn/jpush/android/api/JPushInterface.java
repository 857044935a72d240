/**
 * Stand-in for the JPush client (not served by any registry), with no push server: it records
 * what it was asked (debug mode, init, the alias and tags) and answers a callback with success
 * (code 0) on the main thread. The getters read the record. deliver hands a message to the app's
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

    private static volatile boolean debugMode;
    private static volatile boolean initialized;
    private static volatile String alias;
    private static volatile Set<String> tags;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
            final TagAliasCallback callback) {
        alias = newAlias;
        tags = newTags;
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

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getAlias() {
        return alias;
    }

    public static Set<String> getTags() {
        return tags;
    }
}
