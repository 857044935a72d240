/*
 * Chat SDK model that reports the app's package name as its process name and otherwise keeps
 * DefaultHXSDKModel's behaviour.
 */
package com.android.travelorange;

import android.content.Context;

import com.easemob.applib.model.DefaultHXSDKModel;

public class MyHXSDKModel extends DefaultHXSDKModel {

	public MyHXSDKModel(Context ctx) {
		super(ctx);
	}
	
	@Override
	public String getAppProcessName() {
		// 以包名作为当前进程名字
	    return context.getPackageName();
	}

}
