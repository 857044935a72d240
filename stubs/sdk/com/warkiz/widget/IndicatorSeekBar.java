/**
 * Stand-in for warkiz's IndicatorSeekBar (not served by any registry): the platform SeekBar with
 * the members the angel tasks set: a minimum; the tick count and the ticks' colour are not drawn.
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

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
    }

    public void tickMarksColor(int color) {
    }
}
