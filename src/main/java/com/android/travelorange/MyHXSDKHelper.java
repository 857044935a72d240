package com.android.travelorange;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.model.DefaultHXSDKModel;

/** The app's IM helper: the Easemob set-up with the app's own model. */
public class MyHXSDKHelper extends HXSDKHelper {

    @Override
    protected DefaultHXSDKModel createModel() {
        return new MyHXSDKModel(appContext);
    }
}
