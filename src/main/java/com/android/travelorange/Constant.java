/*
 * Shared constants for the app: local asset and remote page bases, share text and links, storage
 * folders, preference key names for position update intervals, and activity request codes. The
 * folder paths are built once, when the class first loads, from
 * Environment.getExternalStorageDirectory(), so IMAGE_DIRECTORY and QR_DIRECTORY both sit inside
 * BASE_PACKAGE_NAME.
 */
package com.android.travelorange;

import android.os.Environment;

import java.io.File;

public class Constant {
	
	// 环信通讯聊天密码
	public static final String HX_USER_PWD = "YOUR_HX_USER_PASSWORD";
	
	// 基本资源绝对路径
	public static final String HTML_BASIC = "file:///android_asset/orange/";
	public static final String HTML_SHARE_BASIC = "http://203.0.113.1:9000/journey/OrangeShared/";
		
	// 分享的URL
	public static final String APP_DOWNLOAD_URL = "http://203.0.113.1:9000/journey/TravelOrangeOffical/index.html";
	// APP_NAME
	public static final String APP_NAME_WEIXIN = "旅游橘";
	public static final String APP_NAME = "旅游桔";
	// 分享的内容
	public static final String APP_SHARE_CONTENT = "小伙伴儿们想要体验一个好的旅游吗？赶快来加入我们吧！";
	// 分享LOGO的路径
	public static final String APP_SHARE_LOGO_URL = "http://inner.example:9000/journey/uploads/img/logo.png";
	
	// 基本包名
	public static final String BASE_PACKAGE_NAME = Environment
			.getExternalStorageDirectory().getPath() + File.separator+"llj";
	// 图片存储空间
	public static final String IMAGE_DIRECTORY = 
			BASE_PACKAGE_NAME + File.separator+"llj_image";
	// 二维码存储图片
	public static final String QR_DIRECTORY = 
			BASE_PACKAGE_NAME + File.separator+"llj_qr";
	
	// 更新位置间隔
	public static final String KEY_OF_USER_POSITION_UPDATE_INTERVAL = "user_position_update_interval";
	/**
	 * These are only key names; the interval values themselves are stored and read elsewhere under
	 * these keys.
	 */
	public static final String KEY_OF_GROUP_POSITION_UPDATE_INTERVAL = "group_position_update_interval";
		
	// 中国的ID
	public static final String ID_CHINA = "297ebe0e4f8c0997014f8cdae1c50007";
	/**
	 * The request codes have distinct values, 201 to 203, so a result handler can tell which
	 * started screen is returning.
	 */
	public static final int REQUEST_CODE_LOCATION_COUNTRY = 201;
	public static final int REQUEST_CODE_LOCATION_SIGHT = 202;
	public static final int REQUEST_CODE_HOTEL = 203;
}
