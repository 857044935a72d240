/*
 * Cuts the month-day part out of a date string.
 */
package com.android.travelorange.utils;

import android.text.TextUtils;

/**
 *
 * Data Time Utils
 * 
 * 
 */
public class DateUtils {
	public static String getMDData(String date) {
		String md = "";
		if(!TextUtils.isEmpty(date)) {
			try {
				// Takes characters 5 to 9, so "yyyy-MM-dd" gives "MM-dd"; input that is too short
				// throws and the method returns "".
				md = date.substring(5, 10);
			} catch(Exception e) {
			}
		}
		
		return md;
	}
}
