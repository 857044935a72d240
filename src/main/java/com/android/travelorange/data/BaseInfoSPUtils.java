/*
 * Keeps the app's launch state and the version strings of four kinds of base data (country,
 * province, city, sight) in one SharedPreferences file, using SharedPreferenceUtils. Callers get
 * the single instance from getInstance and pass a Context on every call, because the instance
 * holds no Context of its own. Each set method writes under a fixed key, and the matching get
 * method reads that key back with a default, so the values last across restarts.
 * LocationNetManager reads the versions when it builds the entities it saves.
 */
package com.android.travelorange.data;

import android.content.Context;

import com.android.travelorange.utils.SharedPreferenceUtils;

/**
 * 基础数据的本地存储
 */
public class BaseInfoSPUtils {

	/**
	 * Created on the first getInstance call and reused after that; it holds no data, so everything
	 * lives in the preference file.
	 */
	private static BaseInfoSPUtils instance;

	/**
	 * Every key in this class is written to this one file name, which is passed unchanged to
	 * SharedPreferenceUtils.
	 */
	private static final String FILE_NAME = "base_info ";

	private static final String KEY_FIRST_LAUNCH = "is_first";
	
	// 国家数据版本
	private static final String KEY_COUNTRY = "version_country";

	// 省数据版本
	private static final String KEY_PROVINCE = "version_province";

	// 市数据版本
	private static final String KEY_CITY = "version_city";

	// 景点数据版本
	private static final String KEY_SIGHT = "version_sight";

	/**
	 * 获取BaseInfoSPUtils实例
	 * 
	 * @return
	 */
	public static BaseInfoSPUtils getInstance() {

		if (instance == null) {

			instance = new BaseInfoSPUtils();

		}
		return instance;
	}

	/**
	 * 设置是否为第一次启动应用
	 * 
	 * @param context
	 * @param isFirst
	 */
	public void setIsFirst(Context context, boolean isFirst) {

		SharedPreferenceUtils.setBooleanSP(context, FILE_NAME, KEY_FIRST_LAUNCH, isFirst);
	}

	/**
	 * 获取是否为第一次启动应用
	 * 
	 * @param context
	 * @return
	 */
	public boolean getIsFirst(Context context) {

		// Defaults to true, so a fresh install counts as a first launch until setIsFirst(context,
		// false) has been stored.
		return SharedPreferenceUtils.getBooleanSP(context, FILE_NAME, KEY_FIRST_LAUNCH, true);
	}

	/**
	 * 设置国家数据版本
	 * 
	 * @param context
	 * @param version
	 */
	public void setCountryVersion(Context context, String version) {

		SharedPreferenceUtils.setStringSP(context, FILE_NAME, KEY_COUNTRY, version);
	}

	/**
	 * 获取国家数据版本
	 * 
	 * @param context
	 * @return
	 */
	public String getCountryVersion(Context context) {

		// Returns the stored string, or "-1" when no country version has been written; the
		// province, city and sight getters use the same default.
		return SharedPreferenceUtils.getStringSP(context, FILE_NAME, KEY_COUNTRY, "-1");
	}

	/**
	 * 设置省数据版本
	 * 
	 * @param context
	 * @param version
	 */
	public void setPronviceVersion(Context context, String version) {

		SharedPreferenceUtils.setStringSP(context, FILE_NAME, KEY_PROVINCE, version);
	}

	/**
	 * 获取省数据版本
	 * 
	 * @param context
	 * @return
	 */
	public String getProvinceVersion(Context context) {

		return SharedPreferenceUtils.getStringSP(context, FILE_NAME, KEY_PROVINCE, "-1");
	}

	/**
	 * 设置市数据版本
	 * 
	 * @param context
	 * @param version
	 */
	public void setCityVersion(Context context, String version) {

		SharedPreferenceUtils.setStringSP(context, FILE_NAME, KEY_CITY, version);
	}

	/**
	 * 获取市数据版本
	 * 
	 * @param context
	 * @return
	 */
	public String getCityVersion(Context context) {

		return SharedPreferenceUtils.getStringSP(context, FILE_NAME, KEY_CITY, "-1");
	}

	/**
	 * 设置景点数据版本
	 * 
	 * @param context
	 * @param version
	 */
	public void setSightVersion(Context context, String version) {

		SharedPreferenceUtils.setStringSP(context, FILE_NAME, KEY_SIGHT, version);
	}

	/**
	 * 获取景点数据版本
	 *
	 * @param context
	 * @return
	 */
	public String getSightVersion(Context context) {

		return SharedPreferenceUtils.getStringSP(context, FILE_NAME, KEY_SIGHT, "-1");
	}

}
