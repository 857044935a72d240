/*
 * Builds one day's page of the trip editor inside a shared vertical container: a header with the
 * day's date and three tabs, then five section managers that each get the same activity, container
 * and day index. Tab clicks drive layoutTab, which shows or hides whole sections through each
 * manager's setVisible, and setEverydayTripMenuSelected, which restyles the tab row. layoutTab
 * reads all five managers, so it can only run after initView has built them.
 */
package com.android.travelorange.activity.trip.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.travelorange.R;
import com.android.travelorange.activity.trip.CreateTripActivity;

import java.util.Calendar;

public class AllTripManager {

	/**
	 * These are this class's own visibility codes, not View.GONE or View.VISIBLE.
	 * AttractionManager.setVisible maps 0 to shown and 1 to gone.
	 */
	public static final int GONE = 1;
	public static final int VISIBLE = 0;
	
	private CreateTripActivity context;
	
	private LinearLayout tripContainer;
	private TextView everyday_trip_menu_trip;
	private TextView everyday_trip_menu_dinner;
	private TextView everyday_trip_menu_hotel;
	
	
	public FreeStyleManager freeStyleManager;
	public TrafficManager trafficManager;
	public AttractionManager attractionManager;
	public DinnerManager dinnerManager;
	public HotelManager hotelManager;
	
	private int currentDayIndex;

	public AllTripManager(CreateTripActivity context, LinearLayout tripContainer, long startday, int dayIndex){
		this.context = context;
		this.tripContainer = tripContainer;
		this.currentDayIndex = dayIndex;
		initView(startday, dayIndex);
	}
	
	/**
	 * Each call inflates and appends another header and builds five new managers, replacing the
	 * references in the public fields. The header is appended before the managers are built, so it
	 * comes before any view they append. The page starts on tab 0.
	 */
	public void initView(long startDay, int dayIndex){
		currentDayIndex = dayIndex;
		initEverydayMenu(startDay, dayIndex);
		freeStyleManager = new FreeStyleManager(context, tripContainer, dayIndex);
		trafficManager = new TrafficManager(context, tripContainer, dayIndex);
		attractionManager = new AttractionManager(context, tripContainer, dayIndex);
		dinnerManager = new DinnerManager(context, tripContainer, dayIndex);
		hotelManager = new HotelManager(context, tripContainer, dayIndex);
		
		layoutTab(0);
	}
	
	/**
	 * Tab 0 shows the free-style, traffic and attraction sections, tab 1 shows only dinner and tab
	 * 2 only hotel. Any other index leaves every section as it was. Only visibility changes, so
	 * what the user typed in a hidden section is kept.
	 */
	private void layoutTab(int selectIndex){
		switch (selectIndex) {
		case 0:
			freeStyleManager.setVisible(VISIBLE);
			trafficManager.setVisible(VISIBLE);
			attractionManager.setVisible(VISIBLE);
			dinnerManager.setVisible(GONE);
			hotelManager.setVisible(GONE);
			break;

		case 1:
			freeStyleManager.setVisible(GONE);
			trafficManager.setVisible(GONE);
			attractionManager.setVisible(GONE);
			dinnerManager.setVisible(VISIBLE);
			hotelManager.setVisible(GONE);
			break;
		case 2:
			freeStyleManager.setVisible(GONE);
			trafficManager.setVisible(GONE);
			attractionManager.setVisible(GONE);
			dinnerManager.setVisible(GONE);
			hotelManager.setVisible(VISIBLE);
			break;
		default:
			break;
		}
		
	}
	
	private void initEverydayMenu(long startDay, int dayIndex){
		View everydayMenuView = LayoutInflater.from(context).inflate(R.layout.trip_everyday_menu, null);
		LinearLayout.LayoutParams everydayMenuParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		everydayMenuView.setLayoutParams(everydayMenuParams);
		
		TextView everyday_menu_date = (TextView) everydayMenuView.findViewById(R.id.everyday_menu_date);
		
		
		// The cast to long comes before the multiplication, because in int arithmetic dayIndex *
		// 86400000 overflows from dayIndex 25 on. For example, dayIndex 2 gives startDay +
		// 172800000 ms, two days later.
		long currentTime =  startDay + (long)dayIndex * 24 * 60 * 60 * 1000;
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(currentTime);
		int year = calender.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January becomes 1.
		int month = calender.get(Calendar.MONTH) + 1;
		int day = calender.get(Calendar.DATE);
		int week = calender.get(Calendar.DAY_OF_WEEK);
		String[] weeks = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so week-1 indexes the array from
		// Sunday; a Wednesday gives 4 and picks weeks[3].
		everyday_menu_date.setText(year + "年"+ month + "月" + day + "日" + "  " + weeks[week-1] );

		everyday_trip_menu_trip = (TextView) everydayMenuView.findViewById(R.id.everyday_trip_menu_trip);
		everyday_trip_menu_dinner = (TextView) everydayMenuView.findViewById(R.id.everyday_trip_menu_dinner);
		everyday_trip_menu_hotel = (TextView) everydayMenuView.findViewById(R.id.everyday_trip_menu_hotel);
		
		// Each tab passes the same index to both calls: first the tab row is restyled, then the
		// sections are switched.
		everyday_trip_menu_trip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEverydayTripMenuSelected(0);
				layoutTab(0);
			}
		});
		everyday_trip_menu_dinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEverydayTripMenuSelected(1);
				layoutTab(1);
			}
		});
		everyday_trip_menu_hotel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEverydayTripMenuSelected(2);
				layoutTab(2);
			}
		});
		
		tripContainer.addView(everydayMenuView);
	}
	

	/**
	 * Resets all three tabs to the unselected look, then highlights one of them. The two outer
	 * tabs use left and right drawables, and the middle tab uses a plain background color. An
	 * index outside 0..2 leaves every tab unselected.
	 */
	private void setEverydayTripMenuSelected(int index){
		resetEverydayTripMenuStyle();
		switch (index) {
		case 0:
			everyday_trip_menu_trip.setBackgroundResource(R.drawable.everyday_trip_menu_left_selected);
			everyday_trip_menu_trip.setTextColor(context.getResources().getColor(R.color.comment_white));
			break;
		case 1:
			everyday_trip_menu_dinner.setBackgroundColor(context.getResources().getColor(R.color.bottom_selected));
			everyday_trip_menu_dinner.setTextColor(context.getResources().getColor(R.color.comment_white));
			break;
		case 2:
			everyday_trip_menu_hotel.setBackgroundResource(R.drawable.everyday_trip_menu_right_selected);
			everyday_trip_menu_hotel.setTextColor(context.getResources().getColor(R.color.comment_white));
			break;

		default:
			break;
		}
	}
	
	private void resetEverydayTripMenuStyle(){
		everyday_trip_menu_trip.setBackgroundColor(context.getResources().getColor(R.color.comment_lucency));
		everyday_trip_menu_trip.setTextColor(context.getResources().getColor(R.color.bottom_selected));
		
		everyday_trip_menu_dinner.setBackgroundColor(context.getResources().getColor(R.color.comment_lucency));
		everyday_trip_menu_dinner.setTextColor(context.getResources().getColor(R.color.bottom_selected));
		
		everyday_trip_menu_hotel.setBackgroundColor(context.getResources().getColor(R.color.comment_lucency));
		everyday_trip_menu_hotel.setTextColor(context.getResources().getColor(R.color.bottom_selected));
	}
	
		
}
