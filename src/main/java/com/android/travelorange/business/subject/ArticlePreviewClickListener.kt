/*
 * Handles a tap on the article preview title by checking the post's author: a guide opens that
 * guide's detail screen, while a guide whose isDishonesty is 1 gets a notice dialog instead.
 * Authors who are not guides, or a missing userObj, get no response.
 */
package com.android.travelorange.business.subject

import android.view.View
import com.android.travelorange.business.guide.GuideDetailActivity
import com.android.travelorange.db.PersonInfo
import com.android.travelorange.startActivity
import com.android.travelorange.view.AlertDialog

class ArticlePreviewClickListener(private val holder: SubjectPostActivity.ArticlePreviewTitleAdapter.ViewHolder) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Taps do nothing until the activity has loaded contentInfo.
        val contentInfo = holder.adapter.activity.contentInfo ?: return
        val userObj = contentInfo.userObj
        if (userObj != null && PersonInfo.USER_TYPE_GUIDE == userObj.userType) {
            val isDishonesty = userObj.isDishonesty
            // Only the value 1 blocks navigation, so null or 0 both open GuideDetailActivity with
            // guideId set to the user id as a string; for example, id 42 becomes "42".
            if (isDishonesty == null || isDishonesty != 1) {
                holder.adapter.activity.startActivity(
                    GuideDetailActivity::class.java,
                    mapOf("guideId" to "${userObj.userId}")
                )
            } else {
                AlertDialog.Builder(holder.adapter.activity)
                    .setMessage("这个导游已经失信，为避免更多用户被欺骗，我们将不再公开这个导游的信息！")
                    .setPositiveButton("好的", ArticlePreviewNoticeDismissListener)
                    .create().show()
            }
        }
    }
}
