/** Stand-in for the Easemob IM 2.x SDK (not served by any registry): its log, the Android log. */
package com.easemob.util;

import android.util.Log;

public class EMLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
