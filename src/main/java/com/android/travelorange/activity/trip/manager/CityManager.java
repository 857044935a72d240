/*
 * Supplies the city list for a province, using a local database cache when it can and falling back
 * to the server. getCity reads cached rows on a worker thread, then on the UI thread either hands
 * them to the handler or calls getCityFromServer. getCityFromServer passes the response to
 * saveCityToDB, which parses, stores and delivers it. Each cached row carries the city version
 * that was stored when it was written, and that version decides whether the row is still used. An
 * empty province id, a server failure or a JSON error leads to no callback.
 */
package com.android.travelorange.activity.trip.manager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.travelorange.data.BaseInfoSPUtils;
import com.android.travelorange.db.CityEntity;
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

public class CityManager {

	/**
	 * Shared by every saveCityToDB call on this instance: it is cleared and refilled each time,
	 * and the handler receives this same list object.
	 */
	private List<CityEntity> list = new ArrayList<CityEntity>();
	
	public void getCity(final String provinceId, final Activity activity,final CityHandler handler){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// An empty or null provinceId skips the lookup, so the handler is never
					// called.
					if(!TextUtils.isEmpty(provinceId)){
						DbUtils db = DbUtils.create(activity);
						// This local list shadows the field; the rows are sorted by code.
						final List<CityEntity> list = db.findAll(Selector.from(CityEntity.class).where(WhereBuilder.b("province", "=", provinceId)).orderBy("code"));
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// cached cities are used only while their version matches the stored one
								if(list!=null&&list.size()!=0){
									String cityVersion = list.get(0).getVersion();
									String serverVersion = BaseInfoSPUtils.getInstance().getCityVersion(activity);
									if(serverVersion.equals(cityVersion)){
										if(handler!=null){
											handler.handleSuccess(list);
										}
									}else{
										getCityFromServer(provinceId, activity, handler);
									}
								}else{
									getCityFromServer(provinceId, activity, handler);
								}
							}
						});
					}
				} catch (Exception e) {
					
				}
			};
		}.start();
		
	}
	
	
	public void getCityFromServer(final String provinceId, final Context context, final CityHandler handler){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("provinceId", provinceId));
		// If the request fails, the failure is ignored, and a null payload is dropped; neither
		// case reaches the handler.
		ServerApi.request("common/getCity", params, new ServerApi.ServerApiHandler() {
			
			@Override
			public void handleSuccess(JSONObject dataJob) {
				if(dataJob!=null){
					saveCityToDB(provinceId, dataJob, context, handler);
				}
			}
			
			@Override
			public void handleFailed(String errMessage) {
				
			}
		});
	}
	
	private void saveCityToDB(final String provinceId,final JSONObject dataJob, final Context context, final CityHandler handler){
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				DbUtils db = DbUtils.create(context);
				try {
					JSONArray citiesArr = dataJob.getJSONArray("cities");
					list.clear();
					for (int i = 0; i < citiesArr.length(); i++) {
						CityEntity entity = new CityEntity();
						JSONObject cityJob = citiesArr.getJSONObject(i);
						// A missing key becomes an empty string rather than stopping the parse.
						entity.setId(cityJob.has("id")?cityJob.getString("id"):"");
						entity.setCode(cityJob.has("code")?cityJob.getString("code"):"");
						entity.setFnamepinyin(cityJob.has("fnamepinyin")?cityJob.getString("fnamepinyin"):"");
						entity.setFnamepy(cityJob.has("fnamepy")?cityJob.getString("fnamepy"):"");
						entity.setName(cityJob.has("name")?cityJob.getString("name"):"");
						entity.setProvince(cityJob.has("province")?cityJob.getString("province"):"");
						// Each row is stamped with the currently stored version, which lets
						// getCity accept these rows on its next call.
						entity.setVersion(BaseInfoSPUtils.getInstance().getCityVersion(context));
						list.add(entity);
					}
					// The old rows for the province are deleted before the new ones are saved, so
					// the cached set is replaced rather than merged.
					db.delete(CityEntity.class,WhereBuilder.b("province", "=", provinceId));
					db.saveAll(list);
					return true;
				} catch (DbException e) {
					e.printStackTrace();
					// The response was parsed in full; only the cache write failed.
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// After a JSON or database error, the handler is not called.
				if(result&&handler!=null){
					handler.handleSuccess(list);
				}
			}
		}.execute();
		
	}
	
	
	/**
	 * There is only a success callback; callers get no signal when loading fails.
	 */
	public interface CityHandler{
		public void handleSuccess(List<CityEntity> list);
	}
	
}
