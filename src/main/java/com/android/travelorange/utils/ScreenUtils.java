/*
 * Reports the screen size and converts between dip, sp and pixels using one DisplayMetrics read
 * from the first Activity passed in.
 */
package com.android.travelorange.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 
 *         Screen Utils
 * 
 */
public class ScreenUtils {
	private static DisplayMetrics dm;

	private static void init(Activity activity) {
		// The metrics are read once and then reused for every later call, even from another
		// activity.
		if (dm == null) {
			dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
	}

	public static int[] getScreenSize(Activity activity) {
		int[] size = new int[2];
		init(activity);

		size[0] = dm.widthPixels;
		size[1] = dm.heightPixels;

		return size;
	}

	// 单位转换
	public static int dipToPx(Activity activity, int dip) {
		init(activity);

		float density = dm.density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dip * density + 0.5f);
	}

	public static int pxToDip(Activity activity, int px) {
		init(activity);

		float density = dm.density;
		return (int) (px / density + 0.5f);
	}

	public static int spToPx(Activity activity, int sp) {
		init(activity);

		// sp uses scaledDensity, which also reflects the user's font size setting.
		float scaledDensity = dm.scaledDensity;
		return (int) (sp * scaledDensity + 0.5f);
	}

	public static int pxToSp(Activity activity, int px) {
		int sp = 0;
		init(activity);

		float scaleDensity = dm.scaledDensity;
		sp = (int) (px / scaleDensity + 0.5f);
		return sp;
	}
}
