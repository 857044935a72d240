/**
 * Stand-in for the Easemob 2.x demo helper library "applib" (shipped with the unserved SDK, not in the project): per-group "no vibration" flags, kept in the "hx_preferences" shared preferences once
 * HXSDKHelper.onInit has run (in memory before that).
 */
package com.easemob.applib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class HXPreferenceUtils {

    private static final HXPreferenceUtils INSTANCE = new HXPreferenceUtils();

    private SharedPreferences preferences;
    private final Map<String, Boolean> memory = new HashMap<>();

    public static void init(Context context) {
        INSTANCE.preferences = context.getSharedPreferences("hx_preferences", Context.MODE_PRIVATE);
    }

    public static HXPreferenceUtils getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isNoVibrate(String groupId) {
        String key = "no_vibrate_" + groupId;
        if (preferences != null) return preferences.getBoolean(key, false);
        Boolean value = memory.get(key);
        return value != null && value;
    }

    public synchronized void addOrUpdateVibrate(String groupId, boolean noVibrate) {
        String key = "no_vibrate_" + groupId;
        if (preferences != null) preferences.edit().putBoolean(key, noVibrate).apply();
        else memory.put(key, noVibrate);
    }
}
