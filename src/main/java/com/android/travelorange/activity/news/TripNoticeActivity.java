/*
 * Hosts a two-page ViewPager, with notices at index 0 and evaluations at index 1, and two tab
 * labels above it that mirror the current page. A tab click sets the tab styling and moves the
 * pager. A swipe reaches the same setTabSelection through onPageSelected, so both paths leave the
 * tab colours and currentIndex matching the visible page. The back container closes the activity.
 */
package com.android.travelorange.activity.news;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.R;

import java.util.ArrayList;
import java.util.List;

public class TripNoticeActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout trip_notice_back_container;
	private TextView menu_notice;
	private TextView menu_evaluation;

	private ViewPager trip_notice_vp;
	private ViewPagerAdapter adapter;
	/**
	 * Fragments shown by the pager; their order fixes the page indices that setTabSelection and
	 * onClick rely on.
	 */
	private List<Fragment> listForVP = new ArrayList<Fragment>();
	private int currentIndex = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_trip_notice);
		initView();
	}

	private void initView() {
		trip_notice_back_container = (RelativeLayout) findViewById(R.id.trip_notice_back_container);
		menu_notice = (TextView) findViewById(R.id.menu_notice);
		menu_evaluation = (TextView) findViewById(R.id.menu_evaluation);
		trip_notice_back_container.setOnClickListener(this);
		menu_notice.setOnClickListener(this);
		menu_evaluation.setOnClickListener(this);
		
		trip_notice_vp = (ViewPager) findViewById(R.id.trip_notice_vp);
		adapter = new ViewPagerAdapter(getSupportFragmentManager());

		// The list is filled before setAdapter, since the adapter reads its size and items
		// straight from this list.
		listForVP.clear();
		NoticeFragment noticeFrag = new NoticeFragment();
		EvaluationFragment evaFrag = new EvaluationFragment();
		listForVP.add(noticeFrag);
		listForVP.add(evaFrag);

		trip_notice_vp.setAdapter(adapter);
		trip_notice_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				setTabSelection(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The notice page is selected and its tab styled explicitly here rather than relying on
		// the page-change listener for the starting page.
		trip_notice_vp.setCurrentItem(0);
		setTabSelection(0);
		currentIndex = 0;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.trip_notice_back_container:
			finish();
			break;
		case R.id.menu_notice:
			setTabSelection(0);
			trip_notice_vp.setCurrentItem(0);
			break;
		case R.id.menu_evaluation:
			setTabSelection(1);
			trip_notice_vp.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	/**
	 * Styles the chosen tab with white text and its selected drawable, and resets the other tab to
	 * the fixed unselected colour on a transparent background. Indices other than 0 and 1 change
	 * nothing.
	 */
	public void setTabSelection(int index) {
		if (index == 0) {
			currentIndex = 0;
			menu_notice.setTextColor(Color.WHITE);
			menu_notice
					.setBackgroundResource(R.drawable.map_list_left_selected);
			menu_evaluation.setTextColor(0xFFFF8E2B);
			menu_evaluation.setBackgroundColor(Color.TRANSPARENT);
		} else if (index == 1) {
			currentIndex = 1;
			menu_evaluation.setTextColor(Color.WHITE);
			menu_evaluation
					.setBackgroundResource(R.drawable.map_list_right_selected);
			menu_notice.setTextColor(0xFFFF8E2B);
			menu_notice.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Serves the prebuilt fragments from listForVP by position instead of creating new ones in
	 * getItem.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return listForVP.get(position);
		}

		@Override
		public int getCount() {
			return listForVP.size();
		}

	}
}
