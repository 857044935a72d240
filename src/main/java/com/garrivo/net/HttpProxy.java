/*
 * Sends form-encoded POST requests and carries a PHP session cookie between them, storing the
 * session id in the SharedPreferences file "cookie" under the key "cookie". doPostWithoutThread
 * blocks the caller and returns the response body as a string. doPost hands the request to xUtils
 * HttpUtils and reports back through an IHttpResponseHandler. Requests that save a session store
 * the returned PHPSESSID so that later requests can send it back.
 */
package com.garrivo.net;

import android.text.TextUtils;
import android.util.Log;

import com.android.travelorange.MyApplication;
import com.android.travelorange.utils.SharedPreferenceUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 与服务器直接交互，返回客户端的数据
 */
public class HttpProxy {

	private static final String TAG = "HttpProxy";

	/**
	 * Posts to the URL exactly as given, without the SERVER_URL prefix, and blocks until the
	 * request is done. It returns the empty string on any non-200 status or exception, so an empty
	 * result covers both an empty body and a failure.
	 */
	public static String doPostWithoutThread(String url, List<NameValuePair> params) {
		String result = "";
		HttpClient hc = null;

		try {
			HttpPost hp = new HttpPost(url);
			if (params != null) {
				hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			String cookie = SharedPreferenceUtils.getStringSP(MyApplication.getInstance(), "cookie", "cookie", "");
			if (!TextUtils.isEmpty(cookie)) {
				hp.setHeader("Cookie", "PHPSESSID=" + cookie);
			}

			hc = new DefaultHttpClient();
			// Both the connect timeout and the read timeout are 15000 ms, which is 15 seconds.
			hc.getParams().setParameter("http.connection.timeout", 15000);
			hc.getParams().setParameter("http.socket.timeout", 15000);

			HttpResponse hr = hc.execute(hp);

			if (hr.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(hr.getEntity());
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, e.toString());
		} finally {
			if (hc != null) {
				// Shutting down the connection manager releases the connection whether the request
				// succeeded or threw.
				hc.getConnectionManager().shutdown();
			}
		}

		return result;
	}

	/**
	 * saveSession stores the server's PHPSESSID after a success, and needSession attaches the
	 * stored one to this request. The path is appended to ServerApiConfig.SERVER_URL.
	 */
	public static void doPost(final boolean saveSession, boolean needSession, String url, List<NameValuePair> list, final IHttpResponseHandler handler){
		RequestParams params = new RequestParams();

		if(needSession){
			String cookie = SharedPreferenceUtils.getStringSP(MyApplication.getInstance(), "cookie", "cookie", "");
			if (!TextUtils.isEmpty(cookie)) {
				params.addHeader("Cookie", "PHPSESSID=" + cookie);
			}
		}

		if (list != null) {
			params.addBodyParameter(list);
		}

		final HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ServerApiConfig.SERVER_URL + url, params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "onSuccess-------");
				if(saveSession){
					// The cookie is read from this HttpUtils instance's own client, which is why
					// http is final and captured here. Only the first PHPSESSID found is saved.
					DefaultHttpClient dhc = (DefaultHttpClient)http.getHttpClient();
					CookieStore cookieStore = dhc.getCookieStore();
					if(cookieStore != null){
						List<Cookie> cookies = cookieStore.getCookies();
						for (int i = 0; i < cookies.size(); i++) {
							if ("PHPSESSID".equals(cookies.get(i).getName())) {
                                String string = cookies.get(i).getValue();
								SharedPreferenceUtils.setStringSP(MyApplication.getInstance(), "cookie", "cookie", string);
								break;
							}
						}
					}
				}
				// A null handler is allowed, and the response is then dropped.
				if(handler != null){
					handler.handleResponseSuccess(responseInfo);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure-------" + msg);
				if(handler != null){
					handler.handleResponseFaulure(error,msg);
				}
			}
		});
	}


	/**
	 * 直接处理服务器返回的数据
	 */
	public interface IHttpResponseHandler{
		public void handleResponseSuccess(ResponseInfo<String> responseInfo);
		public void handleResponseFaulure(HttpException error, String msg);
	}
}
