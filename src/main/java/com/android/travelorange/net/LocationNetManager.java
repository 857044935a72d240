/*
 * Fetches countries, provinces, cities and sights from the server and stores them in the local
 * database. Each get method sends one ServerApi request, with the parent id as its parameter. On a
 * non-null reply it hands the JSON to the matching save method, which parses one array on an
 * AsyncTask background thread and replaces the stored rows for that parent through replaceRows. It
 * then calls the LocationHandler on the main thread with the raw reply. The static countries and
 * provinces lists keep the last parsed countries and the last parsed provinces of ID_CHINA.
 */
package com.android.travelorange.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.travelorange.data.BaseInfoSPUtils;
import com.android.travelorange.db.CityEntity;
import com.android.travelorange.db.CountryEntity;
import com.android.travelorange.db.ProvinceEntity;
import com.android.travelorange.db.SightEntity;
import com.lidroid.xutils.DbUtils;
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
 * 地理位置相关的网络请求类
 */
public class LocationNetManager {

	private static final String TAG = "LocationNetManager";
	// 国家id常量：中国
	public static final String ID_CHINA = "297ebe0e4f8c0997014f8cdae1c50007";

	/**
	 * 所有的国家
	 */
	public static List<CountryEntity> countries = new ArrayList<CountryEntity>();

	/**
	 * 国内的所有省
	 */
	public static List<ProvinceEntity> provinces = new ArrayList<ProvinceEntity>();

	/**
	 * 获取国家
	 * 
	 * @param context
	 * @param handler
	 */
	public static void getCountry(final Context context, final LocationHandler handler) {

		// The request carries no parameters, and saveCountryToDB replaces every stored country row
		// with the reply.
		ServerApi.request("common/getCountry", null, new ServerApi.ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {

				if (dataJob != null) {

					saveCountryToDB(context, dataJob, handler);

				} else {
					// A null reply or a failed request only shows a toast, and handler is never
					// called on these paths.
					Toast.makeText(context, "请求国家数据失败！", Toast.LENGTH_SHORT).show();
					Log.e(TAG, "getCountry--------dataJobError");
				}
			}

			@Override
			public void handleFailed(String errMessage) {

				Toast.makeText(context, "请求国家数据失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 把国家写入数据库
	 * 
	 * @param context
	 * @param dataJob
	 * @param handler
	 */
	public static void saveCountryToDB(final Context context, final JSONObject dataJob, final LocationHandler handler) {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				DbUtils db = DbUtils.create(context);
				List<CountryEntity> list = new ArrayList<CountryEntity>();
				try {

					// All countries are replaced in one transaction after the response is parsed,
					// so a JSON or database error keeps the stored rows.
					JSONArray countryArr = dataJob.getJSONArray("countries");
					for (int i = 0; i < countryArr.length(); i++) {

						CountryEntity entity = new CountryEntity();
						JSONObject countryJob = countryArr.getJSONObject(i);
						// Each missing field is stored as an empty string, so an incomplete entry
						// does not fail the whole reply.
						entity.setId(countryJob.has("id") ? countryJob.getString("id") : "");
						entity.setCode(countryJob.has("code") ? countryJob.getString("code") : "");
						entity.setFnamepinyin(countryJob.has("fnamepinyin") ? countryJob.getString("fnamepinyin") : "");
						entity.setFnamepy(countryJob.has("fnamepy") ? countryJob.getString("fnamepy") : "");
						entity.setName(countryJob.has("name") ? countryJob.getString("name") : "");
						// Every country in this reply carries whatever country version
						// BaseInfoSPUtils holds at the moment the task runs.
						entity.setVersion(BaseInfoSPUtils.getInstance().getCountryVersion(context));
						list.add(entity);

					}
					// The memory list is swapped before the database write, so a DbException
					// leaves countries holding the new reply while the table keeps its old rows.
					countries.clear();
					countries.addAll(list);
					// A null where makes replaceRows delete every country row before it saves the
					// list.
					replaceRows(db, CountryEntity.class, null, list);

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "saveCountryToDB--------JsonError");
				} catch (DbException e) {
					e.printStackTrace();
					Log.e(TAG, "saveCountryToDB--------DBError");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// Runs on the main thread after doInBackground, whether parsing and saving
				// succeeded or failed, and passes the raw reply rather than the parsed entities.
				if (handler != null) {

					handler.handleSuccess(dataJob);

				}
			}

		}.execute();

	}

	/**
	 * 获取省
	 * 
	 * @param countryId
	 * @param context
	 * @param handler
	 */
	public static void getProvince(final String countryId, final Context context, final LocationHandler handler) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The same countryId is sent to the server and later chooses which stored provinces are
		// replaced.
		params.add(new BasicNameValuePair("countryId", countryId));
		ServerApi.request("common/getProvince", params, new ServerApi.ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {

				if (dataJob != null) {

					saveProvinceToDB(countryId, dataJob, context, handler);

				} else {
					// Only logged; neither this branch nor the empty handleFailed calls handler.
					Log.e(TAG, "getProvince--------dataJobError");
				}
			}

			@Override
			public void handleFailed(String errMessage) {

			}
		});

	}

	/**
	 * 把省写入数据库
	 * 
	 * @param countryId
	 * @param dataJob
	 * @param context
	 * @param handler
	 */
	private static void saveProvinceToDB(final String countryId, final JSONObject dataJob, final Context context,
			final LocationHandler handler) {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				DbUtils db = DbUtils.create(context);
				try {

					// A reply without a "provinces" array throws JSONException here, before the
					// list or any row changes.
					JSONArray provincesArr = dataJob.getJSONArray("provinces");
					List<ProvinceEntity> list = new ArrayList<ProvinceEntity>();
					for (int i = 0; i < provincesArr.length(); i++) {

						ProvinceEntity entity = new ProvinceEntity();
						JSONObject provinceJob = provincesArr.getJSONObject(i);
						entity.setId(provinceJob.has("id") ? provinceJob.getString("id") : "");
						entity.setCode(provinceJob.has("code") ? provinceJob.getString("code") : "");
						entity.setCountry(provinceJob.has("country") ? provinceJob.getString("country") : "");
						entity.setName(provinceJob.has("name") ? provinceJob.getString("name") : "");
						entity.setVersion(BaseInfoSPUtils.getInstance().getProvinceVersion(context));
						list.add(entity);
					}
					// Example: a reply for ID_CHINA refills provinces and replaces the rows whose
					// country equals ID_CHINA, while a reply for any other id replaces only that
					// country's rows.
					if (!TextUtils.isEmpty(countryId) && countryId.equals(ID_CHINA)) {
						provinces.clear();
						provinces.addAll(list);
					}
					// Rows are matched on the requested countryId, not on each entity's own
					// country field.
					replaceRows(db, ProvinceEntity.class, WhereBuilder.b("country", "=", countryId), list);

				} catch (DbException e) {
					e.printStackTrace();
					Log.e(TAG, "saveProvinceToDB--------DBError");
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "saveProvinceToDB--------JsonError");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				if (handler != null) {

					handler.handleSuccess(dataJob);

				}
			}

		}.execute();
	}

	/**
	 * 获取市
	 * 
	 * @param provinceId
	 * @param context
	 * @param handler
	 */
	public static void getCity(final String provinceId, final Context context, final LocationHandler handler) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("provinceId", provinceId));
		ServerApi.request("common/getCity", params, new ServerApi.ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {

				if (dataJob != null) {

					// saveCityToDB limits its delete to the rows of this provinceId.
					saveCityToDB(provinceId, dataJob, context, handler);

				} else {
					Log.e(TAG, "getCity--------dataJobError");
				}
			}

			@Override
			public void handleFailed(String errMessage) {

			}
		});

	}

	/**
	 * 把市写入数据库
	 * 
	 * @param provinceId
	 * @param dataJob
	 * @param context
	 * @param handler
	 */
	private static void saveCityToDB(final String provinceId, final JSONObject dataJob, final Context context,
			final LocationHandler handler) {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				DbUtils db = DbUtils.create(context);
				List<CityEntity> list = new ArrayList<CityEntity>();
				try {

					JSONArray citiesArr = dataJob.getJSONArray("cities");
					for (int i = 0; i < citiesArr.length(); i++) {

						CityEntity entity = new CityEntity();
						JSONObject cityJob = citiesArr.getJSONObject(i);
						entity.setId(cityJob.has("id") ? cityJob.getString("id") : "");
						entity.setCode(cityJob.has("code") ? cityJob.getString("code") : "");
						entity.setFnamepinyin(cityJob.has("fnamepinyin") ? cityJob.getString("fnamepinyin") : "");
						entity.setFnamepy(cityJob.has("fnamepy") ? cityJob.getString("fnamepy") : "");
						entity.setName(cityJob.has("name") ? cityJob.getString("name") : "");
						entity.setProvince(cityJob.has("province") ? cityJob.getString("province") : "");
						entity.setVersion(BaseInfoSPUtils.getInstance().getCityVersion(context));
						list.add(entity);

					}
					// Only rows whose province equals the requested provinceId are deleted, so
					// cities of other provinces stay.
					replaceRows(db, CityEntity.class, WhereBuilder.b("province", "=", provinceId), list);
				} catch (DbException e) {
					e.printStackTrace();
					Log.e(TAG, "saveCityToDB--------DBError");

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "saveCityToDB--------JsonError");

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				if (handler != null) {

					handler.handleSuccess(dataJob);

				}
			}

		}.execute();

	}

	/**
	 * 加载某个市的所有景点
	 * 
	 * @param cityId
	 * @param context
	 * @param handler
	 */
	public static void getSight(final String cityId, final Context context, final LocationHandler handler) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cityId", cityId));
		ServerApi.request("common/getSights", params, new ServerApi.ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {

				if (dataJob != null) {

					saveSightsToDB(cityId, dataJob, context, handler);

				} else {
					Log.e(TAG, "getSight--------dataJobError");
				}
			}

			@Override
			public void handleFailed(String errMessage) {

			}
		});

	}

	/**
	 * 把景点写入数据库
	 */
	private static void saveSightsToDB(final String cityId, final JSONObject dataJob, final Context context,
			final LocationHandler handler) {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				DbUtils db = DbUtils.create(context);
				try {

					// A reply without a "sights" array throws JSONException here, and the stored
					// sights stay as they were.
					JSONArray sightsArr = dataJob.getJSONArray("sights");
					List<SightEntity> list = new ArrayList<SightEntity>();
					for (int i = 0; i < sightsArr.length(); i++) {

						JSONObject sight = sightsArr.getJSONObject(i);
						SightEntity entity = new SightEntity();
						entity.setId(sight.has("id") ? sight.getString("id") : "");
						// pics is kept as the raw string from the reply, without parsing.
						entity.setPics(sight.has("pics") ? sight.getString("pics") : "");
						entity.setCity(sight.has("city") ? sight.getString("city") : "");
						entity.setCode(sight.has("code") ? sight.getString("code") : "");
						entity.setName(sight.has("name") ? sight.getString("name") : "");
						list.add(entity);

					}
					// Example: refreshing city A deletes the rows with city = A and saves this
					// reply's sights, so an empty "sights" array leaves city A with no rows.
					replaceRows(db, SightEntity.class, WhereBuilder.b("city", "=", cityId), list);

				} catch (DbException e) {
					e.printStackTrace();
					Log.e(TAG, "saveSightsToDB--------DBError");

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "saveSightsToDB--------JsonError");

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				if (handler != null) {

					handler.handleSuccess(dataJob);
				}
			}

		}.execute();

	}

	/**
	 * 获取地理位置相关成功后的回调
	 * 
	 * @ClassName: LocationHandler
	 */
	public interface LocationHandler {

		/**
		 * Called on the main thread from onPostExecute with the unparsed server reply.
		 */
		public void handleSuccess(JSONObject dataJob);
	}

	/** Replaces the rows of this type (those matching where, or all when it is null) by list, in one transaction. */
	private static void replaceRows(DbUtils db, Class<?> type, WhereBuilder where, List<?> list) throws DbException {
		// The delete and the inserts run in one transaction, so they commit or roll back together.
		db.getDatabase().beginTransaction();
		try {
			// Example: saveCountryToDB passes null and clears the whole country table, while
			// saveCityToDB passes province = id and clears only that province's cities.
			if (where == null) {
				db.deleteAll(type);
			} else {
				db.delete(type, where);
			}
			db.saveAll(list);
			// Reached only when delete and saveAll both return. If either throws, the transaction
			// is not marked successful, endTransaction in the finally rolls the delete back, and
			// the DbException passes to the caller's catch.
			db.getDatabase().setTransactionSuccessful();
		} finally {
			db.getDatabase().endTransaction();
		}
	}
}
