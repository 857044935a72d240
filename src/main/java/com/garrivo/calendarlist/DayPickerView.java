package com.garrivo.calendarlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A scrolling list of months to pick a range of days in; see SimpleMonthAdapter. */
public class DayPickerView extends ListView {

    public DayPickerView(Context context) {
        super(context);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(DatePickerController controller) {
        setAdapter(new SimpleMonthAdapter(getContext(), controller));
    }
}
