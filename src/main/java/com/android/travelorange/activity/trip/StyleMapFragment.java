/*
 * Shows a map of a group's member positions, re-fetched from the server on a timer, together with
 * a red marker for the user's own location. onCreateView reads the group id, binds the MapView and
 * registers this fragment as the map's listener. When the map finishes loading, polling starts at
 * once if MainActivity already holds a latitude; otherwise a one-shot location request runs first,
 * and its callback stores the coordinates and starts polling. Each poll clears the map and redraws
 * every marker, storing each member's raw JSON in the marker title, which render later parses to
 * fill the info window. onDestroy stops the timer and the location client, using a lock and a flag
 * shared with the location thread.
 */
package com.android.travelorange.activity.trip;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.travelorange.R;
import com.android.travelorange.activity.MainActivity;
import com.android.travelorange.global.GlobalData;
import com.garrivo.net.ServerApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map sends marker, info-window and load events to this fragment, and the location client
 * sends its fixes to onLocationChanged.
 */
public class StyleMapFragment extends Fragment implements AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMarkerDragListener,AMapLocationListener {

	private View fragLayout;
	private RelativeLayout style_map_reset_container;
	private MapView style_map_view;

	private static final String TAG = "StyleMapFragment";
	private AMap aMap;
	private final static String TITLE_ME = "我的位置";
	/**
	 * Taken from the "groupId" argument and sent with every positions request; it stays null when
	 * the fragment has no arguments.
	 */
	private String groupId;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		Bundle bundle = getArguments();
		if (bundle != null) {
			groupId = bundle.getString("groupId");
		}
		fragLayout = inflater.inflate(R.layout.frag_style_map, container, false);
		initMapView();
		// The MapView needs the saved state here, and the lifecycle methods below forward resume,
		// pause, save and destroy to it.
		style_map_view.onCreate(savedInstanceState);
		return fragLayout;
	}

	private void initMapView() {
		style_map_reset_container = (RelativeLayout) fragLayout.findViewById(R.id.style_map_reset_container);
		style_map_view = (MapView) fragLayout.findViewById(R.id.style_map_view);
		// Listeners are registered once for each map obtained from a newly inflated MapView.
		if (aMap == null || aMap != style_map_view.getMap()) {
			aMap = style_map_view.getMap();
			setUpMap();
		}
		aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
		aMap.setMapType(AMap.MAP_TYPE_NORMAL); // 矢量地图模式
		aMap.setTrafficEnabled(false);// 关闭实时交通状况
		UiSettings settings = aMap.getUiSettings();
		settings.setScaleControlsEnabled(true);

		style_map_reset_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (aMap != null) {
					aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
					// The reset button centres the map on the own position held in MainActivity's
					// static fields, using a one-point bounds with 12 px padding.
					LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(MainActivity.latitude, MainActivity.longitude)).build();
					aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 12));
				}
			}
		});
	}

	private void setUpMap() {
		aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式

	}

	/**
	 * Created with the fragment; onDestroy cancels it and sets it to null, and startMapRefresh
	 * builds a new one if it is null.
	 */
	private Timer timer = new Timer();

	/**
	 * Sends type "0" with the group id; a successful reply must hold a "pos" array, which is
	 * drawn. Failures are ignored and the map keeps its last markers.
	 */
	private void getPositions()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupId", groupId));
		params.add(new BasicNameValuePair("type", "0"));
		ServerApi.request("position/getPositions", params, new ServerApi.ServerApiHandler() {
			@Override
			public void handleSuccess(JSONObject dataJob) {
				if(dataJob != null)
				{
					try {
						JSONArray posJar = dataJob.getJSONArray("pos");
						addMarkersToMap(posJar);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void handleFailed(String errMessage) {
			}
		});
	}

	/**
	 * The interval is in seconds, so a value of 5 schedules every 5000 ms, and 0 falls back to 50
	 * s. The first run starts at once, with delay 0.
	 */
	private void startMapRefresh(){
		int pullTime = GlobalData.getPullIntervalTime();
		if(pullTime == 0){
			pullTime = 50;
		}
		if(timer == null){
			timer = new Timer();
		}
		// Both onMapLoaded and onLocationChanged call this method, so the null check keeps a
		// second call from scheduling a second task.
		if(task == null){
			task = new TimerTask() {
				@Override
				public void run() {
					getPositions();
				}
			};
			timer.schedule(task, 0, pullTime * 1000);
		}
	}

	private TimerTask task;

	/**
	 * Clearing removes the own marker as well, which is why addMarkerOfMine runs again at the end
	 * of each redraw.
	 */
	private void addMarkersToMap(JSONArray posJar) {
		if (aMap != null) {
			aMap.clear();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			if (posJar != null && posJar.length() > 0)
			{
				for(int i = 0; i < posJar.length() ; i++)
				{
					try {
						JSONObject posJson = posJar.getJSONObject(i);
						try {
							String posStr = posJson.getString("pos");
							// The first and last characters are dropped and the rest is split on
							// commas, so "[30.5,114.3]" gives latitude 30.5 and longitude 114.3. A
							// malformed entry throws inside the inner try and is skipped.
							String[] posArr = posStr.substring(1, posStr.length() - 1).split(",");
							Log.e(TAG,""+Double.valueOf(posArr[0]));
							LatLng ll = new LatLng(Double.valueOf(posArr[0]), Double.valueOf(posArr[1]));
							aMap.addMarker(new MarkerOptions()
									.position(ll)
									.title(posJson.toString())
									.icon(BitmapDescriptorFactory.defaultMarker(210.0F))
									.draggable(false));
							builder.include(ll);
						}catch (Exception e){}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			addMarkerOfMine();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		style_map_view.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		style_map_view.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		style_map_view.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		style_map_view.onDestroy();
		if(task != null){
			task.cancel();
			task = null;
		}
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		// This lock pairs with the one in getLocationWithGD. Either the location thread sees
		// mDestroyed and releases its client, or it has already stored the client and it is
		// stopped here.
		synchronized (this) {
			mDestroyed = true;
			if(mLocationClient != null){
				mLocationClient.stopLocation();
				mLocationClient.onDestroy();
				mLocationClient = null;
			}
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		marker.hideInfoWindow();
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view = null;
		// The own marker, found by its title, gets no custom view.
		if(!TITLE_ME.equals(marker.getTitle())){
			view = getActivity().getLayoutInflater().inflate(R.layout.map_info_layout, null);
			render(marker, view);
		}
		return view;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getInfoContents(Marker marker) {
		View view = null;
		if(!TITLE_ME.equals(marker.getTitle())){
			view = getActivity().getLayoutInflater().inflate(R.layout.map_info_layout, null);
			render(marker, view);
		}
		return view;
	}

	public void render(Marker marker, View view) {

		ImageView map_info_icon = (ImageView) view.findViewById(R.id.map_info_icon);
		TextView map_info_name = (TextView) view.findViewById(R.id.map_info_name);
		LinearLayout map_info_other_container = (LinearLayout) view.findViewById(R.id.map_info_other_container);
		TextView map_info_level = (TextView) view.findViewById(R.id.map_info_level);
		TextView map_info_distance = (TextView) view.findViewById(R.id.map_info_distance);

		// The title must be the member JSON stored by addMarkersToMap. Because getString("icon")
		// throws when the key is missing, the name line is then left unset.
		String titleContent = marker.getTitle();
		if(!TextUtils.isEmpty(titleContent))
		{
			try {
				JSONObject contentJob = new JSONObject(titleContent);
				// A missing level shows as "Lv0", but the level row is hidden further down when
				// "lv" is absent.
				String lv = "0";
				if(contentJob.has("lv")){
					lv = contentJob.getString("lv");
				}
				map_info_level.setText("Lv"+lv);

				if(contentJob.has("pos")){
					String pos = contentJob.getString("pos");
					if(!TextUtils.isEmpty(pos)){
						JSONArray posJar = new JSONArray(pos);
						if(posJar.length()>=2){
							String distance = getDistance(posJar.getString(0),posJar.getString(1));
							map_info_distance.setText("距离："+ distance);
						}
					}
				}

				if(contentJob.has("lv")){
					map_info_other_container.setVisibility(View.VISIBLE);
				}else{
					map_info_other_container.setVisibility(View.GONE);
				}
				String iconStr = contentJob.getString("icon");
				// The literal string "null" is skipped as well as an empty one, and the icon value
				// is itself a JSON object holding a "url".
				if(!TextUtils.isEmpty(iconStr) && !"null".equals(iconStr)){
					JSONObject iconJob =new JSONObject(iconStr);
					String picStr = iconJob.getString("url");
					ImageLoader.getInstance().displayImage(picStr, map_info_icon);
				}
				// A member without "onLine" counts as offline, and one without "nickName" shows
				// only the status word.
				boolean isOnline = false;
				if(contentJob.has("onLine")){
					isOnline = contentJob.getBoolean("onLine");
				}
				if(!isOnline){
					map_info_name.setText(contentJob.has("nickName") ? contentJob.getString("nickName")+"(离线)" : "离线");
				}else{
					map_info_name.setText(contentJob.has("nickName") ? contentJob.getString("nickName")+"(在线)" : "在线");
				}
			} catch (JSONException e) {
				Log.e(TAG, "---------------------");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Measures the straight-line distance in metres from the stored own position, truncated to an
	 * int. For example, 1534 m becomes "1.534km" and 999 m becomes "999m". A coordinate that fails
	 * to parse returns "".
	 */
	public String getDistance(String lat,String lon){
		String dealDistance = "";
		try{
			LatLng startLatlng = new LatLng(MainActivity.latitude,MainActivity.longitude);
			LatLng endLatlng = new LatLng(Double.valueOf(lat),Double.valueOf(lon));
			float distance = AMapUtils.calculateLineDistance(startLatlng, endLatlng);
			int distanceValue =(int)distance;
			float distanceFloatValue;
			if(distanceValue >= 1000){
				distanceFloatValue = distanceValue/1000f;
				dealDistance = distanceFloatValue +"km";
			}else{
				dealDistance = distanceValue +"m";
			}
		}catch(Exception e){
			Log.e("123123123", e.toString());
		}

		return dealDistance;
	}

	@Override
	public void onMapLoaded() {
		Log.d(TAG, "onMapLoaded-----");
		if (aMap != null) {
			// A latitude of 0 is taken to mean no own fix has been stored yet.
			if(MainActivity.latitude == 0){
				getLocationWithGD();
			}else{
				startMapRefresh();
			}
		}
	}

	public AMapLocationClient mLocationClient;
	// Set in onDestroy, guarded by this fragment's lock.
	private boolean mDestroyed = false;

	private void getLocationWithGD()
	{
		new Thread(){
			@Override
			public void run() {
				AMapLocationClient client = new AMapLocationClient(getActivity().getApplicationContext());
				// 设置定位回调监听
				client.setLocationListener(StyleMapFragment.this);
				//声明mLocationOption对象
				mLocationOption = new AMapLocationClientOption();
				//设置定位模式为高精度模式
				mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				//设置该参数为true后，每次返回的位置信息中都包含地址信息，即在定位的同时做地址编码，该过程会减慢返回定位结果的速度，适合在移动过程中使用
				//设置为false，所返回的位置信息中将只包含经纬度，不能保证返回稳定速度，适合只需要经纬度信息并对实时性要求不高的场景，比如无线网络切换比较频繁的室内
				mLocationOption.setNeedAddress(true);
				//设置定位只定位一次
				mLocationOption.setOnceLocation(true);
				//设置不允许模拟位置
				mLocationOption.setMockEnable(false);
				mLocationOption.setWifiActiveScan(true);
				//给定位客户端对象设置定位参数
				client.setLocationOption(mLocationOption);
				// If the fragment was destroyed meanwhile, the client is released instead of
				// started.
				synchronized (StyleMapFragment.this) {
					if (mDestroyed) {
						client.onDestroy();
						return;
					}
					mLocationClient = client;
					//启动定位
					mLocationClient.startLocation();
				}
			}
		}.start();
	}

	//声明mLocationOption对象
	public AMapLocationClientOption mLocationOption = null;
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A successful fix is written into MainActivity's static fields, which the reset button,
		// the own marker and getDistance all read. A failed fix only shows a toast, so polling
		// never starts.
		if(amapLocation != null){
			if(amapLocation.getErrorCode() == 0){
				//定位成功回调信息，设置相关消息
				amapLocation.getLocationType();
				double latitude = amapLocation.getLatitude();//获取纬度
				double longitude = amapLocation.getLongitude();//获取经度
				MainActivity.latitude = latitude;
				MainActivity.longitude = longitude;
				startMapRefresh();
			}else{
				//显示错误信息ErrCode是错误码，errInfo是错误信息
				Log.e("AmapError","location Error, ErrCode:"+ amapLocation.getErrorCode() + ", errInfo:"+amapLocation.getErrorInfo());
				Toast.makeText(getActivity(),"定位失败！",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Only the first redraw moves the camera to the own position, so later refreshes leave the
	 * user's panning alone.
	 */
	boolean isFirst = true;
	private void addMarkerOfMine() {
		Marker mariner = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.position(new LatLng(MainActivity.latitude, MainActivity.longitude))
				.title(TITLE_ME)
				.icon(BitmapDescriptorFactory
						.defaultMarker(BitmapDescriptorFactory.HUE_RED))
				.draggable(false));
		mariner.setRotateAngle(0.5f);
		if(isFirst){
			aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
			LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(MainActivity.latitude, MainActivity.longitude)).build();
			isFirst = false;
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 12));
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.e(TAG, "onMarkerClick-----" + marker.getTitle());
		try {
			// Centres the map on the clicked marker before its info window opens, and any
			// exception thrown while doing so is ignored.
			LatLngBounds bounds = new LatLngBounds.Builder().include(marker.getPosition()).build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 12));
		}catch (Exception e){}
		marker.showInfoWindow();
		return false;
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

}
