package com.android.travelorange.business.subject

import android.view.View
import android.widget.ImageView
import com.android.travelorange.business.guide.GuideDetailActivity
import com.android.travelorange.db.PersonInfo
import com.android.travelorange.startActivity
import com.android.travelorange.view.AlertDialog

/**
 * Handles a tap on a comment author's avatar: a guide opens the guide detail screen, while a guide
 * with isDishonesty equal to 1 gets a notice dialog instead. Non-guides or a missing userObj get
 * no response.
 */
class SubjectCommentsAvatarClickListener(
    private val view: ImageView,
    private val holder: SubjectPostActivity.SubjectCommentsAdapter.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val userObj = holder.c.userObj
        if (userObj != null && PersonInfo.USER_TYPE_GUIDE == userObj.userType) {
            val isDishonesty = userObj.isDishonesty
            // Only the value 1 blocks navigation; for example, isDishonesty 0 opens
            // GuideDetailActivity with guideId "42" for user id 42.
            if (isDishonesty == null || isDishonesty != 1) {
                view.startActivity(GuideDetailActivity::class.java, mapOf("guideId" to "${userObj.userId}"))
            } else {
                // The dialog is built from the avatar view's context rather than the activity
                // field.
                AlertDialog.Builder(view.context)
                    .setMessage("这个导游已经失信，为避免更多用户被欺骗，我们将不再公开这个导游的信息！")
                    .setPositiveButton("好的", CommentNoticeDismissListener)
                    .create().show()
            }
        }
    }
}
