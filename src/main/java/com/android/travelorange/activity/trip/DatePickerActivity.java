/*
 * Shows a calendar range picker whose last selectable year is four years after the current one.
 * The chosen range goes back to the caller as "startTime" and "endTime" strings, earlier date
 * first.
 */
package com.android.travelorange.activity.trip;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garrivo.calendarlist.DatePickerController;
import com.garrivo.calendarlist.DayPickerView;
import com.garrivo.calendarlist.SimpleMonthAdapter;

import java.util.Calendar;

public class DatePickerActivity extends BaseActivity implements DatePickerController {

	private static final int MAX_YEAR = 2020;

	private DayPickerView date_picker;

	private int	maxYear	= MAX_YEAR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datepicker);
		ViewUtils.inject(this);

		// Replaces the MAX_YEAR default. It is set before setController so the value is ready
		// whenever the picker calls getMaxYear.
		maxYear = Calendar.getInstance().get(Calendar.YEAR) + 4;

		date_picker = (DayPickerView) findViewById(R.id.date_picker);
		date_picker.setController(this);
	}

	@OnClick(R.id.btn_back)
	private void back(View view) {
		finish();
	}

	@Override
	public int getMaxYear() {
		return maxYear;
	}

	@Override
	public void onDayOfMonthSelected(int year, int month, int day) {
		// Single-day taps are only logged; the screen closes only when a range is chosen.
		Log.e("123123123", day + " / " + month + " / " + year);
	}

	@Override
	public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
		Log.e("123123123", selectedDays.getFirst().toString() + " --> "
				+ selectedDays.getLast().toString());

		// Puts the range in order whichever end was tapped first. If the last day is after the
		// first, the two are used as they are; otherwise they are swapped. When both days are
		// equal, either branch gives the same start and end.
		if (selectedDays.getLast().getDate().after(selectedDays.getFirst().getDate())) {
			Intent intent = new Intent();
			intent.putExtra("startTime", selectedDays.getFirst().toString());
			intent.putExtra("endTime", selectedDays.getLast().toString());
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("startTime", selectedDays.getLast().toString());
			intent.putExtra("endTime", selectedDays.getFirst().toString());
			setResult(RESULT_OK, intent);
			finish();
		}

	}
}
