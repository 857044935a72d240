/*
 * Tells PullToRefreshLayout whether a list is at its top or its bottom.
 */
package com.garrivo.widgets.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list that may be pulled down at its top and up at its bottom. */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        // At the top, the first row must also start at or below the list's top edge; an empty list
        // allows both pulls.
        return getCount() == 0 || getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0) return true;
        if (getLastVisiblePosition() != getCount() - 1 || getChildCount() == 0) return false;
        // The last row must end within the list's height, not just be partly visible.
        return getChildAt(getChildCount() - 1).getBottom() <= getHeight();
    }
}
