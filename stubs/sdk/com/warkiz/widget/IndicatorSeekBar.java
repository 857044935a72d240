/**
 * Stand-in for warkiz's IndicatorSeekBar (not served by any registry): the platform SeekBar with
 * the members the angel tasks set, a minimum, a tick count and the ticks' colour (kept, not drawn).
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    private int tickCount;
    private int tickMarksColor;

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMin(float min) {
        setMin((int) min);
    }

    public void setTickCount(int count) {
        tickCount = count;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void tickMarksColor(int color) {
        tickMarksColor = color;
    }
}
