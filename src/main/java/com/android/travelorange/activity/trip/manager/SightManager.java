/*
 * Loads the sights of one city, preferring the local database and falling back to the server. A
 * background thread queries the rows for the city; back on the UI thread it uses them only if some
 * exist and the first row's version equals the version stored in BaseInfoSPUtils, otherwise it
 * requests common/getSights. The server response is parsed into SightEntity objects in an
 * AsyncTask, the city's old rows are replaced, and the result goes to SightHandler. An empty
 * cityId or an exception in the query ends in handleDefeat on the UI thread.
 */
package com.android.travelorange.activity.trip.manager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.travelorange.data.BaseInfoSPUtils;
import com.android.travelorange.db.SightEntity;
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

/** 
 * 获取城市的所有的景点
 */
public class SightManager 
{

	/**
	 * Cleared and refilled by each server fetch on this instance, so a list already given to
	 * handleSuccess changes when a later fetch runs.
	 */
	private List<SightEntity> list = new ArrayList<SightEntity>();
	
	
	public void getSight(final String cityId, final Activity activity, 
			final SightHandler handler)
	{
		new Thread() {
			public void run() {
				super.run();
				try
				{
					if(!TextUtils.isEmpty(cityId))
					{
						final DbUtils db = DbUtils.create(activity);
						// This local list shadows the field; the cached path passes these database
						// rows, not the field.
						final List<SightEntity> list = db.findAll(Selector
								.from(SightEntity.class).where("city", "=", cityId));
						// The cache-or-server decision runs on the UI thread, after the query has
						// finished.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (list == null || list.size() == 0) 
								{
									getSightFromServer(cityId, activity, handler);
								} else {
									// 数据库已有数据，版本与服务器不一致时重新获取
									String sightVersion = list.get(0).getVersion();
									// Only the first row's version is compared. Example: stored
									// "3" and preference "3" returns the cached rows; preference
									// "4" triggers a server fetch.
									String serverVersion = BaseInfoSPUtils
											.getInstance().getSightVersion(activity);
									if (serverVersion.equals(sightVersion))
									{
										if(handler != null)
										{
											handler.handleSuccess(list);
										}
									} else {
										getSightFromServer(cityId, activity, handler);
									}
								}
							}
						});
					}
					else
					{
						// This failure callback, like the one in catch, is posted to the UI thread.
						if(handler != null)
						{
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									handler.handleDefeat();
								}
							});
						}
					}
					
				} catch (final Exception e) {
					// Only catches failures in the query itself; the runnable posted above runs
					// later, outside this try.
					if(handler != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								handler.handleDefeat();
							}
						});
					}
				}
			}
		}.start();
	}
	
	
	/**
	 * Public, so a caller can force a server fetch and skip the cache check.
	 */
	public void getSightFromServer(final String cityId, final Context context, 
			final SightHandler handler)
	{
		List<NameValuePair> map = new ArrayList<NameValuePair>();
		map.add(new BasicNameValuePair("cityId", cityId));
		ServerApi.request("common/getSights", map, new ServerApi.ServerApiHandler() {
			
			@Override
			public void handleSuccess(JSONObject dataJob) {
				if(dataJob != null)
				{
					// A non-null response is parsed and saved before the handler hears anything.
					saveSightsToDB(cityId, dataJob, context, handler);
				}
				else
				{
					if(handler != null)
					{
						handler.handleDefeat();
					}
				}
			}
			@Override
			public void handleFailed(final String errMessage) {
				if(handler != null)
				{
					handler.handleDefeat();
				}
			}
		});
		
	}
	
	private void saveSightsToDB(final String cityId, final JSONObject dataJob, 
			final Context context, final SightHandler handler)
	{
		new AsyncTask<Void, Void, Void>() 
		{
			// Set only on a JSON error; a DbException leaves it false, so handleSuccess still gets
			// the parsed list even if the save failed.
			private boolean failed;

			@Override
			protected void onPostExecute(Void result)
			{
				if(handler != null)
				{
					if(failed)
					{
						handler.handleDefeat();
					}
					else
					{
						handler.handleSuccess(list);
					}
				}
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				final DbUtils db = DbUtils.create(context);
				try
				{
					// Old rows for the city are removed once the response is parsed, so a refetch
					// replaces them rather than adding duplicates.
					JSONArray sightsArr = dataJob.getJSONArray("sights");
					list.clear();
					for(int i = 0; i < sightsArr.length(); i++)
					{
						JSONObject sight = sightsArr.getJSONObject(i);
						SightEntity entity = new SightEntity();
						// A missing key becomes an empty string instead of failing the whole
						// parse.
						entity.setId(sight.has("id") ? sight.getString("id") : "");
						entity.setPics(sight.has("pics") ? sight.getString("pics") : "");
						entity.setCity(sight.has("city") ? sight.getString("city") : "");
						entity.setCode(sight.has("code") ? sight.getString("code") : "");
						entity.setName(sight.has("name") ? sight.getString("name") : "");
						list.add(entity);
					}
					// The delete runs only after the whole array has parsed, so a JSON error
					// partway through leaves the city's stored rows untouched.
					db.delete(SightEntity.class, WhereBuilder.b("city", "=", cityId));
					db.saveAll(list);
				}
				catch (DbException e)
				{
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					// Errors are logged and onPostExecute reports a failure.
					failed = true;
					e.printStackTrace();
				}
				return null;
			}
			
		}.execute();
	}
	
	
	
	/** 
	 * 用来处理景点服务器数据返回
	 */
	public interface SightHandler
	{
		/**
		 * Gets either the database rows or the freshly parsed field list, depending on the path
		 * taken.
		 */
		public void handleSuccess(List<SightEntity> sights);
		public void handleDefeat();
	}
	
}
