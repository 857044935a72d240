/*
 * Opens the reply list for the tapped comment, passing holder.c serialized to JSON under the key
 * commentsInfo. The holder's comment is read at tap time.
 */
package com.android.travelorange.business.subject

import android.view.View
import android.widget.TextView
import com.android.travelorange.startActivity
import com.android.travelorange.toJson

class SubjectReplyClickListener(
    private val view: TextView,
    private val holder: SubjectPostActivity.SubjectCommentsAdapter.ViewHolder
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        view.startActivity(SubjectReplyListActivity::class.java, mapOf("commentsInfo" to view.toJson(holder.c)))
    }
}
