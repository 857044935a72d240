/*
 * Implements the H5 bridge methods: opening native screens and child web views, navigation bar
 * items, pull-to-refresh modes, a prefixed SharedPreferences store, login status and a
 * scanned-code group application. Each public (JSONObject, CallBackFunction) method is reached by
 * name through BridgeHandler.handler; many check keys with checkParams and reply only on failure.
 * onCreate gives each instance a random broadcast action and registers a local receiver for it;
 * openWebViewController passes that action to the child page as "fromHandlerId" and stores the
 * caller's callback, which onDataTransfer answers when a broadcast arrives. onDestroy unregisters
 * the receiver.
 */
package com.garrivo.jsmodel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.activity.MainActivity;
import com.android.travelorange.activity.user.ForgetPwdActivity;
import com.android.travelorange.activity.user.LoginActivity;
import com.android.travelorange.global.GlobalData;
import com.garrivo.net.ServerApi;
import com.garrivo.quickmark.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultHandler extends BridgeHandler {
	String TAG = "DefaultHandler";
	
	/**
	 * Shared by the scanner launch in openViewController and the check in onActivityResult.
	 */
	public static final int SCANNIN_GREQUEST_CODE = 21;
	
	/**
	 * Random per instance so each handler listens on its own broadcast action; two handlers share
	 * an action only if they draw the same float.
	 */
	private float nowDefaultHanderId;
	
	private BroadcastReceiver broadcastReceiver;
	private LocalBroadcastManager localBroadcast ;
	
	/**
	 * These names also form the storage namespace LocalStorageUtils reads and writes; values
	 * already stored under old names are not found if they change.
	 */
	public static String PREFS_NAME = "MNWebHybridPrefs";
	public static String LOCAL_STORAGE_KEY_PREFIX = "MNWebHybridKeyPrefix.";
	public static String DATA_TRANSFER_PREFIX = "MNDataTransferPrefix.";
	
	/**
	 * Holds a single callback: each openWebViewController call replaces it, so transferred data
	 * goes to the caller of the most recently opened page.
	 */
	CallBackFunction dataTransferCallback = null;
	
	@Override
	protected void onCreate()
	{
		// fragment must already be attached to an activity here; localBroadcast set here is also
		// what transferData and onDestroy use.
		localBroadcast = LocalBroadcastManager.getInstance(fragment.getActivity());
		
       Random rdm = new Random();
       
       // If nextFloat returns 0.25f, the action below becomes "MNDataTransferPrefix.0.25".
       nowDefaultHanderId = rdm.nextFloat();
       
		//注册广播 
		IntentFilter iFilter = new IntentFilter() ;
		iFilter.addAction(DATA_TRANSFER_PREFIX+nowDefaultHanderId) ;  
		broadcastReceiver = new BroadcastReceiver() {
		  @Override 
		  public void onReceive(Context context, Intent intent) { 
			  
			  // The sender puts its payload in the "params" string extra, as transferData does.
			  String params = intent.getStringExtra("params");
			  
			  onDataTransfer(params);
		  }
		};
		
		//注册广播接收 
		localBroadcast.registerReceiver(broadcastReceiver, iFilter);
	}
	
	@Override
	protected void onPause()
	{
		
	}
	
	@Override
	protected void onResume()
	{
		
	}
	
	@Override
	protected void onDestroy()
	{
		// Null only when onCreate never ran, in which case no receiver was registered.
		if (localBroadcast!=null)
		{
			//注销广播接收 
			localBroadcast.unregisterReceiver(broadcastReceiver) ;
		}
		
		super.onDestroy();
		
	}
	
	//如果需要拦截onActivityResult，在这个方法中写逻辑。
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// 处理二维码扫描结果
		Log.d("123123123","onActivityResultdefault-----"+requestCode+"---"+resultCode);
		// Only a successful return for request code 21 is handled; a cancelled scan or any other
		// request is ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == SCANNIN_GREQUEST_CODE) {
			//显示扫描到的内容
			String result  = data.getExtras().getString("result");
			// Empty or missing scan text sends no request.
			if (!TextUtils.isEmpty(result)) {
				Log.d(TAG, result);
				applyGroup(result);
			}
			
			
		}
		
	}
	
	/**
	 * Requires the host activity to be a BaseActivity. Shows a progress dialog, then posts the
	 * scanned text as "identificationCode" to group/applyGroup.
	 */
	private void applyGroup(String code) {
		((BaseActivity) fragment.getActivity()).showProgressDialog("正在申请加入团....");
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("identificationCode", code));
    	ServerApi.request("group/applyGroup", params, new ServerApi.ServerApiHandler() {
      		 @Override
      		  public void handleSuccess(JSONObject dataJson)
      		  {

      			 // The activity is looked up again because the response arrives later; if the
      			 // fragment has no activity by then, nothing is shown.
      			 BaseActivity activity = (BaseActivity) fragment.getActivity();
      			 if (activity == null) return;
      			 activity.toastInfo("已申请成功！请耐心等待");
      			 activity.dismissProgressDialog();

      		  }
      		  @Override
      		  public void handleFailed(String message)
      		  {
      			  BaseActivity activity = (BaseActivity) fragment.getActivity();
      			  if (activity == null) return;
      			  activity.toastInfo(message);
      			  activity.dismissProgressDialog();
      		  }

      	  });

	}

	/**
	 * h5 访问接口
	 * @param data 
	 * {
	 *	VCId ："VC1",
	 * }
	 * @param call 回调
	 */
	public void openViewController(JSONObject data, CallBackFunction call) {
		// Null data does nothing, an unknown VCId does nothing, and a missing VCId is only logged;
		// no branch answers the callback.
		if(data != null){
			Log.d(TAG, "openViewController---"+data.toString());
			try {
				String name = data.getString("VCId");
				// The current activity is finished after the login screen starts, so going back
				// does not return here.
				if("TOLoginNavigationController".equals(name)){
					LoginActivity.jumpToLoginActivity(fragment.getActivity());
					fragment.getActivity().finish();
				}else if ("QRCodeReaderViewController".equals(name)) {
					Intent intent = new Intent(fragment.getActivity(), MipcaActivityCapture.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The request code is what onActivityResult matches before passing the scan
					// text to applyGroup.
					fragment.startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
				}else if ("MainViewController".equals(name)) {
					MainActivity.jumpToMainActivity(fragment.getActivity());
				}else if ("ForgetPwdViewController".equals(name)) {
					ForgetPwdActivity.jumpToForgetPwdActivity(fragment.getActivity());
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * h5 访问接口
	 * @param data 
	 * {
	 *	pageId ："1234",
	 *	url ："http://www.baidu.com",
	 *	title: "百度一下",	
	 * }
	 * @param callback 回调
	 */
	public void openWebViewController(JSONObject data, CallBackFunction callback) {
		Log.d("123123123","openWebViewController----");
		Log.d("123123123","----"+data.toString());
		ArrayList<String> neededParams = new ArrayList<String>();
		
		neededParams.add("url");
		neededParams.add("title");
		
		// url and title are required; pageId is optional and defaults to an empty string.
		if (!checkParams(data,neededParams))
		{
			Log.e(TAG,"Param check failed!");
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			return;
		}
		
		try {
			String s = "" ;
			if(data.has("pageId")){
				s =  data.getString("pageId");
			}
			String url =  data.getString("url");
			String title =  data.getString("title");
			
			//record the callback function
			dataTransferCallback = callback;
			// The callback is stored before launching so data sent back later through transferData
			// can be answered; the whole request JSON also travels as "data".
			Intent intent = new Intent(fragment.getActivity(), MNWebViewActivity.class);
			intent.putExtra("pageId", s);
			intent.putExtra("data", data.toString());
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			// The child page receives this handler's own action, e.g. "MNDataTransferPrefix.0.25",
			// as the address for sending data back.
			intent.putExtra("fromHandlerId", DATA_TRANSFER_PREFIX+nowDefaultHanderId); 
			fragment.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,"Get param exception!");
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			return;
		}
		
	}
	
	/**
	 * h5 访问接口
	 * @param data 
	 * {
	 *	pageId ："1234",
	 *	url ："http://www.baidu.com",
	 *	title: "百度一下",	
	 * }
	 * @param callback 回调
	 */	
	public void openWebViewControllerWithDataTransfer(JSONObject data, CallBackFunction callback) {
		
		// Same behavior as openWebViewController, including storing the callback for data
		// transfer.
		openWebViewController(data,callback);
		
	}
	
	/**
	 * h5 访问接口
	 * @param data 
	 * {
	 *	title：'”标题“'
	 * }
	 * @param call 回调
	 */
	public void setViewControllerTitle(JSONObject data, CallBackFunction call) {

		Log.d(TAG, "setViewControllerTitleDate---"+data);
		// Null data or a fragment without title_center leaves the title unchanged; a missing title
		// is only logged and no reply is sent.
		if(data != null){
			if(fragment.title_center != null){
				try {
				    String title = data.getString("title");
					fragment.title_center.setText(title);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}				
		}
		
	}
	
	/**
	 * h5 访问接口
	 * @param data 
	 * {
	 *  navRightTitle：'”标题“'
	 * }
	 * @param callback 回调
	 */
	public void setNavRightTitle( JSONObject data, CallBackFunction callback) {
		
		ArrayList<String> neededParams = new ArrayList<String>();
		
		neededParams.add("navRightTitle");
		
		// Only the presence of navRightTitle is checked; nothing is sent back on success.
		if (!checkParams(data,neededParams))
		{
			Log.e(TAG,"Param check failed!");
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			return;
		}
		
		try {
			String navRightTitle =  data.getString("navRightTitle");
			fragment.setNavRightTitle( navRightTitle );
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,"Get param exception!");
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			return;
		}
		
	}
	
	
	/**
	 * h5 访问接口
	 * @param data 
	 * {
	 *imageName：图片名
	 * }
	 * @param callback 回调
	 */
	public void setNavRightBtnWithDate( JSONObject data, CallBackFunction callback) {
		
		ArrayList<String> neededParams = new ArrayList<String>();
		
		// The key list is empty, so this passes for any data; a missing imageName is caught below
		// instead and answered with MNWEB_ERROR_PARAM.
		if (!checkParams(data,neededParams))
		{
			Log.e(TAG,"Param check failed!");
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			return;
		}
		
		try {
			String imageName = data.getString("imageName");
			Log.d("123123123",imageName);
			fragment.setRightImage(imageName);
		} catch (JSONException e) {
			e.printStackTrace();
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
		}
		
	}
	
	
	/**
	 * h5 访问接口
	 * @param data 
	 * 
	 * @param callback 回调
	 */
	public void setDefaultLeftNavBtn( JSONObject data, CallBackFunction callback) 
	{
		
		ArrayList<String> neededParams = new ArrayList<String>();
		
		// Empty key list: the check passes and the request body is otherwise ignored.
		if (!checkParams(data,neededParams))
		{
			Log.e(TAG,"Param check failed!");
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			return;
		}
		
		fragment.setDefaultLeftNavBtn();
	}
	
	/**
	 * h5 访问接口
	 * @param data 
	 * {
	 *key:key, value:value
	 * }
	 * @param callback 回调
	 */
	public void setLocalStorage( JSONObject data, CallBackFunction callback) 
	{
		Log.d("123123123","setLocalStorage---"+data.toString());
		ArrayList<String> neededParams = new ArrayList<String>();
		
		neededParams.add("key");
		neededParams.add("value");
		
		if (!checkParams(data,neededParams))
		{
			Log.e(TAG,"Param check failed!");
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			return;
		}
		
		try {
			// The key gets LOCAL_STORAGE_KEY_PREFIX, so key "token" is stored as
			// "MNWebHybridKeyPrefix.token" in the MNWebHybridPrefs file; mode 0 is private.
			String key =  LOCAL_STORAGE_KEY_PREFIX + data.getString("key");
			String value =  data.getString("value");

			SharedPreferences settings = fragment.getActivity().getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
			// commit writes synchronously; no reply is sent on success.
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,"Get param exception!");
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			return;
		}		
	}
	
	/**
	 * h5 访问接口
	 * @param data 
	 * {
	 *key：key
	 * }
	 * @param callback 回调
	 */
	public void getLocalStorage( JSONObject data, CallBackFunction callback) 
	{
		Log.d("123123123","getLocalStorage---"+data.toString());
		ArrayList<String> neededParams = new ArrayList<String>();
		
		neededParams.add("key");
		
		if (!checkParams(data,neededParams))
		{
			Log.e(TAG,"Param check failed!");
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			return;
		}
		
		try {
			String key =  LOCAL_STORAGE_KEY_PREFIX + data.getString("key");
			SharedPreferences settings = fragment.getActivity().getSharedPreferences(PREFS_NAME, 0);		
			// A key never set yields "" under "gotValue" rather than an error.
			String value = settings.getString(key, "");
			Log.d("123123123",value);
			
			//return the result to H5
	    	JSONObject retJsonObj = new JSONObject();  
	    	retJsonObj.put("gotValue", value );
	    	callbackSuccess( callback, retJsonObj );
			
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,"Get param exception!");
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			return;
		}		
	}
	
	/**
	 * h5 访问接口
	 * @param data 
	 * 
	 * @param callback 回调
	 */
	public void removeLocalStorage( JSONObject data, CallBackFunction callback) 
	{
		
		ArrayList<String> neededParams = new ArrayList<String>();
		
		neededParams.add("key");
		
		if (!checkParams(data,neededParams))
		{
			Log.e(TAG,"Param check failed!");
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			return;
		}
		
		try {
			String key =  LOCAL_STORAGE_KEY_PREFIX + data.getString("key");
			SharedPreferences settings = fragment.getActivity().getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			// Removing a key that was never stored still succeeds; no reply is sent on success.
			editor.remove(key);
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,"Get param exception!");
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			return;
		}		
	}
	
	/**
	 * h5 访问接口
	 * @param data 
	 * 
	 * @param callback 回调
	 */
	public void closeSelfViewController(JSONObject data, CallBackFunction callback) {
		
		ArrayList<String> neededParams = new ArrayList<String>();

		// Finishing the host activity ends this page; no reply is sent.
		if (!checkParams(data,neededParams))
		{
			Log.e(TAG,"Param check failed!");
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			return;
		}
		
		//End self
		fragment.getActivity().finish();		
		
	}	

	/**
	 * h5 访问接口
	 * @param data 
	 * 
	 * @param callback 回调
	 */
	public void reloadWebView( JSONObject data, CallBackFunction callback) 
	{
		ArrayList<String> neededParams = new ArrayList<String>();

		if (!checkParams(data,neededParams))
		{
			Log.e(TAG,"Param check failed!");
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			return;
		}
		
		// Reloads the calling page itself; nothing is returned to it.
		webView.reload();
	}	

    /**
     * h5 访问接口
     * @param data 
     * 
     * @param callback 回调
     */
    public void enableDrag( JSONObject data, CallBackFunction callback) 
    {
        Log.d(TAG, "enableDrag:"+data.toString());
        ArrayList<String> neededParams = new ArrayList<String>();

        if (!checkParams(data,neededParams))
        {
            Log.e(TAG,"Param check failed!");
            callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
            return;
        }
        
        // No reply is sent on success; disableDrag below behaves the same way.
        fragment.enableDrag();
    }   
    
    /**
     * h5 访问接口
     * @param data 
     * 
     * @param callback 回调
     */
    public void disableDrag( JSONObject data, CallBackFunction callback) 
    {
        Log.d(TAG, "disableDrag:"+data.toString());
        ArrayList<String> neededParams = new ArrayList<String>();

        if (!checkParams(data,neededParams))
        {
            Log.e(TAG,"Param check failed!");
            callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
            return;
        }
        
        fragment.disableDrag();
    }    
    
    /**
     * h5 访问接口
     * @param data 
     {
        *refreshType：1("下拉刷新")、0（"上拉加载更多"）、2（"上拉加载更多/下拉刷新"）
     * }
     * @param callback 回调
     */
    public void refresh( JSONObject data, CallBackFunction callback) {
        
        ArrayList<String> neededParams = new ArrayList<String>();

        if (!checkParams(data,neededParams))
        {
            Log.e(TAG,"Param check failed!");
            callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
            return;
        }
        
        Log.d(TAG, "refresh:"+data);
        if(data != null){
            try {
                
                int refreshType = data.getInt("refreshType");
                // 0 allows only pull-up, 1 only pull-down, and any other value, such as 2, enables
                // both; a missing or non-integer refreshType fails with MNWEB_ERROR_PARAM.
                switch (refreshType) {
                case 0:
                    //上拉加载更多
                    fragment.webView.setCanPullDown(false);
                    fragment.webView.setCanPullUp(true);
                    break;
                case 1:
                    //下拉刷新更多
                    fragment.webView.setCanPullDown(true);
                    fragment.webView.setCanPullUp(false);
                    break;
                default:
                    //上拉加载更多/下拉刷新
                    fragment.webView.setCanPullDown(true);
                    fragment.webView.setCanPullUp(true);
                    break;
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
                callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
            }
            
        }
        
    }   
    
    /**
     * h5 访问接口
     * @param data 
     {
        *result：0(成功)  1（失败）
     * }
     * @param callback 回调
     */
    public void refreshFinish( JSONObject data, CallBackFunction callback) {
        Log.d(TAG, "refreshFinish-----");
        ArrayList<String> neededParams = new ArrayList<String>();

        if (!checkParams(data,neededParams))
        {
            Log.e(TAG,"Param check failed!");
            callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
            return;
        }
        
        // Without a swipe layout the request is ignored.
        if (fragment.swipeLayout== null){
            return;
        }
        
        if(data != null){
            try {
                
                int result = data.getInt("result");
                // Only 0 reports success to the layout; 1 or any other number, a missing result or
                // null data all call refreshFinish(1).
                if (result==0)
                {
                    fragment.swipeLayout.refreshFinish(0);
                }
                else
                {
                    fragment.swipeLayout.refreshFinish(1);
                }
            } catch (JSONException e) {
                
                fragment.swipeLayout.refreshFinish(1);
            }
            
        }else{
            fragment.swipeLayout.refreshFinish(1);
        }
        
    }   
    
    /**
     * h5 访问接口
     * @param data 
     * 
     * @param callback 回调
     */
	public void transferData( JSONObject data, CallBackFunction callback) 
	{
		
		ArrayList<String> neededParams = new ArrayList<String>();
		
		neededParams.add("params");
		
		// params must be present; its string value is forwarded unchanged.
		if (!checkParams(data,neededParams))
		{
			Log.e(TAG,"Param check failed!");
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			return;
		}

		
		try {
			Log.e(TAG, "Call transferData "+data.getString("params")+", fromHandlerId: "+ fragment.fromHandlerId);
			// Broadcasts on the action in fragment.fromHandlerId; the handler whose onCreate
			// registered that action gets it in onDataTransfer. localBroadcast is set in onCreate,
			// so that must have run first.
			Intent intent = new Intent(fragment.fromHandlerId);  
			intent.putExtra("params", data.getString("params"));
			localBroadcast.sendBroadcast(intent);		
		}
		catch (JSONException e) 
		{ 
	        e.printStackTrace();  
	        
	        Log.e(TAG,"Transfer data json exception: "+e.toString());  
			callbackFail(callback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			return;
		}

	
	}
	
	public void onDataTransfer(String strParams) 
	{
		// With no stored callback, that is before any openWebViewController call, the data is
		// dropped.
		if (dataTransferCallback!=null)
		{
			Log.e(TAG, "Call onDataTransfer: "+strParams);
			
	    	JSONObject retJsonObj = new JSONObject();
			try {
				// The opener receives {"params": <string>} as the "data" of a success reply.
				retJsonObj.put("params", strParams );
		    	Log.e(TAG, "Call onDataTransfer: "+retJsonObj.toString());
				callbackSuccess( dataTransferCallback, retJsonObj );
			} catch (JSONException e1) {
				e1.printStackTrace();
				callbackFail(dataTransferCallback,BridgeHandler.MNWEB_ERROR_PARAM,0,"");
			}
		}

	}
	
	/**
	 * h5 访问接口
	 * @param data 
	 * 
	 * @param callback 回调
	 */
	public void isLogin( JSONObject data, CallBackFunction callback) 
	{
		Log.d(TAG, "isLogin---"+data.toString());
		JSONObject job = new JSONObject();
		try {
            // isLogin is the string "1" when a user id is stored and "0" when it is empty or null;
            // userType and userId are sent as GlobalData returns them.
            if (TextUtils.isEmpty(GlobalData.getUserId())) {
                job.put("isLogin", "0");
            }else{
                job.put("isLogin", "1");
            }
	        job.put("userType", GlobalData.getUserType());
	        job.put("userId", GlobalData.getUserId());
	        Log.d(TAG, "isLogin-------"+job.toString());
	        callbackSuccess(callback, job);
        } catch (JSONException e) {
            // If building the reply fails, no callback is sent.
            e.printStackTrace();
        }
	}
	
	/**
	 * 根据导航栏下标切换底部tab
	 */
	public void setTabbarSelectedIndex(JSONObject object, CallBackFunction callback) {
		// Acts only when the host is MainActivity: switches the bottom tab to index, then resets
		// fragmentTree, if present, to its first tab and page. Any failure, including a missing
		// index, is only logged and no reply is sent.
		if(object != null){
			try {
				int index = object.getInt("index");
				if(fragment.getActivity() instanceof MainActivity){
					((MainActivity)fragment.getActivity()).setTabSellection(index);
					if(((MainActivity)fragment.getActivity()).fragmentTree != null){
						((MainActivity)fragment.getActivity()).fragmentTree.setTabSelection(0);
						((MainActivity)fragment.getActivity()).fragmentTree.orange_tree_vp.setCurrentItem(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
