package com.garrivo.calendarlist;

/**
 * Callbacks used by the calendar list to get necessary information
 * and to report selection events.
 */
public interface DatePickerController {

    /**
     * When a certain date is selected
     *
     * @param year  The year the user selected.
     * @param month The month the user selected.
     * @param day   The day the user selected
     */
    public void onDayOfMonthSelected(int year, int month, int day);

    /**
     * When a certain date range is selected
     *
     * @param selectedDays A {@link SimpleMonthAdapter.SelectedDays} holding the selected range.
     */
    public void onDateRangeSelected(final SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);

    /**
     * @return The maximum year the user can go up to.
     */
    public int getMaxYear();
}
