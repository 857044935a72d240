/*
 * Exposes synchronous methods to WebView JavaScript through @JavascriptInterface, so a page can
 * read and write key-value pairs and read the current user id and type. Values live in the
 * SharedPreferences file DefaultHandler.PREFS_NAME under DefaultHandler.LOCAL_STORAGE_KEY_PREFIX
 * plus the key, so they share entries with DefaultHandler's prefixed keys.
 */
package com.garrivo.jsmodel.plugins;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.android.travelorange.global.GlobalData;
import com.android.travelorange.utils.SharedPreferenceUtils;
import com.garrivo.jsmodel.DefaultHandler;

public class SyncManager {
	
	// 同步数据的数据文件名
	public static final String FILE_NAME = "SYNC_MANAGER_DATA";
	
	public static final String INTERFACE_NAME_SYNC = "SyncManager";
	
	private Context context;
	
	public SyncManager(Context context) {
		this.context = context;
	}
	
	/**
     * 同步本地缓存
     * @param key
     * @param value
     */
	@JavascriptInterface
	public void syncSetLocalStorage(String key,String value) {
		SharedPreferenceUtils.setStringSP(context, DefaultHandler.PREFS_NAME,
				DefaultHandler.LOCAL_STORAGE_KEY_PREFIX + key, value);
	}

	/**
     * 同步获取本地缓存
     * @param key
     * @return
     */
	@JavascriptInterface
	public String syncGetLocalStorage(String key) {
		// A key that was never set yields the empty string rather than null.
		return SharedPreferenceUtils.getStringSP(context,
				DefaultHandler.PREFS_NAME, DefaultHandler.LOCAL_STORAGE_KEY_PREFIX + key, "");
	}

	/**
     * 同步获取userId
     * @return
     */
	@JavascriptInterface
	public String syncGetUserId() {
		return GlobalData.getUserId();
	}

	/**
     * 同步获取userType
     * @return
     */	
	@JavascriptInterface
	public String syncGetUserType() {
		return GlobalData.getUserType();
	}
	
}
