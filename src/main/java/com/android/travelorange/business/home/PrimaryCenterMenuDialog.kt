/*
 * Builds a bottom-anchored, full-width menu dialog whose entries lead a guide to article posting,
 * demand, live-group, explainer and trip screens. The Builder collects options in a private Params
 * holder. create() then configures the window, inflates the layout, wires every entry and returns
 * the dialog. Each entry handler dismisses the dialog first, then either opens a screen directly
 * or checks login and the current user's guide status, some of them after a network request. A tip
 * banner is shown or hidden by a shared-preference flag that its own close button clears.
 */
package com.android.travelorange.business.home

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.android.travelorange.R
import com.android.travelorange.activity
import com.android.travelorange.analyticsOnEvent
import com.android.travelorange.anim
import com.android.travelorange.animDelay
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.CommunityInfo
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.backgroundRipple
import com.android.travelorange.business.subject.ArticleCreateActivity
import com.android.travelorange.business.explain.ProductionListActivity
import com.android.travelorange.business.guide.GuideArrangeAddFreeActivity
import com.android.travelorange.business.guide.GuideArrangeCalendarActivity
import com.android.travelorange.business.live.LiveGroupCreateActivity
import com.android.travelorange.business.profile.AuditActivity
import com.android.travelorange.business.profile.AuditResultActivity
import com.android.travelorange.business.profile.activity.explain.ExplainActivity
import com.android.travelorange.business.question.QaPrizeAuditDialog
import com.android.travelorange.currUser
import com.android.travelorange.isLogined
import com.android.travelorange.spReadBoolean
import com.android.travelorange.spWrite
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.toast2
import com.android.travelorange.view.AlertDialog2
import com.android.travelorange.view.AlertDialog3
import com.android.travelorange.view.SheetDialog

/**
 * The constructor is private, so instances come only from Builder.create(), which sets up the
 * window and content.
 */
class PrimaryCenterMenuDialog private constructor(context: Context, theme: Int) : Dialog(context, theme) {
    /**
     * Options gathered by Builder before create(); the defaults give a shadowed theme and a dialog
     * that can be cancelled.
     */
    private class Params {
        /**
         * Set in Builder's init block, so it is initialized before create() reads it.
         */
        lateinit var mContext: Context
        /**
         * Picks the dialog theme in create().
         */
        internal var hasShadow = true
        internal var canCancel = true
    }

    class Builder(context: Context) {
        /**
         * Each Builder owns one Params; create() reads it without resetting it, so repeated
         * create() calls use the same options.
         */
        private val p: Params = Params()

        init {
            p.mContext = context
        }

        /**
         * Controls both back-key cancellation and dismissal on outside touch, applied at the end
         * of create().
         */
        fun setCancelable(cc: Boolean): Builder {
            p.canCancel = cc
            return this
        }

        /**
         * The layout is inflated with a null parent, which the suppression covers; the dialog
         * window becomes its parent through setContentView.
         */
        @SuppressLint("InflateParams")
        fun create(): PrimaryCenterMenuDialog {
            // hasShadow true selects Theme_Light_NoTitle_Dialog, false selects the NoShadow
            // variant.
            val dialog = PrimaryCenterMenuDialog(p.mContext, if (p.hasShadow) R.style.Theme_Light_NoTitle_Dialog else R.style.Theme_Light_NoTitle_NoShadow_Dialog)
            dialog.window?.run {
                setWindowAnimations(R.style.Animation_Bottom_Rising) // 添加动画
                // Zeroing the decor padding together with MATCH_PARENT width lets the panel span
                // the full screen width at the bottom edge.
                decorView.setPadding(0, 0, 0, 0)
                val lp = attributes
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                // attributes is reassigned so that the changed width and height take effect on the
                // window.
                attributes = lp
                setGravity(Gravity.BOTTOM)
            }
            val view = LayoutInflater.from(p.mContext).inflate(R.layout.primary_center_menu_dialog, null)
            val layPost = view.findViewById<View>(R.id.layPost)
            val layDemand = view.findViewById<View>(R.id.layDemand)
            val layLiveGroup = view.findViewById<View>(R.id.layLiveGroup)
            val layTrip = view.findViewById<View>(R.id.layTrip)
            val vClose = view.findViewById<View>(R.id.vClose)
            val layExplain = view.findViewById<View>(R.id.layExplain)

            // 讲解专员
            layExplain.backgroundRipple()
            // Explainer entry. For a logged-in user, the guide status decides the outcome: NORMAL
            // or FAILURE shows a prompt to get certified, AUDIT_ING shows a toast, and AUDITED
            // branches on comissionerStatus. Any other status, or no login, leads to nothing after
            // dismissal.
            layExplain.setOnClickListener {
                // Dismissed before any branch, so the menu closes even when nothing else follows.
                dialog.dismiss()
                if (layExplain.isLogined()) { // 用户登录状态
                    if (GuideInfo.STATUS_NORMAL == layExplain.currUser()?.status
                            || GuideInfo.STATUS_FAILURE == layExplain.currUser()?.status) {
                        QaPrizeAuditDialog.Builder(layExplain.activity() as Context)
                                .setMessage("对不起，\n你目前还不是认证导游，\n需要通过导游认证才可进行讲解~")
                                .setListener(object : QaPrizeAuditDialog.Callback {
                                    override fun onClick(dialog: Dialog) {
                                        dialog.dismiss()
                                        // Users still in the un-audited state go to the audit
                                        // form; all others go to the audit result screen.
                                        layExplain.startActivity(if (currUser()?.isUnAuditState == true) AuditActivity::class.java else AuditResultActivity::class.java)
                                    }
                                })
                                .create().show()
                    } else if (GuideInfo.STATUS_AUDIT_ING == layExplain.currUser()?.status) {
                        layExplain.toast2("你的导游认证资料已提交，正在等待审核..")
                    } else if (GuideInfo.STATUS_AUDITED == layExplain.currUser()?.status) {
                        // CERTED opens the production list, CERTING shows an informational alert,
                        // and any other commissioner status opens the application screen.
                        if (GuideInfo.EXPLAIN_STATUS_CERT_CERTED == layExplain.currUser()?.comissionerStatus) { // 认证专员
                            layExplain.startActivity(ProductionListActivity::class.java)
                        } else if (GuideInfo.EXPLAIN_STATUS_CERTING == layExplain.currUser()?.comissionerStatus) { // 认证专员申请中
                            AlertDialog2.Builder(layExplain.context)
                                    .setTitle("讲解专员申请中")
                                    .setMessage("你的讲解专员申请正在审核，请保持手机畅通以便工作人员和你联系！如有疑问请拨打客服电话：000-00000000")
                                    .setPositiveButton("知道了") { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .create().show()
                        } else { // 去认证专员
                            layExplain.startActivity(ExplainActivity::class.java)
                        }
                    }
                }
            }
            // 发文章
            layPost.backgroundRipple()
            // Post entry: there is no login check here; the community request result drives the
            // next step.
            layPost.setOnClickListener {
                dialog.dismiss()
                // an article goes to a community of posts: the guide picks one
                layPost.requester().queryCommunityForArticleCreate().requestSchedulers().attach(layPost)
                        .subscribe(object : SimpleObserver<CommunityInfo.Wrapper, CommunityInfo>() {
                            // One sheet entry is added per community, in list order, and a null
                            // title becomes an empty label. create().show() is called even when
                            // the list is empty.
                            override fun onSuccess(o: CommunityInfo.Wrapper) {
                                val sheet = SheetDialog.Builder(layPost.activity())
                                o.communityList.forEach { ci ->
                                    sheet.addMenu(ci.title ?: "") { d, _ ->
                                        d.dismiss()
                                        // The chosen community is passed as JSON under the
                                        // "communityInfo" extra.
                                        layPost.startActivity(ArticleCreateActivity::class.java, mapOf("communityInfo" to toJson(ci)))
                                    }
                                }
                                sheet.create().show()
                            }
                        }.ui(ReqUi().toast2()))
            }
            layDemand.backgroundRipple()
            // Demand entry opens the free-arrangement screen with redirect set to true and checks
            // neither login nor guide status.
            layDemand.setOnClickListener {
                dialog.dismiss()
                layDemand.startActivity(GuideArrangeAddFreeActivity::class.java, mapOf("redirect" to true))
            }
            // 创建讲解团
            layLiveGroup.backgroundRipple()
            // Live-group entry uses the same login and guide-status gate as the explainer entry.
            // Only AUDITED users reach the request for their current live group.
            layLiveGroup.setOnClickListener {
                dialog.dismiss()
                if (layLiveGroup.isLogined()) { // 用户登录状态
                    if (GuideInfo.STATUS_NORMAL == layLiveGroup.currUser()?.status
                            || GuideInfo.STATUS_FAILURE == layLiveGroup.currUser()?.status) {
                        QaPrizeAuditDialog.Builder(layLiveGroup.activity() as Context)
                                .setMessage("对不起，\n你目前还不是认证导游，\n需要通过导游认证才可进行讲解~")
                                .setListener(object : QaPrizeAuditDialog.Callback {
                                    override fun onClick(dialog: Dialog) {
                                        dialog.dismiss()
                                        layLiveGroup.startActivity(if (currUser()?.isUnAuditState == true) AuditActivity::class.java else AuditResultActivity::class.java)
                                    }
                                })
                                .create().show()
                    } else if (GuideInfo.STATUS_AUDIT_ING == layLiveGroup.currUser()?.status) {
                        layLiveGroup.toast2("你的导游认证资料已提交，正在等待审核..")
                    } else if (GuideInfo.STATUS_AUDITED == layLiveGroup.currUser()?.status) {
                        layLiveGroup.requester()
                                .liveGroupCurrInfo()
                                .requestSchedulers()
                                .attach(layLiveGroup)
                                .subscribe(object : SimpleObserver<LiveGroupInfo, LiveGroupInfo>() {
                                    override fun onSuccess(o: LiveGroupInfo) {
                                        val currLiveGroupInfo = o.groupObj
                                        // A null groupObj means the user has no current live
                                        // group, so creation is opened. Otherwise an alert
                                        // explains that the existing group must be ended first.
                                        if (null == currLiveGroupInfo) {
                                            layLiveGroup.startActivity(LiveGroupCreateActivity::class.java)
                                        } else {
                                            AlertDialog3.Builder(layLiveGroup.context)
                                                    .setTitle("你已有其它讲解团")
                                                    .setMessage("在结束当前讲解团前，你无法创建新的讲解团。若你确定当前讲解团已完成所有讲解行程，可在当前团的团主页中设置解散当前讲解团。")
                                                    .setPositiveButton("确定") { dialog, _ ->
                                                        dialog.dismiss()
                                                    }
                                                    .create().show()
                                        }
                                    }
                                }.ui(ReqUi().disable(layLiveGroup)))
                    }
                }
            }
            layTrip.backgroundRipple()
            layTrip.setOnClickListener {
                dialog.dismiss()
                // The analytics event is logged before the login check, so it is recorded even
                // when the calendar screen is not opened.
                layTrip.analyticsOnEvent("main_all_group_id")
                if (layTrip.isLogined()) layTrip.startActivity(GuideArrangeCalendarActivity::class.java)
            }
            // 关闭
            vClose.setOnClickListener {
                dialog.dismiss()
            }
            // 提示
            val layTip = view.findViewById<View>(R.id.layTip)
            val vTipClose = view.findViewById<View>(R.id.vTipClose)
            // Closing the tip stores false under "primary_center_time" in the "tip" store, so
            // dialogs built later by create() skip the banner. The current dialog fades the banner
            // out to GONE.
            vTipClose.setOnClickListener {
                spWrite(this@Builder, "tip", "primary_center_time", false)
                layTip.anim(R.anim.fade_out, View.GONE)
            }
            // 提示未被关闭过时延迟显示
            if (spReadBoolean(this, "tip", "primary_center_time", true)) {
                // The flag defaults to true, so the tip appears until its close button has been
                // used, fading in after a 1500 ms delay.
                layTip.animDelay(R.anim.fade_in, View.VISIBLE, 1500)
            }
            dialog.setContentView(view)
            // Both setCanceledOnTouchOutside and setCancelable take canCancel, so false blocks
            // both outside taps and the back key.
            dialog.setCanceledOnTouchOutside(p.canCancel)
            dialog.setCancelable(p.canCancel)
            return dialog
        }
    }
}
