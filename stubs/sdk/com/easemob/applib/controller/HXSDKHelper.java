/**
 * Stand-in for the Easemob 2.x demo helper library "applib" (shipped with the unserved SDK, not in the project): sets the IM up for the app. The last helper made (the app's subclass) is getInstance();
 * onInit keeps the context, makes the app's model (createModel) and readies HXPreferenceUtils;
 * logout answers success; the notifier of new messages stays silent.
 */
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.applib.model.DefaultHXSDKModel;
import com.easemob.applib.utils.HXPreferenceUtils;
import com.easemob.chat.EMMessage;

public class HXSDKHelper {

    private static HXSDKHelper instance;

    protected Context appContext;
    protected DefaultHXSDKModel hxModel;
    private final Notifier notifier = new Notifier();

    public HXSDKHelper() {
        instance = this;
    }

    public static synchronized HXSDKHelper getInstance() {
        if (instance == null) instance = new HXSDKHelper();
        return instance;
    }

    /** False when it was set up already. */
    public synchronized boolean onInit(Context context) {
        if (appContext != null) return false;
        appContext = context.getApplicationContext();
        hxModel = createModel();
        HXPreferenceUtils.init(appContext);
        return true;
    }

    protected DefaultHXSDKModel createModel() {
        return new DefaultHXSDKModel(appContext);
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        if (callback != null) callback.onSuccess();
    }

    public Notifier getNotifier() {
        return notifier;
    }

    /** Tells the user of new messages: the stand-in neither vibrates, rings nor notifies. */
    public static class Notifier {
        public void viberateAndPlayTone(EMMessage message) {
        }

        public void onNewMsg(EMMessage message) {
        }
    }
}
