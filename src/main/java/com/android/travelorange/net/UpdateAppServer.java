/*
 * Downloads APK files named in start intents, shows their progress in notifications and opens the
 * installer. onStartCommand registers an UpdateAppModel in appMaps, keyed by the id as a string,
 * deletes any old file and hands the model to DownloadTask. The task streams the HTTP body to
 * external storage through writeToSDCard, which posts a progress message to handler for each
 * chunk. onPostExecute then posts a complete or fail message and, when the file is full length,
 * starts the installer. handler updates the notification and removes the finished or failed entry
 * from appMaps, so the same id can be downloaded again.
 */
package com.android.travelorange.net;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.travelorange.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * App更新服务.
 */
public class UpdateAppServer extends Service {
	
	private static final String TAG = "UpdateAppServer";
	
	/**
	 * 下载结果返回码
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private static final int DOWNLOAD_UPDATE = 2;
	
	/**
	 * Map参数类型
	 */
	private Map<String, UpdateAppModel> appMaps = new HashMap<String, UpdateAppModel>();
	
	/**
	 * 安装App意图
	 */
	private Intent updateIntent = null;
	
	/**
	 * 调用安装对话框意图
	 */
	private PendingIntent updatePendingIntent = null;
	
	/**
	 * 图标
	 */
	public static int iconId = R.drawable.app_icon;

	/**
	 * Binding returns null, so the service only works through startService intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appMaps.clear();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is ignored. A request without apkId gets id 0, so all such requests share
		// the key "0".
		if (null != intent) {
			String apkName = intent.getStringExtra("apkName");
			String apkUrl = intent.getStringExtra("apkUrl");
			int apkId = intent.getIntExtra("apkId", 0);

			NotificationManager notificationManager = (NotificationManager)
					getSystemService(Context.NOTIFICATION_SERVICE);
			// Keys are the id as a decimal string, so apkId 7 matches key "7". A match means a
			// download with that id is still registered, and this start does nothing.
			boolean isDown = true;
			// 判断appMaps中是否存在正在下载的App，当有相同ID的App时，不去重新下载
			if (appMaps.size() > 0) {
				Set<String> appKeys = appMaps.keySet();
				for (String key : appKeys) {
					if ((apkId + "").equals(key)) {
						// 存在AppId相同的App，标志为不去重新下载
						isDown = false;
						break;
					}
				}
			}

			// The model is registered before the download begins, so a second start with the same
			// id that arrives during the download is skipped by the check above.
			if (isDown == true) {
				UpdateAppModel model = new UpdateAppModel();
				Notification servNotification = new Notification();
				model.setApkName(apkName);
				model.setApkUrl(apkUrl);
				model.setId(apkId);
				model.setNotification(servNotification);
				model.setNotificationManager(notificationManager);
				//将下载对象保存到map中
				appMaps.put(apkId + "", model);

				// Files sit directly in the external storage root as apkName + ".apk".
				// writeToSDCard writes to this path and the fail branch deletes it.
				File myTempFile = Environment.getExternalStorageDirectory();
				String fileName = model.getApkName() + ".apk";
				File myFile = new File(myTempFile, fileName);
				// 保存前先删除以前的apk
				if (myFile.exists()) {
					myFile.delete();
				}

				// 安装apk文件
				updateIntent = getFileIntent(myFile);
				// The install intent and its PendingIntent live in shared fields. Each new start
				// replaces the tap action that every later notification uses, whichever download
				// it is for.
				updatePendingIntent = PendingIntent.getActivity(this, 0,
						updateIntent, 0);

				// Icon and ticker are set on a bare Notification only so that setLatestEventInfo
				// can copy them into the one it builds.
				servNotification.icon = iconId;
				servNotification.tickerText = "开始" + model.getApkName() + "下载";
				// With an empty URL no download runs, and the model stays registered in appMaps.
				if (!TextUtils.isEmpty(apkUrl)) {
					downloadApk(model);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void downloadApk(final UpdateAppModel model) {
		// If external storage is not mounted, only a toast is shown, and the model registered in
		// onStartCommand stays in appMaps.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "请先安装sd卡！", Toast.LENGTH_SHORT).show();
		} else {
			new DownloadTask().execute(model);
		}
	}
	
	/**
	 * The handler is built as a field of the service on the main thread, so messages posted from
	 * the background task are handled there. This keeps every change to appMaps on the main
	 * thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DOWNLOAD_COMPLETE: // 下载完成
				UpdateAppModel model = (UpdateAppModel) msg.getData()
						.getSerializable("model");
				// Sound is set on the current notification before the rebuild, so
				// setLatestEventInfo carries it into the new one.
				model.getNotification().defaults = Notification.DEFAULT_SOUND;
				setLatestEventInfo(model, UpdateAppServer.this,
						model.getApkName(),
						"下载" + model.getApkName() + "完成，点击安装", updatePendingIntent);
				model.getNotificationManager().notify(model.getId(),
						model.getNotification());
				// Removing the entry lets a later start with the same id download again. The loop
				// breaks right after remove, before the iterator moves on.
				Set<String> modelKeys = appMaps.keySet();
				for (String key : modelKeys) {
					if (key.equals(model.getId() + "")) {
						// 下载完成，移除该对象
						appMaps.remove(key);
						break;
					}
				}
				break;
			case DOWNLOAD_FAIL: // 下载失败
				model = (UpdateAppModel) msg.getData().getSerializable("model");
				setLatestEventInfo(model,
						UpdateAppServer.this,
								model.getApkName(),
								model.getApkName() + "下载失败",
								updatePendingIntent);
				model.getNotificationManager().notify(model.getId(),
						model.getNotification());
				// The short file is deleted here. writeToSDCard may already have removed it when
				// the stream ended with too few bytes.
				String apkFinalName = model.getApkName() + ".apk";
				Log.i("tag", "fileName=" + apkFinalName);
				File tmpFile = Environment.getExternalStorageDirectory();
				File finalFile = new File(tmpFile, apkFinalName);
				if (finalFile.exists()) {
					finalFile.delete();
				}
				Set<String> keys = appMaps.keySet();
				for (String key : keys) {
					if (key.equals(model.getId() + "")) {
						// 下载失败，移除该对象
						appMaps.remove(key);
						break;
					}
				}
				break;
			case DOWNLOAD_UPDATE: // 更新下载进度
				model = (UpdateAppModel) msg.getData().getSerializable("model");
				// getProgress holds the next threshold for a notification, raised by 10 each time
				// one is sent. With size 100000, the first chunk (2048 bytes, 2%) arrives at
				// progress 0, so it sets 10 and shows 2%. At 11264 bytes (11%), 11 > 10, so it
				// sets 20 and shows 11%. About one update per ten points follows.
				if (model.getProgress() == 0 || (model.getCount() * 100 / model.getAppSize()) > model.getProgress()) {
					// 当进度为0时，直接发送。当进度大于提醒百分比时，发送
					int tmpProgress = model.getProgress() + 10;
					model.setProgress(tmpProgress);
					setLatestEventInfo(model,
							UpdateAppServer.this,
							"正在" + model.getApkName() + "下载",
							(model.getCount() * 100 / model.getAppSize()) + "%",
							null);
					model.getNotificationManager().notify(model.getId(),
							model.getNotification());
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Runs the GET off the main thread and reports back on the main thread in onPostExecute.
	 */
	class DownloadTask extends AsyncTask<Object, Integer, UpdateAppModel> {

		/**
		 * Kept so onPostExecute can remove the appMaps entry even when doInBackground returns
		 * null.
		 */
		private UpdateAppModel taskModel;

		@Override
		protected UpdateAppModel doInBackground(Object... params) {
			UpdateAppModel model = (UpdateAppModel) params[0];
			taskModel = model;

			try {
				// 得到Http客户端对象
				HttpClient httpClient = new DefaultHttpClient();
				// 创建Get请求
				HttpGet httpGet = new HttpGet(model.getApkUrl());
				// Only status 200 proceeds. Any other status, or any exception, returns null,
				// which onPostExecute treats as failure.
				HttpResponse response = httpClient.execute(httpGet);
				// 判断是否请求成功
				if (200 == response.getStatusLine().getStatusCode()) {
					// 获取Http实体对象
					HttpEntity entity = response.getEntity();
					// 获取文件的大小
					int apkSize = (int) entity.getContentLength();
					// The content length, cast to int, is the size that the completion checks
					// compare the written count against. HttpEntity reports an unknown length as a
					// negative number.
					model.setAppSize(apkSize);

					// 获取输入流。
					InputStream inputStream = entity.getContent();
					// 把输入流里面的数据写到SD卡中。
					writeToSDCard(model, inputStream);
					inputStream.close();

					// writeToSDCard catches its own read and write errors. A broken stream
					// therefore comes back here with a short count, and onPostExecute turns that
					// into DOWNLOAD_FAIL.
					return model;
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(UpdateAppModel result) {
			super.onPostExecute(result);
			// Null means the request or stream setup failed. The entry is removed and a toast is
			// shown, and the notification is left unchanged.
			if (null == result) {
				if (null != taskModel) {
					appMaps.remove(taskModel.getId() + "");
				}
				Toast.makeText(UpdateAppServer.this, "下载失败！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Equal counts mean the whole body was written. Otherwise the fail message deletes
				// the file and frees the id.
				if (result.getAppSize() != result.getCount()) {
					// 当前下载的大小与实际大小不一致时，下载失败
					Message msg = Message.obtain(handler, DOWNLOAD_FAIL);
					Bundle data = new Bundle();
					data.putSerializable("model", result);
					msg.setData(data);
					msg.sendToTarget();
				} else {
					// 下载完成，通知栏完成
					Message msg = Message.obtain(handler, DOWNLOAD_COMPLETE);
					Bundle data = new Bundle();
					data.putSerializable("model", result);
					msg.setData(data);
					msg.sendToTarget();

					File tmpSdRoot = Environment
							.getExternalStorageDirectory();
					String fileName = result.getApkName() + ".apk";
					File apkFile = new File(tmpSdRoot, fileName);
					// The installer opens at once, in addition to the notification's tap action.
					// The NEW_TASK flag set in getFileIntent is what allows an activity to start
					// from a service context.
					Intent intent = getFileIntent(apkFile);
					startActivity(intent);
				}

			}
		}
	}

	/**
	 * Runs on the task's background thread. It copies the body in 2048-byte chunks, stores the
	 * running total in the model after each chunk, and posts one DOWNLOAD_UPDATE per chunk.
	 */
	private void writeToSDCard(UpdateAppModel model, InputStream inStream) {
		String apkFinalName = model.getApkName() + ".apk";
		File aTempFile = Environment.getExternalStorageDirectory();
		File myFile = new File(aTempFile, apkFinalName);
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(myFile);
			byte[] buf = new byte[2048];
			int count = 0;
			int length = 0;
			while ((count = inStream.read(buf)) != -1) {
				outStream.write(buf, 0, count);
				length += count;
				model.setCount(length);
				try {
					Message msg = Message.obtain(handler, DOWNLOAD_UPDATE);
					Bundle data = new Bundle();
					data.putSerializable("model", model);
					msg.setData(data);
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// This check runs only when the stream ends normally. For example, a body that stops
			// at 90000 of 100000 bytes deletes the file.
			if (model.getCount() != model.getAppSize()) {
				// 当前下载的大小与实际大小不一致时，删除当前文件
				myFile.delete();
			}
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing again in finally releases the file when a read or write throws. A second
			// close on an already closed FileOutputStream has no effect.
			if (null != outStream) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 创建Intent用来安装
	 * 
	 * @param file
	 *            安装文件
	 * @return
	 */
	public Intent getFileIntent(File file) {
		// getUriForFile resolves the file through the FileProvider with authority packageName +
		// ".fileprovider", which must cover the external storage root. The read grant below lets
		// the installer open the URI.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
		String type = getMIMEType(file);
		Log.i("tag", "type=" + type);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	/**
	 * What Notification.setLatestEventInfo did before API 23 removed it: the model's notification
	 * gets this title, text and tap action (kept on the "update" channel).
	 */
	private static void setLatestEventInfo(UpdateAppModel model, Context context, CharSequence title, CharSequence text, PendingIntent intent) {
		// From API 26 the "update" channel is created on every call, because NotificationCompat
		// posts there by channel id.
		if (Build.VERSION.SDK_INT >= 26) {
			model.getNotificationManager().createNotificationChannel(new NotificationChannel("update", "更新", NotificationManager.IMPORTANCE_LOW));
		}
		// Each call replaces the model's notification with a new one that copies icon, ticker and
		// defaults from the previous object.
		Notification old = model.getNotification();
		model.setNotification(new NotificationCompat.Builder(context, "update").setSmallIcon(old.icon).setTicker(old.tickerText)
				.setDefaults(old.defaults).setContentTitle(title).setContentText(text).setContentIntent(intent).build());
	}

	/**
	 * 获取文件MIME类型
	 * 
	 * @param f
	 * @return
	 */
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		if (end.equals("pdf")) {
			type = "application/pdf";
		} else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio/*";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video/*";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image/*";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*/*";
		}
		return type;
	}

}
