/*
 * Stores login state, user name, password, user type, user id and two integer times in the
 * shared-preferences file basic_data, through a single instance created lazily. Every getter and
 * setter goes straight to SharedPreferenceUtils with the application context. Nothing is cached
 * here, so each read returns whatever was last stored under its key. Unset values read as false,
 * an empty string, "0" for the user type, and 0 for both times.
 */
package com.android.travelorange.sp;

import com.android.travelorange.MyApplication;
import com.android.travelorange.utils.SharedPreferenceUtils;

public class BasicDataSP {

	private static final String NAME = "basic_data";
	
	private static final String KEY_IS_LOGIN = "is_login";
	private static final String KEY_USER_NAME = "username";
	private static final String KEY_PASSWORD = "pwd";
	private static final String KEY_USERTYPE = "user_type";
	private static final String KEY_USER_ID = "user_id";
	
	private static final String KEY_REPORT_TIME = "report_time";
	private static final String KEY_PULL_TIME = "pull_time";
	
	private static BasicDataSP instance;
	
	/**
	 * The instance is created on the first call, and later calls return the same object.
	 */
	public static BasicDataSP getInstance() {
		if (instance == null) {
			instance = new BasicDataSP();
		}
		
		return instance;
	}
	
	public void setIsLogin(boolean isLogin) {
		SharedPreferenceUtils.setBooleanSP(MyApplication.getInstance(), NAME, KEY_IS_LOGIN, isLogin);
	}
	
	/**
	 * Returns false until setIsLogin(true) has been stored.
	 */
	public boolean isLogin() {
		return SharedPreferenceUtils.getBooleanSP(MyApplication.getInstance(),
				NAME, KEY_IS_LOGIN, false);
	}
	
	public void setUsername(String userName) {
		SharedPreferenceUtils.setStringSP(MyApplication.getInstance(),
				NAME, KEY_USER_NAME, userName);
	}
	
	public String getUsername() {
		return SharedPreferenceUtils.getStringSP(MyApplication.getInstance(),
				NAME, KEY_USER_NAME, "");
	}
	
	public void setPassword(String password) {
		SharedPreferenceUtils.setStringSP(MyApplication.getInstance(),
				NAME, KEY_PASSWORD, password);
	}
	
	public String getPassword() {
		return SharedPreferenceUtils.getStringSP(MyApplication.getInstance(),
				NAME, KEY_PASSWORD, "");
	}
	
	public void setUserType(String type) {
		SharedPreferenceUtils.setStringSP(MyApplication.getInstance(),
				NAME, KEY_USERTYPE, type);
	}
	
	/**
	 * Unlike the other string getters, this one returns "0" instead of an empty string when no
	 * type has been stored.
	 */
	public String getUserType() {
		return SharedPreferenceUtils.getStringSP(MyApplication.getInstance(),
				NAME, KEY_USERTYPE, "0");
	}
	
	public void setUserId(String userId) {
		SharedPreferenceUtils.setStringSP(MyApplication.getInstance(),
				NAME, KEY_USER_ID, userId);
	}
	
	public String getUserId() {
		return SharedPreferenceUtils.getStringSP(MyApplication.getInstance(),
				NAME, KEY_USER_ID, "");
	}
	
	public void setReportTime(int reportTime) {
		SharedPreferenceUtils.setIntSP(MyApplication.getInstance(),
				NAME, KEY_REPORT_TIME, reportTime);
	}
	
	/**
	 * Returns 0 when no report time has been stored. The pull time getter below follows the same
	 * rule.
	 */
	public int getReportTime() {
		return SharedPreferenceUtils.getIntSP(MyApplication.getInstance(),
				NAME, KEY_REPORT_TIME, 0);
	}
	
	public void setPullTime(int pullTime) {
		SharedPreferenceUtils.setIntSP(MyApplication.getInstance(),
				NAME, KEY_PULL_TIME, pullTime);
	}
	
	public int getPullTime() {
		return SharedPreferenceUtils.getIntSP(MyApplication.getInstance(),
				NAME, KEY_PULL_TIME, 0);
	}
}
