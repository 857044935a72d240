/*
 * Touch helper callback for the given adapter whose only override returns false for swipe, so rows
 * are moved by the drags the holders start, never swiped.
 */
package com.android.travelorange.business.profile

import com.android.travelorange.view.recyclerview.helper.ItemTouchHelperAdapter
import com.android.travelorange.view.recyclerview.helper.SimpleItemTouchHelperCallback

class CustomPageSetActivityOnCreateInlinedApplyLambda1(adapter: ItemTouchHelperAdapter, private val activity: CustomPageSetActivity) : SimpleItemTouchHelperCallback(adapter) {

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

}
