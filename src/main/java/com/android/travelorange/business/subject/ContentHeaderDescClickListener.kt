/*
 * Tapping the header description slides the activity's description scroll view in from the bottom,
 * looking it up by id on every click.
 */
package com.android.travelorange.business.subject

import android.view.View
import android.widget.ScrollView

import com.android.travelorange.R
import com.android.travelorange.anim
import com.android.travelorange.business.subject.SubjectVideoActivity.ContentHeaderAdapter

class ContentHeaderDescClickListener(private val holder: ContentHeaderAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.adapter.activity.findViewById<ScrollView>(R.id.layDesc).anim(R.anim.slide_in_bottom, 0)
    }
}
