/**
 * Stand-in for the hezi ad SDK (not served by any registry), with no ad service: a trigger (which
 * would open the service's activity page) does nothing.
 */
package com.hdhz.hezisdk;

import android.app.Activity;

import com.hdhz.hezisdk.bean.HzSDKBean;

public class HzSDK {

    private static final HzSDK INSTANCE = new HzSDK();

    public static HzSDK getInstance() {
        return INSTANCE;
    }

    public void trigger(Activity activity, HzSDKBean bean) {
    }
}
