/*
 * Opens the reply list screen for the tapped comment; the whole comment object is serialized to
 * JSON and handed over under the "commentsInfo" key, so the receiving screen must read it back
 * from that key.
 */
package com.android.travelorange.business.subject

import android.view.View
import android.widget.TextView
import com.android.travelorange.startActivity
import com.android.travelorange.toJson

class CommentDetailClickListener(private val textView: TextView,
                                 private val holder: SubjectTextImageActivity.SubjectCommentsAdapter.ViewHolder) : View.OnClickListener {

    override fun onClick(view: View?) {
        textView.startActivity(SubjectReplyListActivity::class.java, mapOf(
                "commentsInfo" to textView.toJson(holder.c)))
    }
}
