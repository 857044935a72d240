/*
 * Handles a tap on a commenter's image. A comment whose user is a guide opens that guide's detail
 * screen, unless the guide is marked as dishonest. A null user, or any other user type, makes the
 * tap do nothing.
 */
package com.android.travelorange.business.subject

import android.view.View
import android.widget.ImageView
import com.android.travelorange.business.guide.GuideDetailActivity
import com.android.travelorange.db.PersonInfo
import com.android.travelorange.startActivity
import com.android.travelorange.view.AlertDialog

class GuideClickListener(private val imageView: ImageView,
                         private val holder: SubjectTextImageActivity.SubjectCommentsAdapter.ViewHolder) : View.OnClickListener {

    override fun onClick(view: View?) {
        val user = holder.c.userObj
        if (user != null && PersonInfo.USER_TYPE_GUIDE == user.userType) {
            val isDishonesty = user.isDishonesty
            // Guides flagged as dishonest are not opened; a notice is shown instead
            if (isDishonesty == null || isDishonesty != 1) {
                imageView.startActivity(GuideDetailActivity::class.java,
                        mapOf("guideId" to user.userId.toString()))
            } else {
                AlertDialog.Builder(imageView.context)
                        .setMessage("这个导游已经失信，为避免更多用户被欺骗，我们将不再公开这个导游的信息！")
                        .setPositiveButton("好的") { dialog, _ -> dialog.dismiss() }
                        .create().show()
            }
        }
    }
}
