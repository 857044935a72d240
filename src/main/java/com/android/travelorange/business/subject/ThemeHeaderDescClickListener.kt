/*
 * Shows the theme description panel when the header is clicked, sliding layDesc in from the
 * bottom.
 */
package com.android.travelorange.business.subject

import android.view.View
import android.widget.LinearLayout
import com.android.travelorange.R
import com.android.travelorange.anim
import com.android.travelorange.business.subject.SubjectPostListActivity.ThemeHeaderAdapter.ViewHolder

class ThemeHeaderDescClickListener(
        private val holder: ViewHolder
) : View.OnClickListener {

    override fun onClick(it: View) {
        // layDesc is found through the activity, not the holder's item view.
        holder.adapter.activity.findViewById<LinearLayout>(R.id.layDesc).anim(R.anim.slide_in_bottom, 0)
    }
}
