package com.android.travelorange.business.guidance

import android.view.View

/**
 * Click listener whose onClick has no effect.
 */
internal object OrderDetailActivityOnCreate1 : View.OnClickListener {
    override fun onClick(it: View?) {
    }
}
