/*
 * Serves as the entry screen for becoming an angel user. One tile opens the new-user video in the
 * web screen. The apply tile routes the tap by login and guide status to one of four places:
 * login, a certification prompt, a waiting toast or the angel application. The screen can also be
 * closed remotely through a bus event.
 */
package com.android.travelorange.business.profile.activity

import android.app.Dialog
import android.os.Bundle
import android.widget.RelativeLayout
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.App
import com.android.travelorange.Linker
import com.android.travelorange.R
import com.android.travelorange.activity
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.business.WebActivity
import com.android.travelorange.business.account.LoginActivity
import com.android.travelorange.business.profile.AuditActivity
import com.android.travelorange.business.profile.AuditResultActivity
import com.android.travelorange.business.profile.ProfileAuditRewardDialog
import com.android.travelorange.business.question.QaPrizeAuditDialog
import com.android.travelorange.currUser
import com.android.travelorange.startActivity
import com.android.travelorange.toast2

class AngelIntroActivity : BaseActivity() {
    private var auditRewardDialog: ProfileAuditRewardDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_angel_intro)

        findViewById<RelativeLayout>(R.id.intro_video).apply {
            setOnClickListener {
                startActivity(WebActivity::class.java, mapOf(
                        "title" to "新手视频",
                        "url" to Linker.newUserVideoUrl
                ))
            }
        }

        findViewById<RelativeLayout>(R.id.intro_apply).apply {
            setOnClickListener {
                // Login is checked first, so the status checks below only run when there is a
                // current user.
                if (App.get().currentUser == null) {
                    startActivity(LoginActivity::class.java)
                } else if (GuideInfo.STATUS_NORMAL == currUser().status || GuideInfo.STATUS_FAILURE == currUser().status) {
                    // A normal or failed status means the user is not a certified guide, so a
                    // dialog explains this and its button leads toward certification.
                    QaPrizeAuditDialog.Builder(activity())
                            .setMessage("对不起，\n你目前还不是认证导游，\n需要进行导游认证才可成为天使用户~")
                            .setListener(object : QaPrizeAuditDialog.Callback {
                                override fun onClick(d: Dialog) {
                                    d.dismiss()
                                    // The target is chosen when the button is clicked: an
                                    // unaudited user goes to AuditActivity, and anyone else goes
                                    // to AuditResultActivity to see the earlier outcome.
                                    this@apply.startActivity(
                                            if (currUser().isUnAuditState)
                                                AuditActivity::class.java
                                            else
                                                AuditResultActivity::class.java
                                    )
                                }
                            }).create().show()
                } else if (GuideInfo.STATUS_AUDIT_ING == currUser().status) {
                    // An audit in progress gets only a toast, with no navigation, so the user
                    // cannot start a second application.
                    toast2("你的导游认正在等待审核中，请等待审核通过！")
                } else {
                    // Any other status counts as a certified guide and reaches the angel
                    // application.
                    startActivity(AngelApplyActivity::class.java)
                }
            }
        }
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        // Other screens can close this one by posting ACTIVITY_ANGEL_INTRO_FINISH; the base
        // handling still runs first for every event.
        if (event.act == Bus.ACTIVITY_ANGEL_INTRO_FINISH) {
            finish()
        }
    }
}
