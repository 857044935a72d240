/**
 * Stand-in for OverScroll-Everywhere (not served by any registry): a plain ScrollView that always
 * shows the platform's over-scroll effect.
 */
package com.mixiaoxiao.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class OverScrollScrollView extends ScrollView {

    public OverScrollScrollView(Context context) {
        this(context, null);
    }

    public OverScrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }
}
