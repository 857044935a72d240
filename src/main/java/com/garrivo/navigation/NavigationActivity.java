/*
 * Shows a first-run guide of three full-page images in a ViewPager, with an ImageCountView dot
 * indicator kept in step by the page-change listener. The user leaves either through the adapter's
 * jump button on the last page or by a leftward drag on the last page, handled here. Both ways
 * record that the first run is done, open MainActivity and finish this activity.
 */
package com.garrivo.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.android.travelorange.R;
import com.android.travelorange.activity.MainActivity;
import com.android.travelorange.data.BaseInfoSPUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends Activity {

	private ViewPager navigation_view_pager;
	private ImageCountView navigation_image_count;

	private NavigationAdapter adapter;

	private List<Integer> listForImageResource;
	
	/**
	 * Touch coordinates from the latest ACTION_DOWN and ACTION_MOVE, compared to detect a leftward
	 * drag.
	 */
	float beforeX = 0;
	float afterX = 0;
	float beforeY;
	float afterY;
	/**
	 * Guards the exit so that further MOVE events after the threshold don't launch MainActivity
	 * again.
	 */
	private boolean isIntent = true;
	/**
	 * Mirrors the ViewPager's selected page so the touch listener can tell when the last page is
	 * showing.
	 */
	private int currentPosition = 0;
	
	public static void jumpToNavigation(Activity activity) {
		Intent intent = new Intent(activity, NavigationActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		initImages();
		initView();
	}

	private void initImages() {
		listForImageResource = new ArrayList<Integer>();
		
		listForImageResource.add(R.drawable.navigation_one);
		listForImageResource.add(R.drawable.navigation_two);
		listForImageResource.add(R.drawable.navigation_three);
	}

	private void initView() {
		navigation_view_pager = (ViewPager) findViewById(R.id.navigation_view_pager);
		navigation_image_count = (ImageCountView) findViewById(R.id.navigation_image_count);

		adapter = new NavigationAdapter(listForImageResource, this);
		navigation_view_pager.setAdapter(adapter);
		
		navigation_image_count.setCountNum(listForImageResource.size());
		navigation_image_count.setSelectOrder(0);
		navigation_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				currentPosition = arg0;
				navigation_image_count.setSelectOrder(arg0);
				// Index 2 is the last of the three pages, and the indicator is hidden there.
				if(arg0 == 2){
					navigation_image_count.setVisibility(View.GONE);
				}else{
					navigation_image_count.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		navigation_view_pager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch(action){
				case MotionEvent.ACTION_DOWN:
					beforeX = event.getX();
					beforeY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					afterX = event.getX();
					afterY = event.getY();
					// Example: a down at x=500 and a move to x=380 give 120, which is over the
					// 100-pixel threshold, so the exit fires. A rightward drag gives a negative
					// difference and never fires.
					if(currentPosition == 2){
						if(beforeX - afterX > 100 && isIntent){
							isIntent = false;
							BaseInfoSPUtils.getInstance().setIsFirst(NavigationActivity.this, false);
							MainActivity.jumpToMainActivity(NavigationActivity.this);
							finish();
						}
					}
					break;
				}
				// Returning false leaves the event to the ViewPager, so normal paging still works.
				return false;
			}
		});
	}
	
}
