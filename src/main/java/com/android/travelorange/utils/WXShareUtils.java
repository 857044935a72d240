/*
 * Shares a web page link to a chat or to the timeline through the WX open SDK, with a 150-pixel
 * square thumbnail. shareWXWeb first checks that the app is installed. For the timeline it also
 * checks that the supported API level is at least TIMELINE_SUPPORTED_VERSION. It then builds the
 * message and gets the thumbnail: an http or https image is downloaded on an AsyncTask, and any
 * other path is read directly. A request is sent only once a thumbnail exists, so a missing or
 * unreadable image ends in a toast with nothing sent.
 */
package com.android.travelorange.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 功能描述： 微信分享工具类
 */
public class WXShareUtils {
	private static final String TAG = "ShareUtils";
	/**
	 * Replaced on every shareWXWeb call, and read again by the AsyncTask callback after the method
	 * has returned.
	 */
	private static IWXAPI api;
	private static WXMediaMessage msg;
	
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private static final int THUMB_SIZE = 150;
	
	/**
	 * The last flag picks the scene: true sends to WXSceneTimeline and false to WXSceneSession.
	 * Only true triggers the API level check.
	 */
	public static void shareWXWeb(final Activity activity,String webpageUrl,String title,String description,final String imagePath,final boolean isSceneTimelineOrWXSceneSession){
		api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");  
		
		
		if(!api.isWXAppInstalled()){
			Toast.makeText(activity, "检测到您的手机并未安装微信！", Toast.LENGTH_SHORT).show();
			return ;
		}else if(isSceneTimelineOrWXSceneSession){
			int wxSdkVersion = api.getWXAppSupportAPI();
			if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION){
				Log.d(TAG, "可以分享朋友圈！");
			} else {
				Log.d(TAG, "不可以分享朋友圈！");
				if(isSceneTimelineOrWXSceneSession){
					Toast.makeText(activity, "微信版本过低，没有分享朋友圈功能！", Toast.LENGTH_SHORT).show();
					return ;
				}
			}
		}
		
		WXWebpageObject webpage = new WXWebpageObject();  
		webpage.webpageUrl = webpageUrl;  
		final WXMediaMessage msg = new WXMediaMessage(webpage);  
		msg.title = title;  
		msg.description = description;  
		// An empty path shows this toast and skips both thumbnail branches, so no request is sent.
		if(TextUtils.isEmpty(imagePath)){
			Toast.makeText(activity, "分享失败！分享图片的地址不能是空！", Toast.LENGTH_SHORT).show();
		}else if(!TextUtils.isEmpty(imagePath)&&(imagePath.startsWith("http:")||imagePath.startsWith("https:"))){
			//如果是网络图片,则需要将其转成缩略图
			new AsyncTask<Void, Void, Bitmap>() {
				// The downloaded bitmap is kept in this field as well as returned. onPostExecute
				// checks the field, which holds the same value as its argument.
				Bitmap bmp = null;
				@Override
				protected Bitmap doInBackground(Void... params) {
					InputStream in = null;
					try {
						// Only paths starting with "http:" or "https:" are downloaded here, on a
						// background thread. Any other path goes to the local-file branch.
						in = new URL(imagePath).openStream();
						bmp = BitmapFactory.decodeStream(in);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if(in!=null){
							try { in.close(); } catch (IOException e) { e.printStackTrace(); }
						}
					}
					return bmp;
				};
				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					if(bmp!=null){
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);  
						// Only the scaled thumbnail is sent, so the full bitmap is recycled once
						// scaled, unless scaling returned the same bitmap.
						if(thumbBmp!=bmp){
							bmp.recycle();  
						}
						msg.thumbData = Util.bmpToByteArray(thumbBmp, true); 
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");  
						req.message = msg;
						req.scene = isSceneTimelineOrWXSceneSession?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;  
						api.sendReq(req);  
					}else{
						Toast.makeText(activity, "分享失败！", Toast.LENGTH_SHORT).show();
					}
				}
				
			}.execute();
			
		}else{
			// A local path is turned into a THUMB_SIZE by THUMB_SIZE thumbnail on the calling
			// thread. A null result ends the share with a toast.
			Bitmap thumb = Util.extractThumbNail(imagePath, THUMB_SIZE, THUMB_SIZE, true);  
			if(thumb!=null){
				msg.thumbData = Util.bmpToByteArray(thumb, true);  
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();  
				req.transaction = buildTransaction("webpage");  
				req.message = msg;  
				req.scene = isSceneTimelineOrWXSceneSession?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;  
				api.sendReq(req);  
			}else{
				Toast.makeText(activity, "分享失败！", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	/**
	 * Builds a request tag from the type followed by the current milliseconds, so shares made in
	 * different milliseconds get different tags. A null type gives the milliseconds alone.
	 */
	private static String buildTransaction(final String type) {  
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}  
}
