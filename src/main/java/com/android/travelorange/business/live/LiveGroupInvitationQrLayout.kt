/*
 * Shows an invitation QR code for a live group and lets the user set its joining price. set picks
 * a live entry, requests QR info and hands it to resetQrInfo, which fills the labels and draws a
 * QR bitmap from the info's JSON. The set button opens PropertyEditActivity, and the host must
 * forward its result to handleActivityResult. That method writes the new price into
 * currLiveQrCodeInfo, switches its type to custom and renders again. currLiveQrCodeInfo is the
 * state shared by the request callback, the button and the result handler.
 */
package com.android.travelorange.business.live

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.convertDpToPx
import com.android.travelorange.startActivityForResult
import com.android.travelorange.toJson
import com.android.travelorange.toast
import com.android.travelorange.api.attach
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.LiveQrCodeInfo
import com.android.travelorange.business.PropertyEditActivity
import kotlinx.android.synthetic.main.live_group_invitation_qr_layout.view.*

class LiveGroupInvitationQrLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    // Last QR info that was rendered. It stays null until a request succeeds, and while it is null
    // the edit screen is prefilled with 0.
    var currLiveQrCodeInfo: LiveQrCodeInfo? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.live_group_invitation_qr_layout, this)

        vSet.setOnClickListener {
            // Keys and values are parallel arrays. The "action" value "price" is what
            // handleActivityResult matches on when the screen returns.
            startActivityForResult(
                    PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action", "inputType"),
                    arrayOf("设置一口价费用",
                            "${currLiveQrCodeInfo?.liveObj?.money ?: 0}",
                            "10",
                            "price",
                            "8192")
            )
        }
    }

    fun set(liveGroupInfo: LiveGroupInfo) {
        // Takes the earliest entry whose status is 2 or 3. A null list or no match shows the first
        // empty-state message.
        val liveScenicSpotLiveInfo = liveGroupInfo.liveInfoList?.firstOrNull {
            it.status == 2 || it.status == 3
        }
        if (liveScenicSpotLiveInfo == null) {
            vEmpty1.visibility = View.VISIBLE
            vEmpty1.text = "开始景区直播后即可邀请散客加入"
        } else {
            if (liveScenicSpotLiveInfo.isAllowJoin == 1) {
                vEmpty1.visibility = View.GONE

                // attach(this) ties the request to this view. ReqUi shows vLoading during the call
                // and reports errors through toast2.
                requester().liveGroupPayQrCode(liveGroupInfo.groupId, liveScenicSpotLiveInfo.sightId, liveScenicSpotLiveInfo.isCustomizeSight)
                        .requestSchedulers()
                        .attach(this)
                        .subscribe(object : SimpleObserver<LiveQrCodeInfo, LiveQrCodeInfo>() {
                            override fun onSuccess(o: LiveQrCodeInfo) {
                                // Tags the response so that resetQrInfo takes the progress branch.
                                o.type = "liveQrCodeProgress"
                                resetQrInfo(o)
                            }
                        }.ui(ReqUi().loading(vLoading).toast2()))
            } else {
                vEmpty1.visibility = View.VISIBLE
                vEmpty1.text = "当前讲解景区不允许散客加入"
            }
        }
    }

    // Stores o even when its type matches neither branch, in which case the views keep their old
    // content.
    private fun resetQrInfo(o: LiveQrCodeInfo) {
        currLiveQrCodeInfo = o
        if (o.type == "liveQrCodeProgress") {
            vSet.isEnabled = true
            vSet.text = "设置费用"
            vText1.text = "当前加入费用 " + o.liveObj?.money + " 元"
            // Caps the shown progress at 100, so 130 displays as 100% and 40 displays as 40%.
            vText2.text = "当前讲解进度" + (if ((o.liveObj?.liveProgress ?: 0) > 100) 100 else o.liveObj?.liveProgress) + "%"
            // The QR encodes the whole object as JSON, type included, so its content changes after
            // every price edit.
            val bitmap = Const.qrCode(toJson(o), convertDpToPx(100F), convertDpToPx(100F))
            vQRCode.setImageBitmap(bitmap)
        } else if (o.type == "liveQrCodeCustom") {
            vSet.isEnabled = true
            vSet.text = "设置费用"
            vText1.text = "一口价 " + (o.liveObj?.money) + " 元"
            vText2.text = ""
            val bitmap = Const.qrCode(toJson(o), convertDpToPx(100F), convertDpToPx(100F))
            vQRCode.setImageBitmap(bitmap)
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RequestCode.PROPERTY_EDIT && resultCode == Activity.RESULT_OK) {
            // A missing intent or action throws here, outside the try below.
            val action = data?.getStringExtra("action") ?: throw NullPointerException()
            when (action) {
                "price" -> {
                    val result = data.getStringExtra("result")
                    // The catch covers non-numeric input such as "abc" and a missing current info.
                    // Either case shows a failure toast instead of crashing.
                    try {
                        val newPrice = result.toFloat()
                        (currLiveQrCodeInfo?.liveObj ?: throw NullPointerException()).money = newPrice
                        // Switching the type makes resetQrInfo show the fixed price and clear the
                        // progress line.
                        currLiveQrCodeInfo?.type = "liveQrCodeCustom"
                        resetQrInfo(currLiveQrCodeInfo ?: throw NullPointerException())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast("价格设置失败")
                    }
                }
            }
        }
    }
}
