/*
 * Wraps the Tencent SDK to share a web link to QQ friends or to Qzone and shows the outcome as a
 * toast. The static Tencent instance is created by shareQQWebToFriend and reused by both share
 * paths. Each share builds a Bundle of link fields and posts the SDK call to the SDK's main-thread
 * handler. For the result to reach a listener, the host activity must pass its onActivityResult
 * arguments to tencentActivityResult.
 */
package com.android.travelorange.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShareUtils {

	/**
	 * Shared by every method here; it is created on the first friend share and never cleared.
	 */
	public static Tencent mTencent;

	public static void tencentActivityResult(final Activity activity, int requestCode,
			int resultCode, Intent data) {
		// Only request code 10103 is handed to the SDK; results with any other code are ignored
		// here.
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					new IUiListener() {
						@Override
						public void onCancel() {
							Toast.makeText(activity, "取消分享！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(Object arg0) {
							Toast.makeText(activity, "分享成功！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(UiError e) {
							Toast.makeText(activity, "分享失败！" + e.errorMessage, Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	public static void shareQQWebToFriend(Activity activity, String title, String targetUrl, String summary, String imageUrl, String appName) {
		if(mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		}
		
		// An empty image address stops the share with a toast, so nothing is sent.
		if(TextUtils.isEmpty(imageUrl)) {
			Toast.makeText(activity, "图片地址不能是空！", Toast.LENGTH_SHORT).show();
		} else {
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", title);// 标题
			params.putString("targetUrl", targetUrl);// 内容地址
			params.putString("summary", summary);// 摘要
			// An "http:" or "https:" prefix counts as a network image; anything else
			// is sent as a local path.
			if(imageUrl.startsWith("http:") || imageUrl.startsWith("https:")) {
				params.putString("imageUrl", imageUrl);// 网络图片地址
			} else {
				params.putString("imageLocalUrl", imageUrl);// 本地图片地址
			}
			params.putString("appName", appName);

			doShareToQQ(activity, params);
		}
	}
	
	/**
	 * Sends the list of image addresses under the "imageUrl" key. The list is not checked, and the
	 * share only goes out if mTencent already exists.
	 */
	public static void shareQQWebToQzon(Activity activity, String title , String summary, String targetUrl, ArrayList<String> imageUrls) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary",summary);
		params.putString("targetUrl", targetUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		doShareToQzon(activity, params);
	}
	
	private static void doShareToQQ(final Activity activity, final Bundle params) {
		// Posting to the main handler makes the SDK call run on the UI thread, even when a share
		// method is called from another thread.
		Handler mainHandler = ThreadManager.getMainHandler();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// When mTencent is null, the posted task does nothing and shows no toast.
				if (mTencent != null) {
					mTencent.shareToQQ(activity, params, new IUiListener() {

						@Override
						public void onCancel() {
							Toast.makeText(activity, "取消分享！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(Object arg0) {
							Toast.makeText(activity, "分享成功！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(UiError e) {
							Toast.makeText(activity, "分享失败！" + e.errorMessage, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Same flow as doShareToQQ, but it calls shareToQzone.
	 */
	private static void doShareToQzon(final Activity activity, final Bundle params) {
		Handler mainHandler = ThreadManager.getMainHandler();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mTencent != null) {
					mTencent.shareToQzone(activity, params, new IUiListener() {

						@Override
						public void onCancel() {
							Toast.makeText(activity, "取消分享！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(Object arg0) {
							Toast.makeText(activity, "分享成功！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(UiError e) {
							Toast.makeText(activity, "分享失败！" + e.errorMessage, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}
}
