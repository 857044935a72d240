/*
 * Wraps HttpProxy.doPost with the server's JSON envelope. A body such as {"err":0,"data":{...}}
 * reaches handleSuccess with the data object, and any other err reaches handleFailed with errMsg.
 * Plain requests send the saved session cookie without saving one, while login and register save
 * the returned session and send none. Network errors, empty bodies and malformed JSON all end in
 * handleFailed with a fixed message.
 */
package com.garrivo.net;

import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器接口
 */
public class ServerApi {

	public static final String TAG = "ServerApi";

	public interface ServerApiHandler{
		public void handleSuccess(JSONObject json);
		public void handleFailed(String errorMsg);
	}

	/**
	 * 由jsonObject转换request
	 * @param jsonObject
	 * @param handler
	 */
	public static void requestWithJsonObject(String path, JSONObject jsonObject, ServerApiHandler handler){
		// Each top-level key becomes a form parameter, with its value read as a string. A key
		// whose getString throws JSONException is skipped.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if(jsonObject != null){
			for(Iterator<String> it = jsonObject.keys(); it.hasNext(); ){
				String key = it.next();
				try {
					Log.e(TAG, jsonObject.getString(key));
					params.add(new BasicNameValuePair(key, jsonObject.getString(key)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		request(path, params, handler);
	}

	/**
	 * saveSession is false and needSession is true, so the stored session cookie is sent and
	 * nothing is saved.
	 */
	public static void request(String path, List<NameValuePair> params, ServerApiHandler handler){
		requestIncludeSession(false, true, path, params, handler);
	}

	/** The same request, for callers that name their context. */
	public static void request(android.content.Context context, String path, List<NameValuePair> params, ServerApiHandler handler){
		request(path, params, handler);
	}

	/**
	 * 登录
	 * @param params
	 * @param handler
     */
	public static void login(List<NameValuePair> params, ServerApiHandler handler) {
		// saveSession is true and needSession is false, so the session id from the response is
		// stored for later requests.
		requestIncludeSession(true, false, ServerApiConfig.ACCOUNT_LOGIN, params, handler);
	}

	/**
	 * 注册
	 * @param params
	 * @param handler
     */
	public static void register(List<NameValuePair> params, ServerApiHandler handler) {
		requestIncludeSession(true, false, ServerApiConfig.ACCOUNT_REGISTER, params, handler);
	}

	/**
	 *
	 * @param saveSession 需要保存session数据 login,register
	 * @param needSession 需要添加session信息
	 * @param path
	 * @param params
	 * @param handler
     */
	public static void requestIncludeSession(boolean saveSession, boolean needSession, String path, List<NameValuePair> params, ServerApiHandler handler){
		HttpProxy.doPost(saveSession, needSession, path, params, new HttpProxy.IHttpResponseHandler() {
			@Override
			public void handleResponseSuccess(ResponseInfo<String> responseInfo) {
				String resultp = responseInfo.result;
				Log.e(TAG, "result------" + resultp);
				// An empty or null body counts as a failure even when the HTTP request itself
				// succeeded.
				if(!TextUtils.isEmpty(resultp)){
					try {
						//将服务器返回的json串装换成jsonObject
						JSONObject resultJson = new JSONObject(resultp);
						// Example: {"err":0} gives handleSuccess with an empty object, and
						// {"err":3,"errMsg":"x"} gives handleFailed("x").
						int err = resultJson.getInt("err");
						//若err不为0,返回errMsg信息,若err为0,返回数据json
						if(err == 0){
							JSONObject jobj;
							if(resultJson.has("data")){
								jobj = resultJson.getJSONObject("data");
							}else{
								//err为0,但是没有data
								jobj = new JSONObject();
							}
							handler.handleSuccess(jobj);
						}else{
							handler.handleFailed(resultJson.getString("errMsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Reached by malformed JSON, a missing err, a data value that is not an
						// object, or a missing errMsg.
						handler.handleFailed("服务器异常！");
						Log.e(TAG,"JsonException");
					}
				}else{
					handler.handleFailed("服务器数据异常！");
					Log.e(TAG,"DataError");
				}
			}

			@Override
			public void handleResponseFaulure(HttpException error, String msg) {
				Log.e(TAG,"RequestFailed");
				handler.handleFailed("服务器请求异常！");
			}
		});
	}
}
