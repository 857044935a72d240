/*
 * Draws one month as a seven-column grid of square cells, starting the week on Sunday, and colours
 * one day; setCalendarData sets both, onDraw lays them out.
 */
package com.garrivo.widgets.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/** The month of a date as a grid of days, Sunday first, with that day marked. */
public class CalendarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Calendar month = Calendar.getInstance();
    /**
     * Day of the month to highlight, taken from the last date given rather than from the clock.
     */
    private int today;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
        setCalendarData(new Date());
    }

    public void setCalendarData(Date date) {
        month.setTime(date);
        today = month.get(Calendar.DAY_OF_MONTH);
        // Moved to the first of the month so that onDraw can read the weekday the month starts on.
        month.set(Calendar.DAY_OF_MONTH, 1);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Six rows of width/7 cells: a 700-pixel width measures 600 tall, enough for a month
        // spread over six weeks.
        setMeasuredDimension(width, width * 6 / 7);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        // Zero for Sunday: a month starting on Wednesday gives 3, so day 10 lands at index 12,
        // which is column 5, row 1.
        int first = month.get(Calendar.DAY_OF_WEEK) - 1;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            int index = first + day - 1;
            float x = (index % 7 + 0.5f) * cell, y = (index / 7 + 0.5f) * cell;
            paint.setColor(day == today ? 0xffffb834 : Color.DKGRAY);
            canvas.drawText(String.valueOf(day), x, y + paint.getTextSize() / 3, paint);
        }
    }
}
