/** Stand-in for the Easemob 2.x demo helper library "applib" (shipped with the unserved SDK, not in the project): the app's IM settings; subclasses say which process is the app's. */
package com.easemob.applib.model;

import android.content.Context;

public class DefaultHXSDKModel {

    protected Context context;

    public DefaultHXSDKModel(Context ctx) {
        context = ctx;
    }

    public String getAppProcessName() {
        return context.getApplicationInfo().processName;
    }
}
