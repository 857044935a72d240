/*
 * Static helpers for the trip editing screens. chooseDataByType shows a date or time picker and
 * passes the formatted string to a TripHandler. photoPicker starts the camera, a single album pick
 * or the multi-pick screen. browserPics opens the image pager on one picture.
 */
package com.android.travelorange.activity.trip.model;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.garrivo.datetime.SlideDateTimeListener;
import com.garrivo.datetime.SlideDateTimePicker;
import com.garrivo.photoview.ImagePagerActivity;
import com.garrivo.utils.photo.GarrivoPhotoActivity;
import com.garrivo.utils.photo.PhotoManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TripUtils {
	/**
	 * Request code for the multi-pick screen; the caller's onActivityResult must match it to get
	 * the chosen photos.
	 */
	public static final int PHOTO_MANY = 101;

	// type 0 picks a date, type 1 picks a time
	public static void chooseDataByType(FragmentActivity activity, final int type, final TripHandler handler) {
		// setCurrentPage(type) opens the picker on the page that matches type, and the initial
		// date is the current moment.
		new SlideDateTimePicker.Builder(activity.getSupportFragmentManager()).setIs24HourTime(true).setIsShowTabLayout(false).setCurrentPage(type)
				.setListener(new SlideDateTimeListener() {

					@Override
					public void onDateTimeSet(Date date) {
						if (date != null) {
							SimpleDateFormat dateFormat = null;
							if (type == 0) {
								dateFormat = new SimpleDateFormat("yyyy-MM-dd");
							} else if (type == 1) {
								dateFormat = new SimpleDateFormat("HH:mm");
							}
							// Formats in the default locale and time zone, for example "14:05" for
							// type 1.
							String dateString = dateFormat.format(date);
							if (handler != null) {
								// Only handlerSuccess is called here; a null date produces no
								// callback at all.
								handler.handlerSuccess(dateString);
							}
						}
					}
				}).setInitialDate(new Date()).build().show();
	}

	public interface TripHandler {
		void handlerSuccess(String result);

		void handlerDefeat(String message);
	}

	// fromType 0: camera, 1: single album pick, 2: multiple pick
	public static void photoPicker(Activity context, int fromType, int maxNumber) {
		if (fromType == 0) {
			PhotoManager.carema(context);
		} else if (fromType == 1 && maxNumber == 1) {
			PhotoManager.ablum(context);
		} else if (fromType == 2) {
			Intent intent = new Intent(context, GarrivoPhotoActivity.class);
			intent.putExtra("maxNumber", maxNumber);
			// 跳转
			context.startActivityForResult(intent, PHOTO_MANY);
		}
	}

	public static void browserPics(Activity activity, String pic) {
		// Wraps the single picture in a one-element array, so the pager opens at index 0.
		String[] urls = new String[1];
		urls[0] = pic;
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		intent.putExtra("image_index", 0);
		intent.putExtra("image_urls", urls);
		activity.startActivity(intent);
	}
}
