/*
 * Lets the user pick a hotel and returns the choice to the calling activity as a result carrying
 * "name" and, when known, "id". The screen starts on a list of hotels stored locally for the
 * current user. Typing switches to server results for the typed text, and emptying the text
 * switches back. Every choice goes through backWithData, which records the name in history and
 * finishes: a result row, a history row, or the top button confirming free text. isCancel is set
 * by the text watcher and decides whether that button just closes the screen or confirms the typed
 * text.
 */
package com.android.travelorange.activity.trip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.Constant;
import com.android.travelorange.R;
import com.android.travelorange.activity.trip.model.HotelSearchModel;
import com.android.travelorange.db.HotelHistoryDBEntity;
import com.android.travelorange.global.GlobalData;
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

public class HotelSearchActivity extends BaseActivity implements View.OnClickListener{
	private TextView hotel_search_cancel;
	private EditText hotel_search_input_content;
	private ListView hotel_search_listview;
	private ListView hotel_history_listview;
	private MyAdapter adapter;
	private HistoryAdapter historyAdapter;
	
	/**
	 * True while the input is empty; onClick then finishes with no result instead of returning the
	 * typed text.
	 */
	private boolean isCancel = true;
	
	/**
	 * Server results for the latest typed keyword; MyAdapter renders straight from this list.
	 */
	private List<HotelSearchModel> listForResult = new ArrayList<HotelSearchModel>();
	
	/**
	 * Backs HistoryAdapter; when filled by getHotelHistoryData, index 0 holds an in-memory clear
	 * entry and stored rows follow from index 1.
	 */
	private List<HotelHistoryDBEntity> listForHistory = new ArrayList<HotelHistoryDBEntity>();
	private DbUtils dbUtils;
	
	/**
	 * The caller receives the choice in onActivityResult under Constant.REQUEST_CODE_HOTEL.
	 */
	public static void jumpToHereForResult(Activity context) {
		Intent it = new Intent(context, HotelSearchActivity.class);
		context.startActivityForResult(it, Constant.REQUEST_CODE_HOTEL);
	}
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_hotel_search);
		
		// Shared by the clear-history thread and backWithData, so it must be created before any
		// item can be clicked.
		dbUtils = DbUtils.create(this);
		
		initView();
	}
	
	private void initView() {
		hotel_search_cancel = (TextView) findViewById(R.id.hotel_search_cancel);
		hotel_search_cancel.setOnClickListener(this);
		
		hotel_search_input_content = (EditText) findViewById(R.id.hotel_search_input_content);
		hotel_search_listview = (ListView) findViewById(R.id.hotel_search_listview);
		hotel_history_listview = (ListView) findViewById(R.id.hotel_history_listview);
		
		adapter = new MyAdapter();
		hotel_search_listview.setAdapter(adapter);
		
		hotel_search_input_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change that leaves non-empty text sends its own server request. Only a
				// response whose keyword still matches the input clears and refills listForResult.
				String inputContent = hotel_search_input_content.getText().toString();
				
				if (TextUtils.isEmpty(inputContent)) {
					hotel_search_cancel.setText("取消");
					isCancel = true;
					
					hotel_search_listview.setVisibility(View.GONE);
					hotel_history_listview.setVisibility(View.VISIBLE);
				} else {
					hotel_search_cancel.setText("确定");
					isCancel = false;
					
					getHotelDataWithKeyword(inputContent);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		hotel_search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes listForResult directly because the result list has no extra
				// leading row.
				backWithData(listForResult.get(position).getHotelName(), listForResult.get(position).getId());
			}
		});
		
		historyAdapter = new HistoryAdapter();
		hotel_history_listview.setAdapter(historyAdapter);
		hotel_history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// the first entry is the "clear history" item
				if (position == 0) {
					// The delete runs on a new thread so database work stays off the UI thread; a
					// DbException is only logged and the list stays as shown.
					new Thread() {
						public void run() {
							super.run();
							
							try {
								// Only the stored history rows of the current userId are removed.
								String userId = historyUserId();
								dbUtils.delete(HotelHistoryDBEntity.class, WhereBuilder.b("userId", "=", userId));
								
								// List changes and adapter notifications are posted to the UI
								// thread because this runs on a worker thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										listForHistory.clear();
										historyAdapter.notifyDataSetChanged();
									}
								});
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}.start();
				} else {
					// Because the clear entry sits at index 0, position maps onto listForHistory
					// without an offset, e.g. position 1 is the first stored row; its hotelId may
					// be empty if it was saved from confirmed free text.
					backWithData(listForHistory.get(position).getHotelName(), listForHistory.get(position).getHotelId());
				}
			}
		});
		
		// Called after historyAdapter is created because it notifies that adapter.
		getHotelHistoryData();
	}
	
	/**
	 * Rebuilds listForHistory for the current user from the database, putting a clear entry in
	 * front of the stored rows.
	 */
	private void getHotelHistoryData() {
		String userId = historyUserId();
		
		DbUtils db = DbUtils.create(this);
		
		try {
			// Only rows for this userId are read, sorted by id and capped at 20, so older rows
			// beyond that never appear.
			List<HotelHistoryDBEntity> dbList = db.findAll(Selector.from(HotelHistoryDBEntity.class).where("userId", "=", userId).orderBy("id", true).limit(20));
			
			if (dbList != null) {
				listForHistory.clear();
				
				// This entry has no id or userId and lives only in memory; it gives the clear
				// action a row.
				HotelHistoryDBEntity clearEntity = new HotelHistoryDBEntity();
				clearEntity.setHotelName("清理搜索记录");
				listForHistory.add(clearEntity);
				
				for (HotelHistoryDBEntity entity : dbList) {
					listForHistory.add(entity);				
				}
				historyAdapter.notifyDataSetChanged();
				hotel_search_listview.setVisibility(View.GONE);
				hotel_history_listview.setVisibility(View.VISIBLE);
			} else {
				// When findAll yields null the list is left untouched and only the toast appears.
				toastInfo("无历史数据！");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the result list and asks "travel/getHotel" for hotels matching name; each keystroke
	 * sends its own request.
	 */
	private void getHotelDataWithKeyword(final String name) {
		hotel_search_listview.setVisibility(View.VISIBLE);
		hotel_history_listview.setVisibility(View.GONE);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hotelName", name));
		ServerApi.request("travel/getHotel", params, new ServerApi.ServerApiHandler() {
			@Override
			public void handleSuccess(JSONObject dataJob) {
				// Replies may arrive out of order; e.g. after typing "a" then "ab", a late reply
				// for "a" no longer matches the input and is dropped.
				if (dataJob != null && name.equals(hotel_search_input_content.getText().toString())) {
					try {
						JSONArray hotelArr = dataJob.getJSONArray("hotel");
						// Clearing happens only after the "hotel" array is read, so a reply
						// without it keeps the old results; a parse failure mid-loop keeps the
						// rows added so far.
						listForResult.clear();
						
						HotelSearchModel model;
						JSONObject hotelJob;
						for (int i = 0; i < hotelArr.length(); i++) {
							model = new HotelSearchModel();
							hotelJob = hotelArr.getJSONObject(i);
							
							model.parseData(hotelJob);
							listForResult.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					adapter.notifyDataSetChanged();
				}
			}
			
			// A failed request changes nothing, so the previous results stay visible.
			@Override
			public void handleFailed(String errMessage) {
				
			}
		});
	}
	
	/**
	 * Renders each search result's hotel name in an item_location row, reusing recycled rows
	 * through ViewHolder.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listForResult.size();
		}

		@Override
		public Object getItem(int position) {
			return listForResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(HotelSearchActivity.this).inflate(R.layout.item_location, null);
				holder = new ViewHolder();
				
				holder.item_location_name = (TextView) convertView.findViewById(R.id.item_location_name);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.item_location_name.setText(listForResult.get(position).getHotelName());
			
			return convertView;
		}
	}
	
	/**
	 * Uses the same row layout for history, so the clear entry looks like any other name.
	 */
	class HistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listForHistory.size();
		}

		@Override
		public Object getItem(int position) {
			return listForHistory.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(HotelSearchActivity.this).inflate(R.layout.item_location, null);
				
				holder.item_location_name = (TextView) convertView.findViewById(R.id.item_location_name);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.item_location_name.setText(listForHistory.get(position).getHotelName());
			
			return convertView;
		}
	}

	/**
	 * Caches the name TextView on a row so reused rows skip findViewById.
	 */
	class ViewHolder {
		TextView item_location_name;
	}
	
	/**
	 * Saves a history row only when no row with this hotelName exists for the current userId.
	 * Database errors are only logged, and the result is returned regardless.
	 */
	private void backWithData(String hotelName, String hotelId) {
		try {
			String userId = historyUserId();
			
			// The lookup is by name and user, not id, so picking the same name twice stores a
			// single row.
			HotelHistoryDBEntity dbEntity = dbUtils.findFirst(Selector.from(HotelHistoryDBEntity.class).where("hotelName", "=", hotelName).and("userId", "=", userId));
			if (dbEntity == null) {
				
				HotelHistoryDBEntity entity = new HotelHistoryDBEntity();
				entity.setHotelName(hotelName);
				
				entity.setUserId(userId);
				entity.setHotelId(hotelId);
				
				dbUtils.save(entity);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		Intent it = new Intent();
		// The confirm button passes an empty id, so such a result carries only "name".
		if (!TextUtils.isEmpty(hotelId)) {
			it.putExtra("id", hotelId);
		}
		
		it.putExtra("name", hotelName);
		
		// The result is set before finish so the caller receives it; the close path finishes
		// without setResult, leaving the caller with RESULT_CANCELED.
		HotelSearchActivity.this.setResult(RESULT_OK, it);
		HotelSearchActivity.this.finish();
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.hotel_search_cancel:
			if (isCancel) {
				finish();
			} else {
				String inputContent = hotel_search_input_content.getText().toString();
				// The typed text becomes the hotel name with an empty id, and backWithData also
				// saves it to history.
				backWithData(inputContent, "");
			}
			break;

		default:
			break;
		}
	}

	/** The user whose history is kept: the signed-in one, or "no" when nobody is. */
	private String historyUserId() {
		String userId = GlobalData.getUserId();
		// All signed-out use shares the "no" key, so its history rows are listed and cleared
		// together.
		return TextUtils.isEmpty(userId) ? "no" : userId;
	}

}
