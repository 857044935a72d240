package com.android.travelorange.net;

/**
 * 服务器上用到的常量
 */
public class NetConstant {

	/**
	 * 平台类型:自注册
	 */
	public static final String PLATFORM_TYPE_SELF = "1";

	/**
	 * 平台类型:微信
	 */
	public static final String PLATFORM_TYPE_WX = "2";

	/**
	 * 平台类型:QQ
	 */
	public static final String PLATFORM_TYPE_QQ = "3";

	/**
	 * 平台类型:微博
	 */
	public static final String PLATFORM_TYPE_WB = "4";

	/**
	 * 用户类型:游客
	 */
	public static final String USER_TYPE_VISITOR = "1";

	/**
	 * 用户类型:导游
	 */
	public static final String USER_TYPE_GUIDE = "2";

	/**
	 * 用户类型:管理员
	 */
	public static final String USER_TYPE_ADMIN = "3";

	/**
	 * 客户端类型:android
	 */
	public static final String CLIENT_TYPE_ANDROID = "1";

	/**
	 * 客户端类型:ios
	 */
	public static final String CLIENT_TYPE_IOS = "2";

	/**
	 * 客户端名称:游客端
	 */
	public static final String CLIENT_VISITOR = "1";

	/**
	 * 客户端名称:导游端
	 */
	public static final String CLIENT_GUIDE = "2";

	/**
	 * 验证码类型: 客户端注册 
	 */
	public static final String CODE_TYPE_REGISTER = "1";

	/**
	 * 验证码类型 :客户端修改密码
	 */
	public static final String CODE_TYPE_UPDATE = "2";
}
