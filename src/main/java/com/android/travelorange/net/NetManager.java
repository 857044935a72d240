/*
 * Runs the app's account and startup requests against the app server and the chat SDK. Login and
 * registration post credentials through ServerApi, then sign into the chat service in hxLogin,
 * save login state, and fetch the user profile in getBasicInfo before calling the caller's
 * NetManagerHandler. Each step's failure closes the activity's progress dialog and shows a toast,
 * and most failures also open LoginActivity and finish the current activity unless it already is
 * LoginActivity. Separate calls request SMS codes, copy server constants into application storage,
 * and compare the server's app version with the installed versionName to offer a download.
 */
package com.android.travelorange.net;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.MyApplication;
import com.android.travelorange.activity.user.LoginActivity;
import com.android.travelorange.data.BaseInfoSPUtils;
import com.android.travelorange.global.GlobalData;
import com.android.travelorange.sp.BasicDataSP;
import com.android.travelorange.utils.DialogUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.garrivo.jsmodel.LocalStorageUtils;
import com.garrivo.net.ServerApi;
import com.garrivo.net.ServerApi.ServerApiHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and one constant, so calls share no state here beyond the SDK and
 * storage singletons they touch.
 */
public class NetManager {

	private static final String TAG = "NetManager";
	
	/**
	 * member login
	 * @param isNeedProgress
	 * @param activity
	 * @param username
	 * @param pwd
	 * @param userType
	 * @param handler
	 */
	public static void login(boolean isNeedProgress, final BaseActivity activity,
			final String username, final String pwd, String userType, final NetManagerHandler handler) {
		// The dialog is shown only on request, but every later branch dismisses it, so the call is
		// harmless when none was shown.
		if (isNeedProgress) {
			activity.showProgressDialog("正在登录....");
		}
		// platform and client are fixed to "1", and the username travels as platformId.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("platform", "1"));
		params.add(new BasicNameValuePair("platformId", username));
		params.add(new BasicNameValuePair("password", pwd));
		params.add(new BasicNameValuePair("client", "1"));
		params.add(new BasicNameValuePair("userType", userType));
		ServerApi.login(params, new ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {
				// A null payload only closes the dialog: no toast, no redirect, and the handler is
				// never called.
				if(dataJob != null) {
					try {
						// The server's userId becomes the chat account name. A missing userObj or
						// userId throws JSONException and lands in the catch below.
						JSONObject userObjJob = dataJob.getJSONObject("userObj");
						final String userId = userObjJob.getString("userId");
						hxLogin(activity, userId, dataJob, username, pwd, handler);
					} catch (JSONException e) {
						activity.dismissProgressDialog();
						Toast.makeText(activity, "登陆失败！", Toast.LENGTH_SHORT).show();
						// This check avoids opening another LoginActivity on top of the login
						// screen itself.
						if(!(activity instanceof LoginActivity)) {
						Intent intent = new Intent(activity, LoginActivity.class);
						activity.startActivity(intent);
						activity.finish();
						}
					}
				}else {
					activity.dismissProgressDialog();
				}
			}

			@Override
			public void handleFailed(String errMessage) {
				// The server's error text is shown unchanged.
				activity.dismissProgressDialog();
				activity.toastInfo(errMessage);
				
				if(!(activity instanceof LoginActivity)) {
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				activity.finish();
				}
			}
		  });
	}
	
	
	/**
	 * hxLogin
	 * @param activity
	 * @param userId
	 * @param dataJob
	 * @param username
	 * @param pwd
	 * @param handler
	 */
	protected static void hxLogin(final BaseActivity activity,
			final String userId, final JSONObject dataJob,
			final String username, final String pwd, final NetManagerHandler handler) {
		 // The chat password is the same fixed string that registerHXUser creates accounts with.
		 // Each callback posts its UI work through runOnUiThread so dialogs and toasts run on the
		 // main thread.
		 EMChatManager.getInstance().login(userId,"111111",new EMCallBack() {//回调
			@Override
			public void onSuccess() {
				try {
					// GlobalData receives userId and userType before the login flag and
					// credentials are saved.
					JSONObject userObj = dataJob.getJSONObject("userObj");
					GlobalData.setUserId(userObj.getString("userId"));
					GlobalData.setUserType(userObj.getString("userType"));
					
					//保存登录状态
					BasicDataSP.getInstance().setIsLogin(true);
					// The username and password are stored exactly as passed in, so after
					// registration the saved username is the platformId.
					BasicDataSP.getInstance().setUsername(username);
					BasicDataSP.getInstance().setPassword(pwd);
					
					//更新GroupList
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// The dialog closes here even though getBasicInfo starts another
							// request, so no progress is shown during the profile fetch.
							activity.dismissProgressDialog();
							getBasicInfo(activity, userId, handler);
						}
					});
				} catch (JSONException e) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.dismissProgressDialog();
							Toast.makeText(activity, "登陆失败！", Toast.LENGTH_SHORT).show();
							
							if(!(activity instanceof LoginActivity)) {
							Intent intent = new Intent(activity, LoginActivity.class);
							activity.startActivity(intent);
							activity.finish();
							}
						}
					});
				}
			}
			
			@Override
			public void onProgress(int progress, String status) {
			}
			
			@Override
			public void onError(int code, String message) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.dismissProgressDialog();
						Toast.makeText(activity, "登陆失败！", Toast.LENGTH_SHORT).show();
						
						if(!(activity instanceof LoginActivity)) {
						Intent intent = new Intent(activity, LoginActivity.class);
						activity.startActivity(intent);
						activity.finish();
						}
					}
				});
			}
		});
	}

	
	/**
	 * This is the final step of the login chain. The id is wrapped as a one-element array, so
	 * userId 42 is sent as "[42]".
	 */
	static void getBasicInfo(final BaseActivity activity, String userId, final NetManagerHandler handler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String userIdString = "[" + userId + "]";
		params.add(new BasicNameValuePair("userIds", userIdString));
		ServerApi.request("client/getUserObjWithUserIds", params, new ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {
				// The dialog is dismissed first, whatever the result.
				activity.dismissProgressDialog();
				
				if(dataJob != null) {
				// The whole response is stored under "userInfo", and the handler fires only when
				// that write reports success.
				boolean isSuccess = LocalStorageUtils.setLocalStorageWithKey("userInfo", dataJob.toString());
				if(isSuccess) {
					if(handler != null) {
						handler.handleSuccess();
					}
				}else {
					Toast.makeText(activity, "登陆失败！", Toast.LENGTH_SHORT).show();
					if(!(activity instanceof LoginActivity)) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
					activity.finish();
					}
				}
				}
				
			}

			@Override
			public void handleFailed(String errMessage) {
				activity.dismissProgressDialog();
				Toast.makeText(activity, "登陆失败！", Toast.LENGTH_SHORT).show();
				// Unlike the other failure paths, this one opens LoginActivity without finishing
				// the current activity.
				if(!(activity instanceof LoginActivity)) {
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				}
			}
		  });
	}
	
	/**
	 * getVerifyCode
	 * @param activity
	 * @param mobile
	 * @param handler
	 */
	public static void getMobileCode(final BaseActivity activity, String type, String mobile, final NetManagerHandler handler) {
		// type and mobile are forwarded unchanged. On success the handler is called. On failure
		// only the server message is shown and the handler is not called.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("type", type));
		ServerApi.request("smsCode/getMobileCode", params, new ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {
				activity.toastInfo("已经发送验证码请求....");
				if(handler != null) {
					handler.handleSuccess();
				}
			}

			@Override
			public void handleFailed(String errMessage) {
				activity.toastInfo(errMessage);
			}
		  });
	}
	
	/**
	 * register
	 * @param activity
	 * @param platformId
	 * @param password
	 * @param userType
	 * @param smsCode
	 * @param handler
	 */
	public static void register(final BaseActivity activity, final String platformId, final String password, String userType,
			String smsCode,final NetManagerHandler handler) {
		// Registration always shows its dialog, unlike login, which takes a flag.
		activity.showProgressDialog("正在注册....");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("platformId", platformId));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("client", "1"));
		params.add(new BasicNameValuePair("userType", userType));
		// smsCode is the code the user received after getMobileCode.
		params.add(new BasicNameValuePair("smsCode", smsCode));
		ServerApi.register(params, new ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {
				if(dataJob != null) {
					try {
						JSONObject userObjJob = dataJob.getJSONObject("userObj");
						final String userId = userObjJob.getString("userId");
						// A new account goes through the same chat login and profile fetch as
						// login, with platformId saved as the username.
						hxLogin(activity, userId, dataJob, platformId, password, handler);
					} catch (JSONException e) {
						// Parse failures here only toast and do not redirect to LoginActivity.
						e.printStackTrace();
						activity.dismissProgressDialog();
						Toast.makeText(activity, "注册失败！", Toast.LENGTH_SHORT).show();
					}
					
				}else {
					activity.dismissProgressDialog();
					Toast.makeText(activity, "注册失败！", Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void handleFailed(String errMessage) {
				activity.dismissProgressDialog();
				Toast.makeText(activity, errMessage, Toast.LENGTH_SHORT).show();
			}
		  });
	}
	
	/**
	 * registerHXUser
	 * @param activity
	 * @param userId
	 * @param handler
	 */
	protected static void registerHXUser(final BaseActivity activity, final String userId,final NetManagerHandler handler) {
		// createAccountOnServer blocks, so it runs on a new thread, and both outcomes hop back to
		// the UI thread.
		new Thread(){
			public void run() {
				try {
					//调用sdk注册方法
					EMChatManager.getInstance().createAccountOnServer(userId, "111111");
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.dismissProgressDialog();
							if(handler != null) {
								handler.handleSuccess();
							}
						}
					});
				} catch (final EaseMobException e) {
					//注册失败
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.dismissProgressDialog();
							int errorCode=e.getErrorCode();
							// Known SDK codes map to messages: -1001 network, -1015 user exists,
							// -1021 no permission. Any other code shows the SDK message. Duration
							// 0 equals Toast.LENGTH_SHORT.
							if(errorCode==-1001){
								Toast.makeText(activity, "网络异常，请检查网络！", 0).show();
							}else if(errorCode==-1015){
								Toast.makeText(activity, "用户已存在！", 0).show();
							}else if(errorCode==-1021){
								Toast.makeText(activity, "注册失败，无权限！", 0).show();
							}else{
								Toast.makeText(activity, "注册失败: "+e.getMessage(), 0).show();
							}
						}
					});
				}
			};
		}.start();
	}
	
	
	
	/**
	 * get constant
	 */
	public static void getConstant() {
		// No parameters are sent and no activity is needed. A failure is silently ignored, and a
		// null payload returns early.
		ServerApi.request("common/getConstant", null, new ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {
				if(dataJob == null) {
					return;
				}
				// The full payload is logged at error level.
				Log.e(TAG, dataJob.toString());
				try {
					// serviceTel goes to a static field on MyApplication. The same versionType
					// string is then saved as the city, country, province and sight version.
					MyApplication.phoneNumber = dataJob.getJSONObject("version").getString("serviceTel");
					BaseInfoSPUtils.getInstance().setCityVersion(MyApplication.getInstance(), 
							dataJob.getJSONObject("version").getString("versionType"));
					BaseInfoSPUtils.getInstance().setCountryVersion(MyApplication.getInstance(), 
							dataJob.getJSONObject("version").getString("versionType"));
					BaseInfoSPUtils.getInstance().setPronviceVersion(MyApplication.getInstance(), 
							dataJob.getJSONObject("version").getString("versionType"));
					BaseInfoSPUtils.getInstance().setSightVersion(MyApplication.getInstance(), 
							dataJob.getJSONObject("version").getString("versionType"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void handleFailed(String errMessage) {
				
			}
		  });
	}
	
	/**
	 * get app version
	 */
	public static void getAppVersion(final Activity activity) {
		// versionType "1" is the only parameter sent.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("versionType",
				"1"));
		ServerApi.request("version/getVersion", params, new ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {
				
				try {
					JSONObject versionObj = dataJob.getJSONObject("versionInfo");
					String versionCode = versionObj.getString("versionCode");
					versionObj.getString("updateInfo");
					String downloadUrl = versionObj.getString("updateUrl");
					// The server versionCode is compared as a string with the installed
					// versionName. Any difference, not only a newer one, triggers the dialog; for
					// example, server "1.3" against installed "1.2" shows it. A failed lookup
					// returns "", which also differs.
					String locationVersion = getLocationVersion(activity);
					// An empty server versionCode skips the check entirely.
					if(TextUtils.isEmpty(versionCode)) {
						return;
					}
					if(!versionCode.equals(locationVersion)) {
						showUpdateDialog(activity, downloadUrl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void handleFailed(String errMessage) {
				
			}
		  });
	}
	
	/**
	 * Returns the installed versionName, or "" when the package lookup throws or returns null.
	 */
	private static String getLocationVersion(Activity activity) {
		String version="";
		PackageManager packageManager = activity.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(activity.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if(packInfo != null) {
			version = packInfo.versionName;	
		}
		return version;
	}
	
	
	/**
	 * On confirm, UpdateAppServer starts with apkId 0, a display name and the download URL as
	 * extras. An empty URL makes confirm do nothing, and cancel always does nothing.
	 */
	private static void showUpdateDialog(final Activity activity, final String downloadUrl) {
		DialogUtils du = new DialogUtils();
	 	du.showSureDialog(true, activity, "提示", "有新的版本，是否需要更新？",  
	 			new DialogUtils.DialogSureResponse(){
            @Override
            public void responseDialogSure(){
            	if(!TextUtils.isEmpty(downloadUrl)) {
            		Intent intent = new Intent(activity,UpdateAppServer.class);
            		intent.putExtra("apkId", 0);
            		intent.putExtra("apkName", "旅游桔");
            		intent.putExtra("apkUrl",downloadUrl);
            		activity. startService(intent);						
    			}
            }
            
            @Override
            public void responseDialogUnsure(){
            }
        });
	}
	
	
	/**
	 * The callback takes no arguments and runs only on success, so failures are never reported to
	 * it.
	 */
	public interface NetManagerHandler{
		void handleSuccess();
	}
}
