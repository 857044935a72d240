/*
 * Handles taps on a comment author's avatar. A null user or a non-guide user does nothing, a
 * dishonest guide gets an alert, and any other guide opens the guide detail screen.
 */
package com.android.travelorange.business.subject

import android.view.View
import android.widget.ImageView

import com.android.travelorange.startActivity
import com.android.travelorange.business.guide.GuideDetailActivity
import com.android.travelorange.db.PersonInfo
import com.android.travelorange.view.AlertDialog
import com.android.travelorange.business.subject.SubjectVideoActivity.SubjectCommentsAdapter

class CommentUserClickListener(private val view: ImageView, private val holder: SubjectCommentsAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.c.userObj?.apply {
            if (PersonInfo.USER_TYPE_GUIDE == userType) {
                // Only an isDishonesty value of 1 blocks the profile; any other value goes on to
                // the detail screen.
                if (1 == isDishonesty) {
                    AlertDialog.Builder(view.context)
                            .setMessage("这个导游已经失信，为避免更多用户被欺骗，我们将不再公开这个导游的信息！")
                            .setPositiveButton("好的", DismissOnClickListener)
                            .create().show()
                } else {
                    // The user id is sent as a string under the guideId key.
                    view.startActivity(GuideDetailActivity::class.java, mapOf("guideId" to "$userId"))
                }
            }
        }
    }
}
