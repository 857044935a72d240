/*
 * Loads the country list for a caller through a CountryHandler, using cached copies first and the
 * server as a fallback. getCountry runs on a worker thread and reads either the in-memory
 * LocationNetManager.countries list or, if that is empty, the local database ordered by code. It
 * then moves to the UI thread and compares the first entry's version with the version stored in
 * BaseInfoSPUtils. A missing list or a version mismatch calls getCountryFromServer. A successful
 * reply goes to saveCountryToDB, which parses it off the main thread, replaces the database rows
 * and the shared in-memory list, and reports the list to the handler on the UI thread.
 */
package com.android.travelorange.activity.trip.manager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.travelorange.data.BaseInfoSPUtils;
import com.android.travelorange.db.CountryEntity;
import com.android.travelorange.net.LocationNetManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.garrivo.net.ServerApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryLocationManager {
    /**
     * Holds the most recently parsed server list; saveCountryToDB clears and refills it and then
     * hands this same object to the handler.
     */
    private List<CountryEntity> list = new ArrayList<CountryEntity>();
    public void getCountry(final Activity activity,final CountryHandler handler){
        new Thread(){
            @Override
            public void run() {
                super.run();
                List<CountryEntity> countryList = null;
                try {
                    // The shared list is copied while holding its lock, so later refills by
                    // saveCountryToDB do not change the list passed on from here.
                    if(LocationNetManager.countries.size()!=0){
                        synchronized (LocationNetManager.countries) {
                            countryList = new ArrayList<CountryEntity>(LocationNetManager.countries);
                        }
                    }else{
                        // This path is reached only when the in-memory list is empty; a null or
                        // empty database result is treated below as a cache miss.
                        DbUtils db = DbUtils.create(activity);
                        countryList = db.findAll(Selector.from(CountryEntity.class).orderBy("code"));
                    }
                    final List<CountryEntity> list = countryList;
                    // The version check runs on the UI thread, so the handler is called there
                    // whether the cached list is used or a server request is made.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(list==null||list.size()==0) {
                                getCountryFromServer(activity, handler);
                            }else{
                                // Only the first entry is checked because saveCountryToDB stamps
                                // every entry with the same stored version. For example, cached
                                // "3" against stored "3" returns the cached list, while a stored
                                // "4" forces a refresh.
                                String countryVersion = list.get(0).getVersion();
                                String serverVersion = BaseInfoSPUtils.getInstance().getCountryVersion(activity);
                                if(serverVersion.equals(countryVersion)){
                                    if(handler!=null){
                                        handler.handleSuccess(list);
                                    }
                                }else{
                                    getCountryFromServer(activity,handler);
                                }
                            }
                        }
                    });
                }catch (Exception e) {
                }
            }
        }.start();
    }
    /**
     * Requests common/getCountry with no parameters; a null payload or a failed request only shows
     * a toast and never reaches the handler.
     */
    public void getCountryFromServer(final Context context, final CountryHandler handler){
        ServerApi.request("common/getCountry",null,new ServerApi.ServerApiHandler(){
            @Override
            public void handleSuccess(JSONObject dataJob) {
                if(dataJob!=null){
                    saveCountryToDB(context,dataJob,handler);
                }else{
                    Toast.makeText(context,"请求国家数据失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleFailed(String errMessage) {
                Toast.makeText(context,"请求国家数据失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Sets saved only after parsing has finished, so onPostExecute calls the handler on the UI
     * thread only with a complete list.
     */
    private void saveCountryToDB(final Context context, final JSONObject dataJob, final CountryHandler handler){
        new AsyncTask<Void,Void,Void>(){
            private boolean saved;
            @Override
            protected Void doInBackground(Void... params) {
                DbUtils db = DbUtils.create(context);
                try {
                    // Existing rows are deleted only after the whole response has been parsed.
                    JSONArray countryArr = dataJob.getJSONArray("countries");
                    list.clear();
                    for(int i=0;i<countryArr.length();i++){
                        CountryEntity entity = new CountryEntity();
                        JSONObject countryJob = countryArr.getJSONObject(i);
                        // A key missing from the entry becomes an empty string rather than null.
                        entity.setId(countryJob.has("id")?countryJob.getString("id"):"");
                        entity.setCode(countryJob.has("code")?countryJob.getString("code"):"");
                        entity.setFnamepinyin(countryJob.has("fnamepinyin")?countryJob.getString("fnamepinyin"):"");
                        entity.setFnamepy(countryJob.has("fnamepy")?countryJob.getString("fnamepy"):"");
                        entity.setName(countryJob.has("name")?countryJob.getString("name"):"");
                        // Each entity is stamped with the version currently stored in
                        // BaseInfoSPUtils, which is what getCountry later compares against.
                        entity.setVersion(BaseInfoSPUtils.getInstance().getCountryVersion(context));
                        list.add(entity);
                    }
                    db.deleteAll(CountryEntity.class);
                    db.saveAll(list);
                    // The swap happens under the list's lock, so the copy in getCountry sees
                    // either the old contents or the new ones, never a mix.
                    synchronized (LocationNetManager.countries) {
                        LocationNetManager.countries.clear();
                        LocationNetManager.countries.addAll(list);
                    }
                    saved = true;
                } catch (JSONException e) {
                    // A parse error leaves saved false, so onPostExecute skips the handler.
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                    // The response was parsed in full; only the cache write failed.
                    saved = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if(handler!=null&&saved){
                    // Runs only when the response was fully parsed.
                    handler.handleSuccess(list);
                }
            }
        }.execute();
    }
    /**
     * Callback for a successful load; it receives either a copy of the cached list or this
     * manager's own list field.
     */
    public interface CountryHandler{
        public void handleSuccess(List<CountryEntity> list);
    }
}
