/*
 * Static helpers over the same SharedPreferences file and key prefix that DefaultHandler's H5
 * storage methods use, so values written here are readable from H5 and the reverse. The writers
 * return false instead of throwing when anything fails.
 */
package com.garrivo.jsmodel;

import android.content.SharedPreferences;

import com.android.travelorange.MyApplication;

/**
 * 
 * 封装一些常用的本地存储方法，方便使用
 *
 */
public class LocalStorageUtils {
	
	public static final String USER_INFO = "userInfo";
    
    /**
     * setLocalStorage :(设置本地存储的caseID,doctorID)
     * 
     * 
     * @param CID  病历 或者 医生 唯一标识
     * @return boolean   是否成功
     */
    public static boolean setLocalStorage(String CID){
    	boolean result = false;
    	try {
    		// An id above 1000000 is stored under KdoctorId, any other under KcaseId: "1000001"
    		// goes to MNWebHybridKeyPrefix.KdoctorId, "1000000" to KcaseId. A non-numeric or
    		// out-of-int-range id throws NumberFormatException, caught below, so false is returned
    		// and nothing written.
    		int cidInt = Integer.valueOf(CID);
    		String KID = DefaultHandler.LOCAL_STORAGE_KEY_PREFIX + (cidInt > 1000000 ? "KdoctorId" : "KcaseId");

    		SharedPreferences settings = MyApplication.getInstance().getSharedPreferences(DefaultHandler.PREFS_NAME, 0);
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putString(KID, CID);
    		editor.commit();
    		
        	result = true ;
		} catch (Exception e) {
		}

    	return result;
    }
    
    /**
     * setLocalStorageWithKey :(指定key值存储本地参数)
     * 
     * @param KID  key值
     * @param KValue  内容
     * @return boolean   是否成功
     */
    public static boolean setLocalStorageWithKey(String KID , String KValue)
    {
    	boolean result = false;
    	try{
	    	String key =  DefaultHandler.LOCAL_STORAGE_KEY_PREFIX + KID;
	
	    	SharedPreferences settings = MyApplication.getInstance().getSharedPreferences(DefaultHandler.PREFS_NAME, 0);
	    	SharedPreferences.Editor editor = settings.edit();
	    	editor.putString(key, KValue);
	    	editor.commit();
	    	result = true;
		} catch (Exception e) {
		}
    	
    	return result;
    }
    
    /**
     * getLocalStorageWithKey :(指定key值读取本地参数)
     * 
     * @param KID  key值
     * @return String   内容，不存在时为空字符串
     */
    public static String getLocalStorageWithKey(String KID)
    {
    	String key =  DefaultHandler.LOCAL_STORAGE_KEY_PREFIX + KID;
    	SharedPreferences settings = MyApplication.getInstance().getSharedPreferences(DefaultHandler.PREFS_NAME, 0);	
    	// Returns "" when the key was never stored.
    	String value = settings.getString(key, "");
    	
    	return value;
    }

}
