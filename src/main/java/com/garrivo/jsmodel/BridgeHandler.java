/*
 * Dispatches H5 calls by name to native methods and answers them in one JSON envelope. handler
 * parses the request, looks up a public method on the runtime class taking (JSONObject,
 * CallBackFunction), and invokes it with the request's "data" object, so subclasses add features
 * just by declaring such methods. callbackFail and callbackSuccess build the {error, subError,
 * errMsg, data} reply that every answer uses. The lifecycle hooks are empty here and are
 * overridden by subclasses.
 */
package com.garrivo.jsmodel;

import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public  class BridgeHandler{

	private static String TAG = "BridgeHandler";
	/**
	 * Codes placed in the reply's "error" field; 0 means success and matches what callbackSuccess
	 * sends.
	 */
	public static final int MNWEB_ERROR_OK = 0;
	public static final int MNWEB_ERROR_PARAM = 1;
	public static final int MNWEB_ERROR_METHOD_NOT_FOUND = 2;
	public static final int MNWEB_ERROR_UNKNOWN = 3;
	public static final int MNWEB_ERROR_PLUGIN = 10;

	public BridgeWebView webView;
	/**
	 * Must be set before DefaultHandler.onCreate runs, since it dereferences fragment there and in
	 * most of its handlers.
	 */
	public MNWebViewFragment fragment;
	protected void onCreate()
	{
		
	}
	
	protected void onPause()
	{
		
	}
	
	protected void onResume()
	{
		
	}
	
	protected void onDestroy()
	{
		
	}

	//如果需要拦截onActivityResult，在这个方法中写逻辑。
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
						
	}
	
	/**
	 * h5 访问接口
	 * @param origData 
	 * {
	 *		method: xxxx, //访问的方法名
	 *		data: { %key : value% },	
	 * }
	 * @param function 回调
	 */
	protected void handler(String origData, CallBackFunction function ) {
	    
		// A malformed request string, or one without a "method" key, throws JSONException and is
		// answered with MNWEB_ERROR_PARAM by the outer catch.
		try {
			JSONObject jsonObject = new JSONObject(origData);

			String methodName = jsonObject.getString("method");
			
			if (methodName==null)
			{
				Log.e(TAG,"Parameter error, method missed!");
				callbackFail( function,MNWEB_ERROR_PARAM,0,"");
				return;
			}
			
			// Target methods must take exactly (JSONObject, CallBackFunction); getMethod finds
			// only public methods, inherited ones included, so a private or differently typed
			// method gives NoSuchMethodException.
			Class[] argsClass = new Class[]{ JSONObject.class, CallBackFunction.class };
			
			//Invoke a native method from its name
			Method method;
			try
			{
				Object temp = this;  

				//Find the method
		        method = temp.getClass().getMethod(methodName, argsClass);	
		        
		        if (method==null)
		        {
		        	callbackFail( function,MNWEB_ERROR_METHOD_NOT_FOUND,0,"");
		        	return;
		        }
		        
		        //Get the params
    		    JSONObject param = jsonObject.getJSONObject("data");  

    			// If "data" is missing or not an object, getJSONObject has already thrown
    			// JSONException, mapped to MNWEB_ERROR_PARAM below. The target receives the same
    			// callback and decides itself whether and how to answer.
    			method.invoke(this, param, function);                                                                            
		        
		    } 
			catch (Exception e) 
		    {  
		        e.printStackTrace();  
		        
		        System.out.println("Exception getting method: "+methodName+".");  
		        // An exception thrown inside the invoked method arrives wrapped in
		        // InvocationTargetException, so it maps to MNWEB_ERROR_UNKNOWN rather than by its
		        // own type; errMsg is always empty here.
		        callbackFail( function, e instanceof NoSuchMethodException ? MNWEB_ERROR_METHOD_NOT_FOUND
		        		: (e instanceof JSONException ? MNWEB_ERROR_PARAM : MNWEB_ERROR_UNKNOWN), 0, "");
		    }  
			
		} catch (JSONException e1) {
			e1.printStackTrace();
			callbackFail( function,MNWEB_ERROR_PARAM,0,"");
		}

	}
	
	/**
	 * Checks only that each key is present, not its type or value; an empty key list returns true
	 * without reading data.
	 */
	protected boolean checkParams( JSONObject data,ArrayList<String> paramKeys )
	{
		for (int i = 0; i < paramKeys.size(); ++i) {
			if (!data.has(paramKeys.get(i))) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * A null callback makes this a no-op. "data" is an empty object so the H5 side sees the same
	 * shape as on success.
	 */
	protected void callbackFail(CallBackFunction callback,int error,int subError,String errMsg)
	{
		if (callback!=null)
		{
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("error", error);
				jsonObject.put("subError", subError);
				jsonObject.put("errMsg", errMsg);
				jsonObject.put("data", new JSONObject());
				callback.onCallBack(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Success replies carry error 0, equal to MNWEB_ERROR_OK, with the handler's result under
	 * "data".
	 */
	protected void callbackSuccess(CallBackFunction callback,JSONObject data)
	{
		if (callback!=null)
		{
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("error", 0);
				jsonObject.put("subError", 0);
				jsonObject.put("errMsg", "");
				jsonObject.put("data", data);
				callback.onCallBack(jsonObject.toString());
			} catch (JSONException e) {
				Log.d(TAG, "return callback exception!!!!");
				e.printStackTrace();
			}
		}
	}

}
