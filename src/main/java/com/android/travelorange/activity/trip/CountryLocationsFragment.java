/*
 * Shows the list of foreign countries loaded through CountryLocationManager. Tapping a country
 * opens SightLocationsActivity for it, with the selectType taken from the fragment arguments. The
 * loaded list is copied, its first entry is dropped, and the rest goes into listForCountry, which
 * MyAdapter and the click listener both read by position.
 */
package com.android.travelorange.activity.trip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.travelorange.R;
import com.android.travelorange.activity.trip.manager.CountryLocationManager;
import com.android.travelorange.db.CountryEntity;

import java.util.ArrayList;
import java.util.List;

public class CountryLocationsFragment extends Fragment {

	private View fragLayout; // 总界面
	private int selectType = 0;
	private ListView location_list_view;
	private MyAdapter adapter;
	private List<CountryEntity> listForCountry = new ArrayList<CountryEntity>();

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		fragLayout = inflater.inflate(R.layout.frag_location_list, container, false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// selectType stays 0 when no arguments were set.
			selectType = bundle.getInt("selectType");
		}
		initView();
		return fragLayout;
	}

	private void initView() {
		location_list_view = (ListView) fragLayout.findViewById(R.id.location_list_view);
		adapter = new MyAdapter();
		location_list_view.setAdapter(adapter);
		location_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Passes the host activity as the caller, with a fixed second argument of 1, the
				// same value the activity's search uses for its type 0 entries.
				SightLocationsActivity.jumpToHereForResult(getActivity(), listForCountry.get(position).getId(),
						1, listForCountry.get(position).getName(), selectType);
			}
		});

		CountryLocationManager manager = new CountryLocationManager();
		manager.getCountry(getActivity(), new CountryLocationManager.CountryHandler() {
			@Override
			public void handleSuccess(List<CountryEntity> list) {
				// A null list is ignored and keeps the current rows, while an empty list clears
				// them. For example, five loaded countries give four rows because the first is
				// skipped.
				if (list != null) {
					// 去掉列表中的第一项
					list = new ArrayList<CountryEntity>(list); // a copy: the list may be the shared cache
					if (!list.isEmpty()) {
						list.remove(0);
					}
					listForCountry.clear();
					listForCountry.addAll(list);
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listForCountry.size();
		}

		@Override
		public Object getItem(int position) {
			return listForCountry.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the same view reuse as the activity's search list: a row is inflated once, and
			// later calls fetch its ViewHolder from the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_location, null);
				holder = new ViewHolder();
				holder.item_location_name = (TextView) convertView.findViewById(R.id.item_location_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_location_name.setText(listForCountry.get(position).getName());
			return convertView;
		}

	}

	class ViewHolder {
		TextView item_location_name;
	}
}
