/*
 * Reads and writes one string, boolean or int value at a time in a named private preferences file.
 * Each call opens the file by name, so a get has to use the same fileName and key as the matching
 * set.
 */
package com.android.travelorange.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *         SharedPreferenceUtils
 * 
 */
public class SharedPreferenceUtils {
	public static String getStringSP(Context context, String fileName, String key, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		
		// Returns defaultValue when the key is absent.
		return sp.getString(key, defaultValue);
	}
	public static void setStringSP(Context context, String fileName, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();

		ed.putString(key, value);
		// commit writes to disk on the calling thread before returning, and its success flag is
		// not used.
		ed.commit();
	}
	
	public static boolean getBooleanSP(Context context, String fileName, String key, boolean defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		
		// Reading a key that was stored as a different type throws ClassCastException instead of
		// returning the default.
		return sp.getBoolean(key, defaultValue);
	}
	public static void setBooleanSP(Context context, String fileName, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();

		ed.putBoolean(key, value);
		ed.commit();
	}
	
	public static int getIntSP(Context context, String fileName, String key, int defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		
		return sp.getInt(key, defaultValue);
	}
	/**
	 * Overwrites any earlier value stored under the same key.
	 */
	public static void setIntSP(Context context, String fileName, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();

		ed.putInt(key, value);
		ed.commit();
	}
}
