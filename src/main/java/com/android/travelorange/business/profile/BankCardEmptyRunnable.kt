/*
 * Hides layCard and shows layEmpty on the object reached through three outer links from the given
 * BankCardUnbindResultObserver.
 */
package com.android.travelorange.business.profile

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.android.travelorange.R

internal class BankCardEmptyRunnable(private val o: BankCardUnbindResultObserver) : Runnable {
    override fun run() {
        o.outer.outer.outer.findViewById<FrameLayout>(R.id.layCard).visibility = View.GONE
        o.outer.outer.outer.findViewById<LinearLayout>(R.id.layEmpty).visibility = View.VISIBLE
    }
}
