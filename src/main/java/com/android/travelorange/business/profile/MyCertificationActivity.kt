/*
 * Shows the current user's certification rows and badges and decides where each tap on a row
 * leads. Every click handler first branches on currUser(this).status, the guide status. In the
 * explain, driver and rlPGuideCertification rows, only STATUS_AUDITED goes on to that row's own
 * field (comissionerStatus, driveStatus or vehicleStatus); earlier guide states get a dialog or a
 * toast instead. onResume calls refresh, which reads the same four fields and sets each badge's
 * text, background and visibility through one refresh method per row. The activity keeps no fields
 * of its own, so each tap and each refresh reads currUser again.
 */
package com.android.travelorange.business.profile

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.R
import com.android.travelorange.activity
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.business.explain.ProductionListActivity
import com.android.travelorange.business.profile.activity.explain.ExplainActivity
import com.android.travelorange.business.question.QaPrizeAuditDialog
import com.android.travelorange.currUser
import com.android.travelorange.isLogined
import com.android.travelorange.postEvent
import com.android.travelorange.startActivity
import com.android.travelorange.toast2
import com.android.travelorange.view.AlertDialog2

/**
 * Listeners are attached once in onCreate, but each reads currUser when tapped, so a status that
 * changes while the screen is open is used on the next tap without rebinding.
 */
class MyCertificationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_certification_layout)
        // A null or unlisted guide status matches no branch, so the tap does nothing.
        findViewById<RelativeLayout>(R.id.rlGuideCertification).setOnClickListener {
            // The guide row routes by the guide status: not yet or failed opens the form, under
            // audit the result page, certified the audit result. These are the same statuses
            // refreshGuideStatus gives a badge.
            when (currUser(this).status) {
                GuideInfo.STATUS_NORMAL, GuideInfo.STATUS_FAILURE -> {
                    startActivity(AuditActivity::class.java)
                }
                GuideInfo.STATUS_AUDIT_ING -> {
                    startActivity(CertificationResultActivity::class.java)
                }
                GuideInfo.STATUS_AUDITED -> {
                    startActivity(AuditResultActivity::class.java)
                }
            }
        }

        // The explain row needs guide certification first. STATUS_NORMAL or STATUS_FAILURE offer
        // the guide form through a dialog, STATUS_AUDIT_ING only shows a toast, and only
        // STATUS_AUDITED looks at comissionerStatus. A status matching none of these, null
        // included, leaves the tap with no effect.
        findViewById<RelativeLayout>(R.id.rlExplainCertification).setOnClickListener {
            when (currUser(this).status) {
                GuideInfo.STATUS_NORMAL, GuideInfo.STATUS_FAILURE -> {
                    // When isLogined is false no dialog is shown, so the tap is silently ignored.
                    if (isLogined(this)){
                        QaPrizeAuditDialog.Builder(this.activity())
                            .setMessage("对不起，\n你目前还不是认证导游，\n需要通过导游认证才可进行讲解~")
                            .setListener(object : QaPrizeAuditDialog.Callback {
                                // The dialog is closed before navigating, so it is not still
                                // showing when the user comes back to this screen.
                                override fun onClick(d: Dialog) {
                                    d.dismiss()
                                    // isUnAuditState picks between the form and the audit result
                                    // page; the dialog text is the same either way.
                                    if(currUser(this).isUnAuditState){
                                        startActivity(AuditActivity::class.java)
                                    }else{
                                        startActivity(AuditResultActivity::class.java)
                                    }
                                }
                            }).create().show()
                    }
                }

                // While the guide audit is pending there is nothing to open, so the row only
                // reports that state with a toast.
                GuideInfo.STATUS_AUDIT_ING ->{
                    toast2(this,"你的导游认证资料已提交，正在等待审核..")
                }
                // With the guide certified, comissionerStatus decides. EXPLAIN_STATUS_CERT_CERTED
                // opens the production list, and EXPLAIN_STATUS_CERTING shows a dialog whose only
                // button dismisses it. Every other value falls through to ExplainActivity, null
                // included, since null equals neither constant.
                GuideInfo.STATUS_AUDITED ->{
                    if(currUser(this).comissionerStatus == GuideInfo.EXPLAIN_STATUS_CERT_CERTED){
                        startActivity(ProductionListActivity::class.java)
                    }else if (currUser(this).comissionerStatus == GuideInfo.EXPLAIN_STATUS_CERTING){
                        AlertDialog2.Builder(this)
                            .setTitle("讲解专员申请中")
                            .setMessage("你的讲解专员申请正在审核，请保持手机畅通以便工作人员和你联系！如有疑问请拨打客服电话：021-00000000")
                            .setPositiveButton("知道了"){dialog,witch->
                                dialog.dismiss()
                            }.create().show()
                    }else {
                        startActivity(ExplainActivity::class.java)
                    }
                }
            }
        }

        // The driver row repeats the explain row's guide-status gate, including the same dialog
        // text, and differs only in the STATUS_AUDITED branch.
        findViewById<RelativeLayout>(R.id.rlDriverCertification).setOnClickListener {
            when (currUser(this).status) {
                GuideInfo.STATUS_NORMAL, GuideInfo.STATUS_FAILURE -> {
                    if (isLogined(this)){
                        QaPrizeAuditDialog.Builder(this.activity())
                            .setMessage("对不起，\n你目前还不是认证导游，\n需要通过导游认证才可进行讲解~")
                            .setListener(object : QaPrizeAuditDialog.Callback {
                                override fun onClick(d: Dialog) {
                                    d.dismiss()
                                    if(currUser(this).isUnAuditState){
                                        startActivity(AuditActivity::class.java)
                                    }else{
                                        startActivity(AuditResultActivity::class.java)
                                    }
                                }
                            }).create().show()
                    }
                }

                GuideInfo.STATUS_AUDIT_ING ->{
                    toast2(this,"你的导游认证资料已提交，正在等待审核..")
                }
                GuideInfo.STATUS_AUDITED ->{
                    // driveStatus picks the screen. 1 and 3 both open DriverCertificationActivity
                    // with a status entry of "1", 2 opens the shared result page, and 4 opens
                    // DriverCertificationEdActivity with "4". Any other value, null included,
                    // matches no branch, so the tap does nothing.
                    when (currUser(this).driveStatus) {
                        1 -> {
                            startActivity(DriverCertificationActivity::class.java,mapOf("status" to "1"))
                        }
                        2 -> {
                            startActivity(CertificationResultActivity::class.java)
                        }
                        // 3 is routed here like 1, but refreshDriveStatus has no case for 3 and
                        // hides the badge, so this row can be tapped while it shows no badge.
                        3 -> {
                            startActivity(DriverCertificationActivity::class.java,mapOf("status" to "1"))
                        }
                        4 -> {
                            startActivity(DriverCertificationEdActivity::class.java,mapOf("status" to "4"))
                        }
                    }
                }
            }
        }

        // Same gate as the driver row; in the STATUS_AUDITED case vehicleStatus is used instead,
        // and no extras are passed to the car screens.
        findViewById<RelativeLayout>(R.id.rlPGuideCertification).setOnClickListener {
            when (currUser(this).status) {
                GuideInfo.STATUS_NORMAL, GuideInfo.STATUS_FAILURE -> {
                    if (isLogined(this)){
                        QaPrizeAuditDialog.Builder(this.activity())
                            .setMessage("对不起，\n你目前还不是认证导游，\n需要通过导游认证才可进行讲解~")
                            .setListener(object : QaPrizeAuditDialog.Callback {
                                override fun onClick(d: Dialog) {
                                    d.dismiss()
                                    if(currUser(this).isUnAuditState){
                                        startActivity(AuditActivity::class.java)
                                    }else{
                                        startActivity(AuditResultActivity::class.java)
                                    }
                                }
                            }).create().show()
                    }
                }

                GuideInfo.STATUS_AUDIT_ING ->{
                    toast2(this,"你的导游认证资料已提交，正在等待审核..")
                }
                GuideInfo.STATUS_AUDITED ->{
                    // 1 and 3 open DriverGuideCarCertificationActivity, 2 opens the shared result
                    // page and 4 opens PGCarCertificationActivity; other values, null included, do
                    // nothing.
                    when (currUser(this).vehicleStatus) {
                        1 -> {
                            startActivity(DriverGuideCarCertificationActivity::class.java)
                        }
                        2 -> {
                            startActivity(CertificationResultActivity::class.java)
                        }
                        3 -> {
                            startActivity(DriverGuideCarCertificationActivity::class.java)
                        }
                        4 -> {
                            startActivity(PGCarCertificationActivity::class.java)
                        }
                    }
                }
            }

        }

    }


    /**
     * Runs each time the screen returns to the foreground, including after any screen started from
     * the rows, so the badges are redrawn from currUser at that point.
     */
    override fun onResume() {
        super.onResume()
        // refresh does not wait for the posted event; it reads currUser as it is at this call.
        postEvent(Bus.PUSH_REFRESH_PERSON_INFO)
        refresh()
    }

    /**
     * The click handlers apply no such fallback. With a null guide status the badge reads as not
     * started, but a tap on any row matches no branch.
     */
    fun refresh(){
        // A status the server has not sent yet counts as not started.
        refreshGuideStatus(currUser(this).status ?: GuideInfo.STATUS_NORMAL)
        // A null explain status maps to EXPLAIN_STATUS_DEFAULT, which refreshExplainStatus groups
        // with UNCERT and CERT_FAIL under the start badge.
        refreshExplainStatus(currUser(this).comissionerStatus ?: GuideInfo.EXPLAIN_STATUS_DEFAULT)
        // Null driver and vehicle statuses map to 1, the value both refresh methods show as the
        // start badge.
        refreshDriveStatus(currUser(this).driveStatus ?: 1)
        refreshVehicleStatus(currUser(this).vehicleStatus ?: 1)
    }

    /**
     * Badge text and background follow the guide status. Any other value hides the badge with
     * GONE, so it takes no layout space.
     */
    fun refreshGuideStatus(status:Int){
        when(status){
            GuideInfo.STATUS_NORMAL, GuideInfo.STATUS_FAILURE ->{
                findViewById<TextView>(R.id.ivGuideCertificationStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ivGuideCertificationStatus).text = "开始认证"
                findViewById<TextView>(R.id.ivGuideCertificationStatus).setBackgroundResource(R.drawable.certification_status_bg)
            }
            GuideInfo.STATUS_AUDIT_ING ->{
                findViewById<TextView>(R.id.ivGuideCertificationStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ivGuideCertificationStatus).text = "审核中"
                findViewById<TextView>(R.id.ivGuideCertificationStatus).setBackgroundResource(R.drawable.certification_status_bg1)
            }
            GuideInfo.STATUS_AUDITED ->{
                findViewById<TextView>(R.id.ivGuideCertificationStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ivGuideCertificationStatus).text = "查看"
                findViewById<TextView>(R.id.ivGuideCertificationStatus).setBackgroundResource(R.drawable.certification_status_bg)
            }
            else ->{
                findViewById<TextView>(R.id.ivGuideCertificationStatus).visibility = View.GONE
            }
        }
    }
    /**
     * Unlike the guide badge, three values share the start text: EXPLAIN_STATUS_UNCERT,
     * EXPLAIN_STATUS_DEFAULT and EXPLAIN_STATUS_CERT_FAIL. The in-progress state uses the
     * alternate background certification_status_bg1, and any unlisted value hides the badge with
     * GONE.
     */
    fun refreshExplainStatus(status:Int){
        when(status){
            GuideInfo.EXPLAIN_STATUS_UNCERT,GuideInfo.EXPLAIN_STATUS_DEFAULT ,GuideInfo.EXPLAIN_STATUS_CERT_FAIL ->{
                findViewById<TextView>(R.id.ivExplainCertificationStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ivExplainCertificationStatus).text = "开始申请"
                findViewById<TextView>(R.id.ivExplainCertificationStatus).setBackgroundResource(R.drawable.certification_status_bg)
            }
            GuideInfo.EXPLAIN_STATUS_CERTING ->{
                findViewById<TextView>(R.id.ivExplainCertificationStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ivExplainCertificationStatus).text = "申请中"
                findViewById<TextView>(R.id.ivExplainCertificationStatus).setBackgroundResource(R.drawable.certification_status_bg1)
            }
            GuideInfo.EXPLAIN_STATUS_CERT_CERTED ->{
                findViewById<TextView>(R.id.ivExplainCertificationStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ivExplainCertificationStatus).text = "已申请"
                findViewById<TextView>(R.id.ivExplainCertificationStatus).setBackgroundResource(R.drawable.certification_status_bg)
            }
            else ->{
                findViewById<TextView>(R.id.ivExplainCertificationStatus).visibility = View.GONE
            }
        }
    }


    /**
     * The driver badge follows driveStatus: 1 shows the start text, 2 the in-review text and 4 the
     * view text. 3 and any other value hide the badge.
     */
    fun refreshDriveStatus(status:Int){
        when(status){
            1 ->{
                findViewById<TextView>(R.id.ivDriverCertificationStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ivDriverCertificationStatus).text = "开始认证"
                findViewById<TextView>(R.id.ivDriverCertificationStatus).setBackgroundResource(R.drawable.certification_status_bg)
            }
            2 ->{
                findViewById<TextView>(R.id.ivDriverCertificationStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ivDriverCertificationStatus).text = "审核中"
                // The review state clears the background to null instead of using
                // certification_status_bg1, so the text shows with no drawable. A later 1 or 4
                // sets a drawable again.
                findViewById<TextView>(R.id.ivDriverCertificationStatus).background = null
            }
            4 ->{
                findViewById<TextView>(R.id.ivDriverCertificationStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ivDriverCertificationStatus).text = "查看"
                findViewById<TextView>(R.id.ivDriverCertificationStatus).setBackgroundResource(R.drawable.certification_status_bg)
            }
            else ->{
                // A later refresh with 1, 2 or 4 shows the badge again, since each shown branch
                // sets VISIBLE explicitly.
                findViewById<TextView>(R.id.ivDriverCertificationStatus).visibility = View.GONE
            }
        }
    }


    /**
     * Mirrors refreshDriveStatus for the rlPGuideCertification row's vehicleStatus, with the same
     * value-to-badge mapping, the cleared background at 2 and the hidden badge at 3.
     */
    fun refreshVehicleStatus(status:Int){
        when(status){
            1 ->{
                findViewById<TextView>(R.id.ivPGuideCertificationStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ivPGuideCertificationStatus).text = "开始认证"
                findViewById<TextView>(R.id.ivPGuideCertificationStatus).setBackgroundResource(R.drawable.certification_status_bg)
            }
            2 ->{
                findViewById<TextView>(R.id.ivPGuideCertificationStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ivPGuideCertificationStatus).text = "审核中"
                findViewById<TextView>(R.id.ivPGuideCertificationStatus).background = null
            }
            4 ->{
                findViewById<TextView>(R.id.ivPGuideCertificationStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ivPGuideCertificationStatus).text = "查看"
                findViewById<TextView>(R.id.ivPGuideCertificationStatus).setBackgroundResource(R.drawable.certification_status_bg)
            }
            else ->{
                findViewById<TextView>(R.id.ivPGuideCertificationStatus).visibility = View.GONE
            }
        }
    }


}
