/*
 * Shows a group either on a map or as a list, using two fragments stacked in map_content that the
 * top button toggles. Both fragments receive groupId in their arguments. Each fragment is created
 * on first use and afterwards only hidden or shown, so each keeps its state across toggles.
 */
package com.android.travelorange.activity.trip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.R;
import com.android.travelorange.global.GlobalData;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MapActivity extends BaseActivity{
	@ViewInject(R.id.map_style_tab) private Button map_style_tab;
	
	private int styleType = 0;
	
	private FragmentManager manager;
	private StyleMapFragment mapFrag;
	private StyleListFragment listFrag;
	
	private String groupId;
	
	public static void jumpToMap(Activity context, String groupId) {
		Intent it = new Intent(context, MapActivity.class);
		it.putExtra("groupId", groupId);
		context.startActivity(it);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_map);
		
		manager = getSupportFragmentManager();
		// After recreation the fragment manager has already restored both fragments, so they are
		// found by tag here rather than added a second time.
		if (arg0 != null) {
			mapFrag = (StyleMapFragment) manager.findFragmentByTag("mapFrag");
			listFrag = (StyleListFragment) manager.findFragmentByTag("listFrag");
		}
		
		groupId = getIntent().getStringExtra("groupId");
		if (TextUtils.isEmpty(groupId)) {
			// Falls back to a fixed group id when the caller passed none.
			groupId = "2";
		}
		
		// Must run before map_style_tab is used below; it also binds the @OnClick methods.
		ViewUtils.inject(this);
		
		String userType = GlobalData.getUserType();
		if ("1".equals(userType)) {
			// Users of type "1" get no toggle and so only ever see the map view.
			map_style_tab.setVisibility(View.GONE);
		} else {
			map_style_tab.setVisibility(View.VISIBLE);
		}
		
		switchStyle(styleType);
	}
	
	@OnClick(R.id.back_tab)
		private void backClick(View v) {
		finish();
	}
	@OnClick(R.id.map_style_tab)
		private void styleTabClick(View v) {
		// styleType only moves between 0 (map) and 1 (list); the label names the view the next tap
		// will show.
		if (styleType == 0) {
			styleType = 1;
			map_style_tab.setText("地图查询");
		} else if (styleType == 1) {
			styleType = 0;
			map_style_tab.setText("列表查询");
		}
		
		switchStyle(styleType);
	}
	
	private void switchStyle(int styleType) {
		Bundle bundle = new Bundle();
		bundle.putString("groupId", groupId);
		
		FragmentTransaction transaction = manager.beginTransaction();
		// Hiding every existing fragment first leaves only the chosen one visible after commit.
		hideAllFrag(transaction);
		
		switch (styleType) {
		case 0:
			if (mapFrag == null) {
				mapFrag = new StyleMapFragment();
				// The bundle is used only when a fragment is first created; later calls build it
				// but drop it.
				mapFrag.setArguments(bundle);
				
				transaction.add(R.id.map_content, mapFrag, "mapFrag");
			} else {
				transaction.show(mapFrag);
			}
			break;
		case 1:
			if (listFrag == null) {
				listFrag = new StyleListFragment();
				listFrag.setArguments(bundle);
				
				transaction.add(R.id.map_content, listFrag, "listFrag");
			} else {
				transaction.show(listFrag);
			}
			break;

		default:
			break;
		}
		
		transaction.commit();
	}
	
	private void hideAllFrag(FragmentTransaction transaction) {
		if (mapFrag != null) {
			transaction.hide(mapFrag);
		}
		if (listFrag != null) {
			transaction.hide(listFrag);
		}
	}
}
