/*
 * Builds a picker with Builder and shows it as a PickerFragment dialog. Every Builder setter
 * writes into one SlideDateTimePicker, which show() hands to a new fragment. The fragment reads
 * initialDate, currentPage and is24HourTime only when its dialog is created. The picked values are
 * merged into a Calendar set from initialDate and reach the listener as a Date; cancelling calls
 * onDateTimeCancel instead.
 */
package com.garrivo.datetime;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date (page 0) or a time of day (page 1) in a dialog, starting at the initial date, and
 * hands the result to the listener.
 */
public class SlideDateTimePicker {

    private final FragmentManager fragmentManager;
    private SlideDateTimeListener listener;
    /**
     * Set to the moment the picker is built; whatever part is not picked (the time of day, or the
     * date) comes from it.
     */
    private Date initialDate = new Date();
    private boolean is24HourTime = true;
    private int currentPage;

    private SlideDateTimePicker(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Each call makes a fresh fragment that shares this picker, so one built picker can be shown
     * more than once.
     */
    public void show() {
        PickerFragment fragment = new PickerFragment();
        fragment.picker = this;
        fragment.show(fragmentManager, "SlideDateTimePicker");
    }

    public static class Builder {
        private final SlideDateTimePicker picker;

        public Builder(FragmentManager fm) {
            picker = new SlideDateTimePicker(fm);
        }

        public Builder setListener(SlideDateTimeListener listener) {
            picker.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            picker.initialDate = initialDate;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            picker.is24HourTime = is24HourTime;
            return this;
        }

        /** Only the chosen page is shown: no tabs to switch. */
        public Builder setIsShowTabLayout(boolean isShowTabLayout) {
            return this;
        }

        /** 0 the date, 1 the time. */
        public Builder setCurrentPage(int currentPage) {
            picker.currentPage = currentPage;
            return this;
        }

        public SlideDateTimePicker build() {
            return picker;
        }
    }

    /** The dialog; it is not kept when the screen is made anew. */
    public static class PickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
        SlideDateTimePicker picker;
        private final Calendar calendar = Calendar.getInstance();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A fragment the system recreates has no picker, because only show() sets the field;
            // it dismisses itself and returns a plain dialog instead of reading a null picker.
            if (picker == null) {
                dismiss();
                return super.onCreateDialog(savedInstanceState);
            }
            calendar.setTime(picker.initialDate);
            // Only 1 selects the time dialog; any other value, including the default 0, shows the
            // date dialog.
            if (picker.currentPage == 1) {
                return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), picker.is24HourTime);
            }
            return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Only the year, month and day change, so the hour, minute and seconds of initialDate
            // are kept; the month is zero-based, as both the dialog and Calendar use it.
            calendar.set(year, month, dayOfMonth);
            if (picker.listener != null) picker.listener.onDateTimeSet(calendar.getTime());
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Only the hour and minute change: picking 14:05 keeps the day and the seconds of
            // initialDate.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            if (picker.listener != null) picker.listener.onDateTimeSet(calendar.getTime());
        }

        @Override
        public void onCancel(android.content.DialogInterface dialog) {
            super.onCancel(dialog);
            if (picker != null && picker.listener != null) picker.listener.onDateTimeCancel();
        }
    }
}
