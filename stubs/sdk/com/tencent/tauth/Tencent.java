/**
 * Stand-in for the QQ Connect SDK (not served by any registry): there is no QQ client to hand a
 * share to, so a share is answered at once, on the main thread, with onComplete; activity results
 * carry nothing for it and are not handled.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.utils.ThreadManager;

import org.json.JSONObject;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener);
    }

    /** No request of this stand-in waits for an activity result: returns false. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** No request of this stand-in waits for an activity result: returns false. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private static void answer(final IUiListener listener) {
        if (listener == null) return;
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new JSONObject());
            }
        });
    }
}
