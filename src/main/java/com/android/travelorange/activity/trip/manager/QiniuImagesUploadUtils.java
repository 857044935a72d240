/*
 * Uploads a batch of local images to Qiniu storage and returns their public URLs. uploadManyPics
 * gets an upload token and host site from the server, shrinks each image into a new file by
 * subsampled decoding and JPEG re-encoding, and then qiniuUpload sends those files one at a time,
 * each completion starting the next. URLs gather in a static list that is cleared at the start of
 * each batch. The handler gets that list once the queue is empty, while a failure shows a toast
 * and closes the progress dialog without calling the handler.
 */
package com.android.travelorange.activity.trip.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.Constant;
import com.android.travelorange.utils.PictureHelper;
import com.garrivo.net.ServerApi;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QiniuImagesUploadUtils {
	
	private static final String TAG = "QiniuImagesUploadUtils";
	/**
	 * Shared by all calls; the handler receives this list itself, and the next uploadManyPics
	 * clears it.
	 */
	private static ArrayList<String> qiniuPics = new ArrayList<String>();
	
	public static interface UploadFinishHandler{
		void handle(ArrayList<String> pics);
	}
	
	public static void uploadManyPics(final BaseActivity activity,final ArrayList<String> pics,final UploadFinishHandler handler){
		// The dialog opened here is closed on the success path and on each failure path in both
		// methods.
		activity.showProgressDialog("正在上传图片....");
		qiniuPics.clear();
		ServerApi.request("common/getUploadToken", null, new ServerApi.ServerApiHandler(){
			@Override
			public void handleSuccess(JSONObject dataJob) {
				try{
					String token = dataJob.getString("token");
					String site = dataJob.getString("site");
					//进行图片大小压缩
					ArrayList<String> smallPics = new ArrayList<String>();
					Log.d(TAG, "压缩前的时间----"+System.currentTimeMillis());
					for(int i=0;i<pics.size();i++){
						Bitmap bit = compressImageFromFile(pics.get(i));
						// One image that cannot be decoded stops the whole batch before anything
						// is uploaded.
						if(bit == null){
							activity.toastInfo("上传图片失败！");
							activity.dismissProgressDialog();
							return;
						}
						String fileName = "little"+System.currentTimeMillis() + ".png";
						File file = new File(Constant.IMAGE_DIRECTORY, fileName);
						compressBmpToFile(bit, file);
						Log.d(TAG, "文件大小:"+file.length());
						// Paths keep the order of pics, so the URLs come back in input order.
						smallPics.add(Constant.IMAGE_DIRECTORY+File.separator+fileName);
					}
					Log.d(TAG, "压缩后的时间----"+System.currentTimeMillis());
					UploadManager uploadManager = PictureHelper.uploadManager();
					qiniuUpload(activity, handler, uploadManager, smallPics, token, site);
				}catch(JSONException e){
					e.printStackTrace();
					activity.toastInfo("上传图片失败！");
					activity.dismissProgressDialog();
				}
			}
			@Override
			public void handleFailed(String errMessage) {
				activity.toastInfo("上传图片失败！");
				activity.dismissProgressDialog();
			}
		});
	}
	
	private static void qiniuUpload(final BaseActivity activity,final UploadFinishHandler handler,
			final UploadManager uploadManager,final ArrayList<String> pics,final String token,final String site){
		// An empty queue means every file is done; an exception thrown by the handler is
		// swallowed.
		if(pics.size()==0){
			activity.dismissProgressDialog();
			if(handler!=null){
				try{
					handler.handle(qiniuPics);
				}catch(Exception e){
				}
			}
		}else{
			File file = new File(pics.get(0));
			if(file.exists()){
				// No key is given, so the URL below is built from the key in the response.
				uploadManager.put(file, null, token,new UpCompletionHandler(){
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						// Any exception here, such as a response without a key, ends the batch
						// with a toast.
						try{
							String picUrl = "http://"+site+"/"+response.getString("key");
							Log.d(TAG, "七牛图片地址："+picUrl);
							qiniuPics.add(picUrl);
							
							Log.d(TAG, "去掉之前------"+pics.size());
							// Removing the uploaded head shortens the batch's own queue, so the
							// recursive call below sends the next file.
							pics.subList(0, 1).clear();
							Log.d(TAG, "去掉之后------"+pics.size());
							
							qiniuUpload(activity, handler, uploadManager, pics, token, site);
						}catch(Exception e){
							activity.toastInfo("上传图片失败！");
							activity.dismissProgressDialog();
							e.printStackTrace();
						}
					}
				}, null);
			}else{
				activity.toastInfo("上传图片失败！");
				activity.dismissProgressDialog();
			}
		}
	}
	
	
	/**
	 * Decodes twice: the first pass reads only the size, and the second decodes with a sample size
	 * chosen so the longer side is brought near 480 (landscape) or 800 (portrait).
	 */
	private static Bitmap compressImageFromFile(String srcPath) {  
        BitmapFactory.Options newOpts = new BitmapFactory.Options();    
        newOpts.inJustDecodeBounds = true;    
        BitmapFactory.decodeFile(srcPath, newOpts);  
        newOpts.inJustDecodeBounds = false;  
        int w = newOpts.outWidth;  
        int h = newOpts.outHeight;  
        
        float hh = 800f;
        float ww = 480f;
        int be = 1;
        // For example, 3000x2000 gives 3000 / 480 = 6, and 1200x1600 gives 1600 / 800 = 2. A
        // square image takes the first branch, so 3000x3000 gives 6.
        if (w >= h && w > ww) {  
            be = (int) (newOpts.outWidth / ww);  
        } else if (w < h && h > hh) {  
            be = (int) (newOpts.outHeight / hh);  
        }  
        // Keeps the sample size at least 1, its value when no branch applies.
        if (be <= 0)  
            be = 1;  
        newOpts.inSampleSize = be;//设置采样率  
        
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;//该模式是默认的,可不设  
        newOpts.inPurgeable = true;// 同时设置才会有效  
        newOpts.inInputShareable = true;//当系统内存不够时候图片自动被回收  
        
        // Returns null when the file cannot be decoded, which uploadManyPics treats as failure.
        return BitmapFactory.decodeFile(srcPath, newOpts);  
    }  
	
	/**
	 * Encodes the whole bitmap as JPEG at quality 50 into memory before writing. On failure it
	 * deletes the file and returns normally, so the only sign is a missing file, which
	 * qiniuUpload's exists check turns into a failed upload.
	 */
	public static void compressBmpToFile(Bitmap bmp, File file) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        int options = 50;
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);  
        FileOutputStream fos = null;
        try {  
            fos = new FileOutputStream(file);  
            fos.write(baos.toByteArray());  
            fos.flush();  
            fos.close();  
            fos = null;
        } catch (Exception e) {  
            e.printStackTrace();  
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            file.delete();
        }  
    } 
	
}
