/*
 * Caches the user type, the user id and two interval times in static fields, and mirrors each
 * write into BasicDataSP. Every setter writes BasicDataSP first and then the field. Every getter
 * returns the field unless it still holds its not-loaded marker, in which case it reloads from
 * BasicDataSP. The markers are empty or "0" for the type, empty for the id, and 0 for the
 * intervals. resetData clears the login state through the same setters.
 */
package com.android.travelorange.global;

import android.text.TextUtils;

import com.android.travelorange.sp.BasicDataSP;

/**
 * 全局保存用户类型以及用户id
 */
public class GlobalData {

	/**
	 * 游客
	 */
	public static final String TOURIST = "1";

	/**
	 * 导游
	 */
	public static final String GUIDE = "2";

	/**
	 * "0" marks a type not yet loaded, so the first getUserType call reads BasicDataSP.
	 */
	private static String userType = "0";
	private static String userId = "";

	// 查询上报数据时间间隔
	private static int reportIntervalTime;

	// 拉取上报订单列表和策略数据时间间隔
	private static int pullIntervalTime;

	/**
	 * <p>
	 * Title getType
	 * </p>
	 * <p>
	 * Description 获取用户类型,若内存中没有，则从SP中查询。
	 * </p>
	 * 
	 * @return
	 */
	public static String getUserType() {

		if (TextUtils.isEmpty(userType) || userType.equals("0")) {

			userType = BasicDataSP.getInstance().getUserType();

		}
		return userType;
	}

	/**
	 * 设置用户类型
	 * 
	 * @param type
	 */
	public static void setUserType(String type) {

		BasicDataSP.getInstance().setUserType(type);
		userType = type;

	}

	/**
	 * 设置用户id
	 * 
	 * @param id
	 */
	public static void setUserId(String id) {

		BasicDataSP.getInstance().setUserId(id);
		userId = id;

	}

	/**
	 * 获取用户id
	 * 
	 * @return
	 */
	public static String getUserId() {

		if (TextUtils.isEmpty(userId)) {

			userId = BasicDataSP.getInstance().getUserId();

		}

		return userId;
	}

	/**
	 * 获取当前定位数据上报间隔时间
	 * 
	 * @return
	 */
	public static int getReportIntervalTime() {

		if (reportIntervalTime == 0) {

			// Goes through the setter, so the loaded value is also written back to BasicDataSP; if
			// that value is 0, the next call reads it again.
			setReportIntervalTime(BasicDataSP.getInstance().getReportTime());

		}
		return reportIntervalTime;
	}

	/**
	 * 设置当前定位数据上报间隔时间
	 * 
	 * @param time
	 */
	public static void setReportIntervalTime(int time) {

		BasicDataSP.getInstance().setReportTime(time);
		reportIntervalTime = time;

	}

	/**
	 * 获取当前拉取上报订单间隔时间
	 * 
	 * @return
	 */
	public static int getPullIntervalTime() {

		if (pullIntervalTime == 0) {

			setPullIntervalTime(BasicDataSP.getInstance().getPullTime());

		}
		return pullIntervalTime;
	}

	/**
	 * 设置当前拉取上报订单间隔时间
	 * 
	 * @param time
	 */
	public static void setPullIntervalTime(int time) {

		BasicDataSP.getInstance().setPullTime(time);
		pullIntervalTime = time;

	}

	/**
	 * 是否为游客状态，游客时userId为空
	 * 
	 * @return
	 */
	public static boolean isJustSee() {

		// Reads through getUserId, so this returns true after resetData has stored "".
		return TextUtils.isEmpty(getUserId());

	}

	/**
	 * 重置用户数据
	 */
	public static void resetData() {

		// Storing "0" and "" puts both fields back to their not-loaded markers, so later getters
		// read BasicDataSP again.
		GlobalData.setUserType("0");
		GlobalData.setUserId("");
		BasicDataSP.getInstance().setIsLogin(false);
		BasicDataSP.getInstance().setUsername("");
		BasicDataSP.getInstance().setPassword("");

	}

}
