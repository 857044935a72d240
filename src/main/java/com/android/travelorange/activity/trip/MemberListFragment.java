/*
 * Lists a group's members with avatar, nickname and straight-line distance from the device. The
 * group id and type come from the fragment arguments and are sent to "position/getPositions". Each
 * element of the reply's "pos" array is parsed into a MemberEntity and appended to listForMembers,
 * which the adapter renders. For each row, distance is computed from MainActivity's stored
 * latitude and longitude and the member's pos text.
 */
package com.android.travelorange.activity.trip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.travelorange.R;
import com.android.travelorange.activity.MainActivity;
import com.garrivo.net.ServerApi;
import com.garrivo.widgets.common.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberListFragment extends Fragment{
	private View fragLayout;
	private ListView member_list_view;
	private MyAdapter adapter;
	
	private List<MemberEntity> listForMembers = new ArrayList<MemberEntity>();
	
	private String groupId;
	/**
	 * This default holds only when there are no arguments; with arguments but no "type" key,
	 * getInt yields 0.
	 */
	private int type = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		fragLayout = inflater.inflate(R.layout.frag_member_list, container, false);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt("type");
			groupId = bundle.getString("groupId");
		}
		
		initView();	
		return fragLayout;
	}
	
	private void initView() {
		member_list_view = (ListView) fragLayout.findViewById(R.id.member_list_view);
		
		// onCreateView can run again on the same fragment instance and getMembers only appends, so
		// the list is emptied first to avoid duplicate rows.
		listForMembers.clear();
		
		adapter = new MyAdapter();
		member_list_view.setAdapter(adapter);
		
		getMembers();
	}
	
	private void getMembers() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupId", groupId));
		params.add(new BasicNameValuePair("type", type + ""));
		
		ServerApi.request("position/getPositions", params, new ServerApi.ServerApiHandler() {
			@Override
			public void handleSuccess(JSONObject dataJob) {
				try {
					if (dataJob != null) {
						JSONArray posArr = dataJob.getJSONArray("pos");
						
						// Rows are appended; if an element is not an object the loop stops, the
						// earlier rows stay in the list, and the adapter is not notified.
						for (int i = 0; i < posArr.length(); i++) {
							MemberEntity entity = new MemberEntity();
							entity.parseJson(posArr.getJSONObject(i));
							
							listForMembers.add(entity);
						}
						
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// A failed request leaves the list as it was, empty on first load.
			@Override
			public void handleFailed(String errMessage) {
				
			}
		});
	}
	
	/**
	 * Renders each member with avatar, nickname and distance, reusing recycled rows through
	 * ViewHolder.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listForMembers.size();
		}

		@Override
		public Object getItem(int position) {
			return listForMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberEntity entity = (MemberEntity) getItem(position);
			
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_memeber_list, null);
				holder.member_list_icon = (CircleImageView) convertView.findViewById(R.id.member_list_icon);
				holder.member_list_nickname = (TextView) convertView.findViewById(R.id.member_list_nickname);
				holder.member_list_distance = (TextView) convertView.findViewById(R.id.member_list_distance);
				holder.member_list_sex = (ImageView) convertView.findViewById(R.id.member_list_sex);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (!TextUtils.isEmpty(entity.getIcon())) {
				ImageLoader.getInstance().displayImage(entity.getIcon(), holder.member_list_icon);
			} else {
				// A recycled row may still have an image load pending for an earlier member;
				// cancelling it stops that image replacing the default avatar.
				ImageLoader.getInstance().cancelDisplayTask(holder.member_list_icon);
				holder.member_list_icon.setImageResource(R.drawable.default_avator);
			}
			holder.member_list_nickname.setText(entity.getNickName());
			holder.member_list_distance.setText(getDistance(entity));
			
			return convertView;
		}
		
		// pos is a JSON array of [latitude, longitude] strings
		public String getDistance(MemberEntity entity) {
			String s = "";
			
			// Any failure leaves s empty, so the row shows no distance; examples are empty pos,
			// fewer than two entries or non-numeric values.
			try {
				String posStr = entity.getPos();
				JSONArray posArr = new JSONArray(posStr);
				
				LatLng startLatlng = new LatLng(MainActivity.latitude, MainActivity.longitude);
				LatLng endLatlng = new LatLng(Double.valueOf(posArr.getString(0)), Double.valueOf(posArr.getString(1)));
				
				// Straight-line distance in metres, truncated to a whole number.
				int distanceValue = (int) AMapUtils.calculateLineDistance(startLatlng, endLatlng);
				float distanceFloatValue = 0;
				// Example: 1500 m gives 1.5km, while 999 m gives 999m.
				if (distanceValue >= 1000) {
					distanceFloatValue = distanceValue / 1000f;
					s = distanceFloatValue + "km";
				} else {
					s = distanceValue + "m";
				}
				
			} catch (Exception e) {
				Log.e("123123123", e.toString());
			}
			
			return s;
		}
	}
	
	/**
	 * Caches a row's views so reused rows skip the findViewById calls.
	 */
	class ViewHolder {
		CircleImageView member_list_icon;
		TextView member_list_nickname;
		TextView member_list_distance;
		ImageView member_list_sex;
	}
}
