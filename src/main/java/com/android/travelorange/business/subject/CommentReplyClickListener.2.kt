package com.android.travelorange.business.subject

import android.view.View
import android.widget.TextView

import com.android.travelorange.startActivity
import com.android.travelorange.toJson

class CommentReplyClickListener(private val view: TextView, private val holder: SubjectCommentsAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The whole comment goes to the reply list as JSON under "commentsInfo".
        view.startActivity(SubjectReplyListActivity::class.java, mapOf("commentsInfo" to view.toJson(holder.c)))

    }
}
