/*
 * Lets the user pick a trip place in one of two ways: by browsing two swipeable pages (domestic
 * provinces and foreign countries), or by typing a keyword that queries the server and shows
 * matches in a list laid over the pager. A picked entry either finishes this screen with a
 * one-item list of SightEntity under "returnList", or opens SightLocationsActivity for a deeper
 * choice. An OK result from that screen is passed straight back to the caller through
 * onActivityResult. The selectType extra is read once in onCreate and handed to both fragments and
 * to every SightLocationsActivity launch. listForSearch is shared: the search callback refills it,
 * and SearchResultAdapter and the item click listener read it by position.
 */
package com.android.travelorange.activity.trip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.Constant;
import com.android.travelorange.R;
import com.android.travelorange.activity.trip.model.LocationModel;
import com.android.travelorange.db.SightEntity;
import com.android.travelorange.utils.DialogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garrivo.net.ServerApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryLocationsActivity extends BaseActivity {

	@ViewInject(R.id.country_locations_title)
	private TextView	country_locations_title;// 标题栏

	@ViewInject(R.id.country_location_china)
	private TextView	country_location_china;
	@ViewInject(R.id.country_location_foreign)
	private TextView	country_location_foreign;
	private ImageButton	search_clear;

	/**
	 * Read from the "selectType" extra, defaulting to 0, and forwarded unchanged to the fragments
	 * and to SightLocationsActivity.
	 */
	private int		selectType	= 0;
	private ViewPager	country_locations_vp;

	/**
	 * Page order matters: index 0 is the domestic page and index 1 the foreign page, which matches
	 * the tab indexes used by setSelectionTab.
	 */
	private List<Fragment>	fragments	= new ArrayList<Fragment>();
	private MyAdapter		adapter;
	private EditText		query_input;
	private ListView		country_location_search_result;
	private SearchResultAdapter	searchAdapter;
	private List<LocationModel> listForSearch = new ArrayList<LocationModel>();	// 用于保存搜索出来的景点
	private String title;

	/**
	 * Starts this screen with REQUEST_CODE_LOCATION_COUNTRY, so the caller gets the "returnList"
	 * result under that request code. Both extras are read back in onCreate under the same keys.
	 */
	public static void jumpToHereForResult(Activity activity, int selectType, String title) {
		Intent intent = new Intent(activity, CountryLocationsActivity.class);
		intent.putExtra("selectType", selectType);
		intent.putExtra("title", title);
		activity.startActivityForResult(intent, Constant.REQUEST_CODE_LOCATION_COUNTRY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_locations);

		// The extras must be read before setTitle, and ViewUtils.inject must also run before it,
		// because setTitle writes the title into the injected title view.
		selectType = getIntent().getIntExtra("selectType", 0);
		title = getIntent().getStringExtra("title");
		ViewUtils.inject(this);
		setTitle();

		country_locations_vp = (ViewPager) findViewById(R.id.country_locations_vp);
		// One Bundle is set as the arguments of both fragments, and each fragment only reads
		// selectType from it.
		Bundle bundle = new Bundle();
		bundle.putInt("selectType", selectType);
		ProvinceLocationFragment provinceFrag = new ProvinceLocationFragment(); // 国内
		provinceFrag.setArguments(bundle);
		CountryLocationsFragment countryFrag = new CountryLocationsFragment(); // 国外
		countryFrag.setArguments(bundle);
		fragments.add(provinceFrag);
		fragments.add(countryFrag);

		adapter = new MyAdapter(getSupportFragmentManager());
		country_locations_vp.setAdapter(adapter);
		// Swiping keeps the tab highlight in step with the page. Tab clicks work the other way
		// round, through setCurrentItem.
		country_locations_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				setSelectionTab(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		country_location_search_result = (ListView) findViewById(R.id.country_location_search_result);
		searchAdapter = new SearchResultAdapter();
		country_location_search_result.setAdapter(searchAdapter);
		country_location_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Types 0 to 2 open SightLocationsActivity with the second argument remapped (0
				// gives 1, 1 gives 0, 2 gives 2). Type 3 ends this screen at once, and any other
				// type does nothing.
				int locationType = listForSearch.get(position).getLocationType();
				switch (locationType){
					case 0:
						SightLocationsActivity.jumpToHereForResult(
								CountryLocationsActivity.this,
								listForSearch.get(position).getId(),
								1,
								listForSearch.get(position).getName(),
								selectType);
						break;
					case 1:
						SightLocationsActivity.jumpToHereForResult(
								CountryLocationsActivity.this,
								listForSearch.get(position).getId(),
								0,
								listForSearch.get(position).getName(),
								selectType);
						break;
					case 2:
						SightLocationsActivity.jumpToHereForResult(
								CountryLocationsActivity.this,
								listForSearch.get(position).getId(), 
								2,
								listForSearch.get(position).getName(),
								selectType);
						break;
					case 3:/* 直接返回所选项 */
						// The returned entity carries both name and id, unlike the manual entry in
						// showInputDialog, which sets only the name.
						Intent intent = new Intent();
						ArrayList<SightEntity> returnList = new ArrayList<SightEntity>();
						SightEntity entity = new SightEntity();
						entity.setName(listForSearch.get(position).getName());
						entity.setId(listForSearch.get(position).getId());
						returnList.add(entity);
						intent.putExtra("returnList", returnList);
						setResult(Activity.RESULT_OK, intent);
						finish();
						break;
				}
			}
		});

		query_input = (EditText) findViewById(R.id.query_input);
		search_clear = (ImageButton) findViewById(R.id.search_clear);
		search_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the text fires onTextChanged with empty input, which hides this button
				// and the result list and shows the pager again.
				query_input.setText("");
			}
		});
		query_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Reads the whole current text rather than the callback arguments. Every change
				// that leaves non-empty text sends a new request, so typing sends one request per
				// keystroke.
				String inputContent = query_input.getText().toString();
				if (TextUtils.isEmpty(inputContent)) {
					search_clear.setVisibility(View.GONE);
					country_location_search_result.setVisibility(View.GONE);
					country_locations_vp.setVisibility(View.VISIBLE);
				} else {
					search_clear.setVisibility(View.VISIBLE);
					country_location_search_result.setVisibility(View.VISIBLE);
					country_locations_vp.setVisibility(View.GONE);

					getDataWithKeyWord(inputContent);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	/**
	 * 根据关键字获取景点
	 * 
	 * @param key
	 */
	private void getDataWithKeyWord(final String key) {
		// Sends the keyword with a fixed type of "1". The key is captured so the response can be
		// compared with whatever the input holds when it arrives.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "1"));
		params.add(new BasicNameValuePair("keyWord", key));
		ServerApi.request("common/getCityOrSightsWithKeyWord", params, new ServerApi.ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {
				// A response whose key no longer matches the input text is dropped, so replies for
				// earlier keystrokes that arrive late cannot overwrite newer results.
				if (dataJob != null && key.equals(query_input.getText().toString())) {

					// The list is cleared only when a non-null response for the current input
					// arrives, so a failed or outdated request leaves the previous results.
					listForSearch.clear();
					/* 获取国家 */
					try {
						// Each of the four arrays sits in its own try block, so a missing or
						// malformed array is logged and skipped while the others are still added.
						// Rows appear in country, province, city, sight order.
						JSONArray countryInfoArr = dataJob.getJSONArray("countryInfo");
						for (int i = 0; i < countryInfoArr.length(); i++) {
							LocationModel model = new LocationModel();
							model.parseCountryData(countryInfoArr.getJSONObject(i));
							listForSearch.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					/* 获取省 */
					try {
						JSONArray provinceInfoArr = dataJob.getJSONArray("provinceInfo");
						for (int i = 0; i < provinceInfoArr.length(); i++) {
							LocationModel model = new LocationModel();
							model.parseProvinceData(provinceInfoArr.getJSONObject(i));
							listForSearch.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					/* 获取市 */
					try {
						JSONArray cityInfoArr = dataJob.getJSONArray("cityInfo");
						for (int i = 0; i < cityInfoArr.length(); i++) {
							LocationModel model = new LocationModel();
							model.parseCityData(cityInfoArr.getJSONObject(i));
							listForSearch.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					/* 获取景点 */
					try {
						JSONArray sightsInfoArr = dataJob.getJSONArray("sightsInfo");
						for (int i = 0; i < sightsInfoArr.length(); i++) {
							LocationModel model = new LocationModel();
							model.parseSightData(sightsInfoArr.getJSONObject(i));
							listForSearch.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The list is refreshed once, after all four arrays are read, even if every
					// one failed and the list stayed empty.
					searchAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void handleFailed(String errMessage) {
				
			}
		});
	}

	/**
	 * 设置页面标题
	 */
	private void setTitle() {
		// A null or empty title leaves whatever text the layout defines.
		if (!TextUtils.isEmpty(title)) {
			country_locations_title.setText("选择" + title);
		}
	}

	/**
	 * 手动填写景点
	 * 
	 * @param v
	 */
	@OnClick(R.id.btn_guide)
	private void locationInput(View v) {
		showInputDialog();
	}

	/**
	 * 输入框显示
	 */
	private void showInputDialog() {
		// Confirming the dialog finishes this screen with a one-item list whose entity holds only
		// the typed name and no id. Cancelling leaves the screen open.
		DialogUtils du = new DialogUtils();
		du.showInputDialog(0, true, this, "填写"+title, "",
				new DialogUtils.DialogInputSureResponse() {
					@Override
					public void responseDialogInputUnsure() {
					}

					@Override
					public void responseDialogInputSure(String inputContent) {
						Intent intent = new Intent();
						ArrayList<SightEntity> returnList = new ArrayList<SightEntity>();
						SightEntity entity = new SightEntity();
						entity.setName(inputContent);
						returnList.add(entity);
						intent.putExtra("returnList", returnList);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
	}

	@OnClick(R.id.country_locations_back)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.country_location_china)
	private void chinaClick(View v) {
		// Sets the highlight directly, then switches the page without animation. If the page
		// actually changes, onPageSelected also calls setSelectionTab.
		setSelectionTab(0);
		country_locations_vp.setCurrentItem(0, false);
	}

	@OnClick(R.id.country_location_foreign)
	private void foreignClick(View v) {
		setSelectionTab(1);
		country_locations_vp.setCurrentItem(1, false);
	}

	private void setSelectionTab(int index) {
		// Only indexes 0 and 1 are handled. The selected tab gets white text and its drawable; the
		// other tab gets the orange colour and no background.
		switch (index) {
		case 0:
			country_location_china.setTextColor(Color.WHITE);
			country_location_china.setBackgroundResource(R.drawable.map_list_left_selected);
			country_location_foreign.setTextColor(0xffff8e2b);
			country_location_foreign.setBackgroundColor(0);
			break;
		case 1:
			country_location_china.setTextColor(0xffff8e2b);
			country_location_china.setBackgroundResource(0);
			country_location_foreign.setTextColor(Color.WHITE);
			country_location_foreign.setBackgroundResource(R.drawable.map_list_right_selected);
			break;
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		Log.e("CreateTripActivity", "CountryLocation" + arg0);

		// Forwards only an OK result that has data and comes from the sight request: the same
		// Intent becomes this screen's result and the screen closes, so the caller receives the
		// sight picker's data directly. Any other result keeps this screen open.
		if (arg0 == Constant.REQUEST_CODE_LOCATION_SIGHT && arg1 == Activity.RESULT_OK && arg2 != null) {
			setResult(Activity.RESULT_OK, arg2);
			finish();
		}
	}

	/**
	 * Serves the fragments already built in onCreate, in the order they were added to the
	 * fragments list.
	 */
	class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Reads listForSearch directly, so notifyDataSetChanged must be called after the search
	 * callback changes that list.
	 */
	class SearchResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listForSearch.size();
		}

		@Override
		public Object getItem(int position) {
			return listForSearch.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view and its cached ViewHolder, and inflates a new row only
			// when no view is supplied.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CountryLocationsActivity.this).inflate(R.layout.item_location,
						null);
				holder.item_location_name = (TextView) convertView.findViewById(R.id.item_location_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item_location_name.setText(listForSearch.get(position).getName());

			return convertView;
		}

	}

	class ViewHolder {
		TextView	item_location_name;
	}

}
