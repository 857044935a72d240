/*
 * Lists one calendar month per row, from the current month through December of
 * controller.getMaxYear(). getView builds each month's grid of day cells. A row's position maps to
 * its month by adding that many months to first. Taps go through onDayTapped, which reports each
 * day to the controller and keeps the start and end of the range in selectedDays. It then redraws
 * so that both ends are highlighted. A tap after a finished range starts a new range.
 */
package com.garrivo.calendarlist;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The months from this one to the end of the controller's last year, each a grid of its days.
 * The first day tapped starts a range, the second ends it and tells the controller.
 */
public class SimpleMonthAdapter extends BaseAdapter {

    private final Context context;
    private final DatePickerController controller;
    /**
     * Kept at day 1 of the current month so that every month from getItem also starts on its first
     * day. getView needs that day for its weekday offset.
     */
    private final Calendar first = Calendar.getInstance();
    private final SelectedDays<CalendarDay> selectedDays = new SelectedDays<CalendarDay>();

    public SimpleMonthAdapter(Context context, DatePickerController controller) {
        this.context = context;
        this.controller = controller;
        first.set(Calendar.DAY_OF_MONTH, 1);
    }

    @Override
    public int getCount() {
        // Months left this year plus 12 for each later year. For example, with first in March
        // (month 2) and a max year one ahead: 1 * 12 + 12 - 2 = 22 rows.
        return (controller.getMaxYear() - first.get(Calendar.YEAR)) * 12 + 12 - first.get(Calendar.MONTH);
    }

    @Override
    public Object getItem(int position) {
        // Cloned so the shared first stays unchanged.
        Calendar month = (Calendar) first.clone();
        month.add(Calendar.MONTH, position);
        return month;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Calendar month = (Calendar) getItem(position);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
        title.setGravity(Gravity.CENTER);
        view.addView(title);
        // Blank cells come before day 1, and weeks start on Sunday. DAY_OF_WEEK runs from 1
        // (Sunday) to 7, so a month that starts on Wednesday (4) gets 3 blanks.
        int offset = month.get(Calendar.DAY_OF_WEEK) - 1;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout week = null;
        for (int cell = 0; cell < offset + days; cell++) {
            // A new row with a weight sum of 7 starts every 7 cells, so a short last row keeps the
            // column widths. For example, 3 blanks + 31 days = 34 cells give 5 rows, and the last
            // row holds 6 cells.
            if (cell % 7 == 0) {
                week = new LinearLayout(context);
                week.setWeightSum(7);
                view.addView(week);
            }
            TextView day = new TextView(context);
            day.setGravity(Gravity.CENTER);
            week.addView(day, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // Blank cells keep their width but get no text and no tap.
            if (cell < offset) continue;
            final CalendarDay calendarDay = new CalendarDay(month.get(Calendar.YEAR), month.get(Calendar.MONTH), cell - offset + 1);
            day.setText(String.valueOf(calendarDay.day));
            // Only the two ends of the range are highlighted, not the days between them.
            if (calendarDay.equals(selectedDays.getFirst()) || calendarDay.equals(selectedDays.getLast())) day.setBackgroundColor(0xffffb834);
            day.setTextColor(Color.DKGRAY);
            day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayTapped(calendarDay);
                }
            });
        }
        return view;
    }

    void onDayTapped(CalendarDay day) {
        // Every tap is reported first, whether it starts a range or ends one.
        controller.onDayOfMonthSelected(day.year, day.month, day.day);
        // A tap starts a new range when none has begun or the last one is complete. Otherwise it
        // ends the open range and passes it to the controller.
        if (selectedDays.getFirst() == null || selectedDays.getLast() != null) {
            selectedDays.setFirst(day);
            selectedDays.setLast(null);
        } else {
            selectedDays.setLast(day);
            controller.onDateRangeSelected(selectedDays);
        }
        // Redraws so that the new ends get their highlight.
        notifyDataSetChanged();
    }

    /** The first and the last day of a range. */
    public static class SelectedDays<K> implements Serializable {
        private K first;
        private K last;

        public K getFirst() {
            return first;
        }

        public void setFirst(K first) {
            this.first = first;
        }

        public K getLast() {
            return last;
        }

        public void setLast(K last) {
            this.last = last;
        }
    }

    /** A day: year, month (0 = January) and day of the month; toString gives yyyy-MM-dd. */
    public static class CalendarDay implements Serializable {
        final int year;
        final int month;
        final int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * Clearing first sets the time fields to zero, so the result is the day's midnight in the
         * default time zone.
         */
        public Date getDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, day);
            return calendar.getTime();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CalendarDay && ((CalendarDay) o).year == year && ((CalendarDay) o).month == month && ((CalendarDay) o).day == day;
        }

        @Override
        public int hashCode() {
            // Equal days give equal codes, which keeps hashing consistent with equals.
            return (year * 12 + month) * 31 + day;
        }

        @Override
        public String toString() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(getDate());
        }
    }
}
