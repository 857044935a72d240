/*
 * Loads a country's province list, preferring local copies and falling back to the server.
 * getProvinces reads, on a worker thread, either the shared LocationNetManager.provinces list (for
 * one fixed country id) or the database. It then accepts the rows on the UI thread only if the
 * first row's version equals the province version held by BaseInfoSPUtils. Otherwise
 * getProvincesFromServer requests them, and saveProvinceToDB replaces that country's rows in an
 * AsyncTask, stamps them with the current version and, for the fixed country, refills the shared
 * list before calling the handler.
 */
package com.android.travelorange.activity.trip.manager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.travelorange.data.BaseInfoSPUtils;
import com.android.travelorange.db.ProvinceEntity;
import com.android.travelorange.net.LocationNetManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.garrivo.net.ServerApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceLocationManager {
	private static final String TAG = "ProvinceLocationManager";
	
	private List<ProvinceEntity> list = new ArrayList<ProvinceEntity>();
	
	/**
	 * The list passed here can be null, after a failed request or a response that does not parse,
	 * so implementations must accept null.
	 */
	public interface ProvinceHandler{
		public void handleSuccess(List<ProvinceEntity> location);
	}
	
	public void getProvinces(final Activity activity,final String countryId,final ProvinceHandler handler){
		// An empty id returns at once and the handler is never called.
		if(TextUtils.isEmpty(countryId)){
			return;
		}
		Thread thread = new Thread(){
			public void run(){
				super.run();
				try {
					List<ProvinceEntity> list; 
					// The shared list is used only for this one id, and only once it holds
					// entries; otherwise the database is read.
					if(countryId.equals("297ebe0e4f8c0997014f8cdae1c50007")&&(LocationNetManager.provinces.size()!=0)){
						list = LocationNetManager.provinces;
					}else{
						DbUtils db = DbUtils.create(activity);
						list = db.findAll(Selector.from(ProvinceEntity.class).where("country", "=", countryId).orderBy("code"));	
					}
					final List<ProvinceEntity> list1 = list;
					// The version check and the handler call run on the UI thread, where a server
					// request may also be started.
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(list1==null||list1.size()==0){
								getProvincesFromServer(countryId,activity,handler);
							}else{
								// Only the first row's version is compared; every row saved
								// together gets the same stamp, so it stands for the batch.
								String provinceVersion = list1.get(0).getVersion();
								String serverVersion = BaseInfoSPUtils.getInstance().getProvinceVersion(activity);
								if(serverVersion.equals(provinceVersion)){
									if(handler!=null){
										handler.handleSuccess(list1);
									}
								}else{
									getProvincesFromServer(countryId,activity,handler);
								}
							}
						}
					});
										
				} catch (DbException e) {
					e.printStackTrace();
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							getProvincesFromServer(countryId,activity,handler);
						}
					});
				}
			}
		};
		thread.start();
	}
	
	
	private void getProvincesFromServer(final String countryId,final Context context,
			final ProvinceHandler handler){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("countryId",countryId));
		ServerApi.request("common/getProvince", params, new ServerApi.ServerApiHandler() {
			@Override
			public void handleFailed(String errMessage) {
				Log.e(TAG, "getProvince--------requestFailed");
				if(handler!=null){
					// A failure is reported through handleSuccess with null.
					handler.handleSuccess(null);
				}
			}
			@Override
			public void handleSuccess(JSONObject job) {
				if(job!=null){
					saveProvinceToDB(countryId,job, context, handler);
				}else{
					Log.e(TAG, "getProvince--------dataJobError");
				}
			}
		});
	}
	
	private void saveProvinceToDB(final String countryId,final JSONObject dataJob,final Context context,final ProvinceHandler handler){
		
		// 执行完doInBackground,一定会执行onPostExecute()
		new AsyncTask<Void, Void, List<ProvinceEntity>>() {
			// Set in doInBackground and read in onPostExecute.
			private boolean cacheProvinces;
			@Override
			protected List<ProvinceEntity> doInBackground(Void... params) {
				//删除该国家已有的省份数据
				DbUtils db = DbUtils.create(context);
				List<ProvinceEntity> list = new ArrayList<ProvinceEntity>();
				try {
					JSONArray provincesArr  = dataJob.getJSONArray("provinces");
					list.clear();
					for (int i = 0; i <provincesArr.length(); i++) {
						ProvinceEntity entity = new ProvinceEntity();
						JSONObject provinceJob = provincesArr.getJSONObject(i);
						// A field missing from the response is stored as "".
						entity.setId(provinceJob.has("id")?provinceJob.getString("id"):"");
						entity.setCode(provinceJob.has("code")?provinceJob.getString("code"):"");
						entity.setCountry(provinceJob.has("country")?provinceJob.getString("country"):"");
						entity.setName(provinceJob.has("name")?provinceJob.getString("name"):"");
						// Stamping with the stored version makes the next getProvinces check pass
						// until that version changes.
						entity.setVersion(BaseInfoSPUtils.getInstance().getProvinceVersion(context));
						list.add(entity);
					}
					
					if((!TextUtils.isEmpty(countryId))&&(countryId.equals("297ebe0e4f8c0997014f8cdae1c50007"))){
						cacheProvinces = true;
					}
					
					// Old rows for this country are removed once the whole response has parsed, so
					// that a refresh does not leave duplicates and a bad response keeps them.
					db.delete(ProvinceEntity.class, WhereBuilder.b("country", "=", countryId));
					db.saveAll(list);
					return list;
				} catch (DbException e) {
					e.printStackTrace();
					Log.e(TAG, "saveProvinceToDB--------DBError");
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "saveProvinceToDB--------JsonError");
					// A response that does not parse is a failure, as a failed request is.
					return null;
				}
				return list;
			}
			
			@Override
			protected void onPostExecute(List<ProvinceEntity> result) {
				// Runs on the UI thread and replaces the shared list that getProvinces reads for
				// the fixed country.
				if(cacheProvinces){
					LocationNetManager.provinces.clear();
					LocationNetManager.provinces.addAll(result);
				}
				if(handler!=null){
					handler.handleSuccess(result);
				}
			};
			
		}.execute();
	}
}
